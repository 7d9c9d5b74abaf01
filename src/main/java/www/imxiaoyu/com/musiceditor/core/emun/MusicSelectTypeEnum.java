package www.imxiaoyu.com.musiceditor.core.emun;

/**
 * What the file picker lets the user pick. The type travels as an int intent extra, so compare
 * getType().
 */
public enum MusicSelectTypeEnum {
    NORMAL(0, "只浏览，不选择"),
    MUSIC(1, "选择音乐"),
    VIDEO(2, "选择视频"),
    ;
    private final int type;
    private final String name;

    MusicSelectTypeEnum(int type, String name) {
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
