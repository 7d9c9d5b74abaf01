/*
 * Four point-consuming features with codes 1 to 4; PointHttp.usePoint receives this code as its
 * serviceType argument.
 */
package www.imxiaoyu.com.musiceditor.core.emun;

/**
 * 消耗积分的功能；type 作为 useType 发给服务器
 */
public enum UsePointTypeEnum {
    SEPARATE(1, "伴奏/人声分离"),
    MUSIC_TO_TXT(2, "音频转文字"),
    TXT_TO_MUSIC(3, "文字转音频"),
    BIG_FILE(4, "大文件分享"),
    ;
    private final int type;
    private final String name;

    UsePointTypeEnum(int type, String name) {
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
