/*
 * Keeps the audio chosen for frequency detection plus the start and end of its cut range. The
 * audio is stored as Gson JSON through the global context, while the cut times go through a
 * caller-supplied Activity, so those four calls need a live Activity.
 */
package www.imxiaoyu.com.musiceditor.core.cache.tool;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

/**
 * @Description: 频率检测的音乐
 */
public class FrequencyDetectionCache extends BaseSharedPreferences {

    private static final String CACHE_FREQUENCY_DETECTION = "CACHE_FREQUENCY_DETECTION";
    private static final String CACHE_FREQUENCY_DETECTION_START_TIME = "CACHE_FREQUENCY_DETECTION_START_TIME";
    private static final String CACHE_FREQUENCY_DETECTION_STOP_TIME = "CACHE_FREQUENCY_DETECTION_STOP_TIME";

    /**
     * 获取当前的音频，文件不存在时返回null
     */
    public static MusicEntity getMusic() {
        // The empty default makes Gson return null rather than throw when nothing was saved.
        String json = getString(SystemUtils.context, CACHE_FREQUENCY_DETECTION, "");
        MusicEntity music = new Gson().fromJson(json, MusicEntity.class);
        // A saved entry whose file has since been deleted or moved is treated as absent, so
        // callers get null instead of a stale path.
        if (music == null || !MyFileUtils.isFile(music.getPath())) {
            return null;
        }
        return music;
    }

    /**
     * 设置当前的音频
     * @param music
     */
    public static void setMusic(MusicEntity music) {
        setString(SystemUtils.context, CACHE_FREQUENCY_DETECTION, new Gson().toJson(music));
    }

    /**
     * 获取剪切起始时间
     * @param context
     */
    public static int getCutStartTime(Activity context) {
        // Both cut times default to 0, so an unset range runs from 0 to 0.
        return getInt(context, CACHE_FREQUENCY_DETECTION_START_TIME, 0);
    }

    /**
     * 设置剪切起始时间
     * @param context
     * @param time
     */
    public static void setCutStartTime(Activity context, int time) {
        setInt(context, CACHE_FREQUENCY_DETECTION_START_TIME, time);
    }

    /**
     * 获取剪切终止时间
     * @param context
     */
    public static int getCutStopTime(Activity context) {
        return getInt(context, CACHE_FREQUENCY_DETECTION_STOP_TIME, 0);
    }

    /**
     * 设置剪切终止时间
     * @param context
     * @param time
     */
    public static void setCutStopTime(Activity context, int time) {
        setInt(context, CACHE_FREQUENCY_DETECTION_STOP_TIME, time);
    }
}
