/*
 * Holds the custom-duration tool's settings: the chosen audio as Gson JSON, the target length and
 * the fade length, each under its own key. Each getter falls back to a default when nothing is
 * stored.
 */
package www.imxiaoyu.com.musiceditor.core.cache.tool;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

/**
 * @Description: 自定义合成
 */
public class CustomDurationCache extends BaseSharedPreferences {

    private static final String CACHE_CUSTOM_DURATION_MUSIC = "CACHE_CUSTOM_DURATION_MUSIC";
    private static final String CACHE_CUSTOM_DURATION_CUSTOM_TIME = "CACHE_CUSTOM_DURATION_CUSTOM_TIME";
    private static final String CACHE_CUSTOM_DURATION_FADE = "CACHE_CUSTOM_DURATION_FADE";

    /**
     * 获取加入的音频
     */
    public static MusicEntity getMusic() {
        String json = getString(SystemUtils.context, CACHE_CUSTOM_DURATION_MUSIC, null);
        // With no stored value the JSON is null and Gson returns null, so callers must handle a
        // missing audio.
        return new Gson().fromJson(json, MusicEntity.class);
    }

    /**
     * 设置加入的音频
     * @param music
     */
    public static void setMusic(MusicEntity music) {
        setString(SystemUtils.context, CACHE_CUSTOM_DURATION_MUSIC, new Gson().toJson(music));
    }

    /**
     * 获取自定义时长
     */
    public static int getCustomTime() {
        // The default is 1 * 60 * 1000 = 60000, one minute when read as milliseconds.
        return getInt(SystemUtils.context, CACHE_CUSTOM_DURATION_CUSTOM_TIME, 1 * 60 * 1000);
    }

    /**
     * 设置自定义时长
     * @param duration
     */
    public static void setCustomTime(int duration) {
        setInt(SystemUtils.context, CACHE_CUSTOM_DURATION_CUSTOM_TIME, duration);
    }

    /**
     * 获取淡入淡出长度
     */
    public static int getFade() {
        // Default fade is 2000, two seconds on the same millisecond scale.
        return getInt(SystemUtils.context, CACHE_CUSTOM_DURATION_FADE, 2000);
    }

    /**
     * 设置淡入淡出长度
     * @param fade
     */
    public static void setFade(int fade) {
        setInt(SystemUtils.context, CACHE_CUSTOM_DURATION_FADE, fade);
    }
}
