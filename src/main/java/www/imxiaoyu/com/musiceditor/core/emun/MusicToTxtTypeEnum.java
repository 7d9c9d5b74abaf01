/*
 * Recognition languages for audio to text: ZH_AND_EN is code 0, ZH is 1 and EN is 2, each with a
 * Chinese label.
 */
package www.imxiaoyu.com.musiceditor.core.emun;

/**
 * 音频转文字的识别语言
 */
public enum MusicToTxtTypeEnum {
    ZH_AND_EN(0, "中英文混合"),
    ZH(1, "中文"),
    EN(2, "英文"),
    ;
    private final int type;
    private final String name;

    MusicToTxtTypeEnum(int type, String name) {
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
