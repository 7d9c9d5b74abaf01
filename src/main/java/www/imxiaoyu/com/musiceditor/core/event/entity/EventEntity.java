/*
 * A mutable carrier of an int code and an untyped payload; a receiver must cast data to the type
 * its code implies.
 */
package www.imxiaoyu.com.musiceditor.core.event.entity;

/**
 * EventBus 事件：code 见 BaseEvent，data 的类型随 code 而定，可以为 null
 */
public class EventEntity {
    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
