/*
 * Statuses of a separation task, each pairing an integer code from 0 to 3, in declaration order,
 * with a display message.
 */
package www.imxiaoyu.com.musiceditor.core.emun;

public enum SeparateTaskStatusEnum {
    WAIT(0, "等待处理中，正在排队"),
    DOING(1, "正在处理"),
    SUCCESS(2, "处理成功"),
    ERROR(3, "处理失败"),
    ;

    private final int type;
    private final String name;

    SeparateTaskStatusEnum(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
