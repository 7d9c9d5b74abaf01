/*
 * Four font size levels, each pairing a text scale multiplier with a display title; the scale
 * rises by 0.3 per step, from 1.0 to 1.9.
 */
package www.imxiaoyu.com.musiceditor.core.emun;

public enum  FontTypeEnum {
    FONT_10(1.0f, "小"),
    FONT_12(1.3f, "中"),
    FONT_14(1.6f, "大"),
    FONT_16(1.9f, "极大"),
    ;

    final float scale;
    final String title;

    private FontTypeEnum(float scale, String title) {
        this.scale = scale;
        this.title = title;
    }

    public float getScale() {
        return scale;
    }

    public String getTitle() {
        return title;
    }

}
