/*
 * List categories, each with an integer type code and a display name; the codes do not follow
 * declaration order (ALL is 6, LOCAL is 0, VIDEO_ALL is 8), so compare getType() rather than
 * ordinal().
 */
package www.imxiaoyu.com.musiceditor.core.emun;

public enum MusicListTypeEnum {
    ALL(6, "全部音乐（含音乐剪辑路径）"),
    LOCAL(0, "全部音乐（不含音乐剪辑路径）"),
    CUT(1, "剪切列表"),
    COMPOSE(2, "合成列表"),
    CONVERT(3, "转换列表"),

    VIDEO(4, "我的视频列表"),
    VIDEO_ALL(8, "全部视频列表"),
    OTHER(5, "其他列表"),
    ;
    private final int type;
    private final String name;

    MusicListTypeEnum(int type, String name) {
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
