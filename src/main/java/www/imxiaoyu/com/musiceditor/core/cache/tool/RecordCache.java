/*
 * Keeps the recording tool's settings: a first-open flag, two input audio entries (play and mix)
 * stored as Gson JSON, and a volume and fade length for each. Each getter passes its default to
 * the base helper, so unset volumes read as 100 and unset fades as 2000.
 */
package www.imxiaoyu.com.musiceditor.core.cache.tool;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

/**
 * @Description: 录音缓存
 */
public class RecordCache extends BaseSharedPreferences {

    private static final String CACHE_RECORD_MIX_DB = "CACHE_RECORD_MIX_DB";
    private static final String CACHE_RECORD_MIX_FADE = "CACHE_RECORD_MIX_FADE";
    private static final String CACHE_RECORD_PLAY_DB = "CACHE_RECORD_PLAY_DB";
    private static final String CACHE_RECORD_PLAY_FADE = "CACHE_RECORD_PLAY_FADE";

    private static final String CACHE_RECORD_INPUT_MIX = "CACHE_RECORD_INPUT_MIX";
    private static final String CACHE_RECORD_INPUT_PLAY = "CACHE_RECORD_INPUT_PLAY";
    /**
     * The first-open flag lives under this key, so changing the key string would make every user
     * read as opening for the first time again.
     */
    private static final String CACHE_RECORD_PERMISSIONS = "CACHE_RECORD_PERMISSIONS";

    /**
     * 录音是否第一次打开
     * @return true则第一次打开
     */
    public static boolean isFirstOpen() {
        // Defaults to true, so a fresh install reports a first open until setFirstOpen(false) is
        // called.
        return getBoolean(SystemUtils.context, CACHE_RECORD_PERMISSIONS, true);
    }

    /**
     * 设置第一次打开
     * @param first
     */
    public static void setFirstOpen(boolean first) {
        // Stores the given value directly, so passing true makes the next check report a first
        // open again.
        setBoolean(SystemUtils.context, CACHE_RECORD_PERMISSIONS, first);
    }

    /**
     * 获取配置的音效文件
     */
    public static MusicEntity getPlay() {
        String json = getString(SystemUtils.context, CACHE_RECORD_INPUT_PLAY, null);
        // Null when no effect audio has been saved; the stored file is not checked for existence.
        return new Gson().fromJson(json, MusicEntity.class);
    }

    /**
     * 设置配置的音效文件
     * @param music
     */
    public static void setPlay(MusicEntity music) {
        setString(SystemUtils.context, CACHE_RECORD_INPUT_PLAY, new Gson().toJson(music));
    }

    /**
     * 获取配置的音乐文件
     */
    public static MusicEntity getMix() {
        String json = getString(SystemUtils.context, CACHE_RECORD_INPUT_MIX, null);
        // Same null-on-missing behaviour as getPlay.
        return new Gson().fromJson(json, MusicEntity.class);
    }

    /**
     * 设置配置的音乐文件
     * @param music
     */
    public static void setMix(MusicEntity music) {
        setString(SystemUtils.context, CACHE_RECORD_INPUT_MIX, new Gson().toJson(music));
    }

    /**
     * 获取配置的音效音量
     */
    public static int getPlayDb() {
        // The play and mix volumes both default to 100.
        return getInt(SystemUtils.context, CACHE_RECORD_PLAY_DB, 100);
    }

    /**
     * 设置配置的音效音量
     * @param db
     */
    public static void setPlayDb(int db) {
        setInt(SystemUtils.context, CACHE_RECORD_PLAY_DB, db);
    }

    /**
     * 获取配置的录音结果音量
     */
    public static int getMixDb() {
        return getInt(SystemUtils.context, CACHE_RECORD_MIX_DB, 100);
    }

    /**
     * 设置配置的录音结果音量
     * @param db
     */
    public static void setMixDb(int db) {
        setInt(SystemUtils.context, CACHE_RECORD_MIX_DB, db);
    }

    /**
     * 获取配置音乐的淡入淡出
     */
    public static int getMixFade() {
        // Fade default is 2000, the same as the play fade default below.
        return getInt(SystemUtils.context, CACHE_RECORD_MIX_FADE, 2000);
    }

    /**
     * 设置配置音乐的淡入淡出
     * @param mixFade
     */
    public static void setMixFade(int mixFade) {
        setInt(SystemUtils.context, CACHE_RECORD_MIX_FADE, mixFade);
    }

    /**
     * 获取配置音效的淡入淡出
     */
    public static int getPlayFade() {
        return getInt(SystemUtils.context, CACHE_RECORD_PLAY_FADE, 2000);
    }

    /**
     * 设置配置音效的淡入淡出
     * @param playFade
     */
    public static void setPlayFade(int playFade) {
        setInt(SystemUtils.context, CACHE_RECORD_PLAY_FADE, playFade);
    }

}
