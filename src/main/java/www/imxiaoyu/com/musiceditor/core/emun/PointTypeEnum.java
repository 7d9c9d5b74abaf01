package www.imxiaoyu.com.musiceditor.core.emun;

/**
 * How a separation task was paid for: by watching a video or with paid points. Only a PAY task
 * can be refunded.
 */
public enum PointTypeEnum {
    VIDEO(0, "视频积分"),
    PAY(1, "付费积分"),
    ;
    private final int type;
    private final String name;

    PointTypeEnum(int type, String name) {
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
