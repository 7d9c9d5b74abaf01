/*
 * Playback modes, each pairing an integer code with a display name; the codes 0 to 3 match
 * declaration order.
 */
package www.imxiaoyu.com.musiceditor.core.emun;

public enum PlayModelEnum {
    NOT(0, "单次播放"),
    LIST(1, "列表循环"),
    ONE(2, "单曲循环"),
    RANDOM(3, "随机播放"),
    ;

    private final int type;
    private final String name;

    PlayModelEnum(int type, String name) {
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
