/*
 * Remembers the singing/playing screen's last inputs: the text, music style, volume, speed and
 * base tone. Each value has its own preference key, read and written through SystemUtils.context,
 * with one getter and setter per key. The simple name matches core.cache.SeparateCache, so imports
 * must pick the right package.
 */
package www.imxiaoyu.com.musiceditor.core.cache.tool;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;

/**
 * @Description: 演唱/弹奏缓存
 */
public class SeparateCache extends BaseSharedPreferences {

    /**
     * Each key is read by one getter and written by its matching setter; nothing else in this
     * class touches them.
     */
    private static final String CACHE_SEPARATE_CONTENT = "CACHE_SEPARATE_CONTENT";
    private static final String CACHE_SEPARATE_TYPE = "CACHE_SEPARATE_TYPE";
    private static final String CACHE_SEPARATE_VOLUME = "CACHE_SEPARATE_VOLUME";
    private static final String CACHE_SEPARATE_SPEED = "CACHE_SEPARATE_SPEED";
    private static final String CACHE_SEPARATE_TONE = "CACHE_SEPARATE_TONE";

    /**
     * 获取输入的文字
     */
    public static String getContent() {
        return getString(SystemUtils.context, CACHE_SEPARATE_CONTENT, "");
    }

    /**
     * 设置输入的文字
     * @param content
     */
    public static void setContent(String content) {
        setString(SystemUtils.context, CACHE_SEPARATE_CONTENT, content);
    }

    /**
     * 获取音乐风格
     */
    public static int getType() {
        // A style that was never saved reads as 1.
        return getInt(SystemUtils.context, CACHE_SEPARATE_TYPE, 1);
    }

    /**
     * 设置音乐风格
     * @param type
     */
    public static void setType(int type) {
        setInt(SystemUtils.context, CACHE_SEPARATE_TYPE, type);
    }

    /**
     * 获取音量
     */
    public static int getVolume() {
        // Volume, speed and tone that were never saved read as 5, and setters store any int
        // without a range check.
        return getInt(SystemUtils.context, CACHE_SEPARATE_VOLUME, 5);
    }

    /**
     * 设置音量
     * @param volume
     */
    public static void setVolume(int volume) {
        setInt(SystemUtils.context, CACHE_SEPARATE_VOLUME, volume);
    }

    /**
     * 获取音速
     */
    public static int getSpeed() {
        return getInt(SystemUtils.context, CACHE_SEPARATE_SPEED, 5);
    }

    /**
     * 设置音速
     * @param speed
     */
    public static void setSpeed(int speed) {
        setInt(SystemUtils.context, CACHE_SEPARATE_SPEED, speed);
    }

    /**
     * 获取基准音调
     */
    public static int getTone() {
        return getInt(SystemUtils.context, CACHE_SEPARATE_TONE, 5);
    }

    /**
     * 设置基准音调
     * @param tone
     */
    public static void setTone(int tone) {
        setInt(SystemUtils.context, CACHE_SEPARATE_TONE, tone);
    }

}
