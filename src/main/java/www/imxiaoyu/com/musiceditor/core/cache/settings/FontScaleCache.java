/*
 * Stores the chosen font size as a Gson-serialized FontTypeEnum under one key and reads it back.
 * isBig and setFont use the global SystemUtils.context, while getFont takes the caller's context.
 */
package www.imxiaoyu.com.musiceditor.core.cache.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import www.imxiaoyu.com.musiceditor.core.emun.FontTypeEnum;

/**
 * @Description: 字体大小
 */
public class FontScaleCache extends BaseSharedPreferences {

    private static final String CACHE_FONT_SETTINGS = "CACHE_FONT_SETTINGS";

    /**
     * 获取当前设置的字体类型
     */
    public static FontTypeEnum getFont(Context context) {
        String json = getString(context, CACHE_FONT_SETTINGS, null);
        // When nothing has been saved (null or empty string), FONT_10 is returned without parsing.
        if (StrUtils.isEmpty(json)) {
            return  FontTypeEnum.FONT_10;
        }
        return new Gson().fromJson(json, FontTypeEnum.class);
    }

    /**
     * 当前是否是大字体模式
     */
    public static boolean isBig() {
        FontTypeEnum font = getFont(SystemUtils.context);
        // Big mode covers exactly FONT_14 and FONT_16; FONT_10 and any other value count as normal
        // size.
        return XyObjUtils.equals(font, FontTypeEnum.FONT_14)
                || XyObjUtils.equals(font, FontTypeEnum.FONT_16);
    }

    /**
     * 设置当前字体类型
     */
    public static void setFont(FontTypeEnum fontType) {
        setString(SystemUtils.context, CACHE_FONT_SETTINGS, new Gson().toJson(fontType));
    }
}
