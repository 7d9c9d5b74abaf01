/*
 * Stores the export mode and output file format. The mode is an enum kept as Gson JSON; the format
 * is a plain string.
 */
package www.imxiaoyu.com.musiceditor.core.cache.tool;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;

/**
 * @Description: 输出设置缓存
 */
public class OutputSettingsCache extends BaseSharedPreferences {

    private static final String CACHE_OUTPUT_SETTINGS_MODEL = "CACHE_OUTPUT_SETTINGS_MODEL";
    private static final String CACHE_OUTPUT_SETTINGS_FORMAT = "CACHE_OUTPUT_SETTINGS_FORMAT";

    /**
     * 输出模式类型
     */
    public enum OutputModelEnum {
        NORMAL,
        STABLE
    }

    /**
     * 获取模式
     */
    public static OutputModelEnum getModel() {
        // The default is serialized the same way, so an unset mode parses back to NORMAL through
        // the same path.
        String json = getString(SystemUtils.context, CACHE_OUTPUT_SETTINGS_MODEL, new Gson().toJson(OutputModelEnum.NORMAL));
        return new Gson().fromJson(json, OutputModelEnum.class);
    }

    /**
     * 设置输出模型
     * @param model
     */
    public static void setModel(OutputModelEnum model) {
        setString(SystemUtils.context, CACHE_OUTPUT_SETTINGS_MODEL, new Gson().toJson(model));
    }

    /**
     * 获取输出格式
     */
    public static String getFormat() {
        // Format defaults to "mp3" when none has been saved.
        return getString(SystemUtils.context, CACHE_OUTPUT_SETTINGS_FORMAT, "mp3");
    }

    /**
     * 设置输出格式
     * @param format
     */
    public static void setFormat(String format) {
        setString(SystemUtils.context, CACHE_OUTPUT_SETTINGS_FORMAT, format);
    }

}
