/*
 * Holds the ad-insertion tool's state: the main audio and the ad audio, each with a separate mix
 * entry for the mixing view, plus the fade switch, fade length and waveform zoom. Setting either
 * audio first clears its mix entry, so a mix built for the previous file is dropped whenever the
 * audio changes. Audio and mix objects go through Gson JSON, and a missing value reads back as
 * null.
 */
package www.imxiaoyu.com.musiceditor.core.cache.tool;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import www.imxiaoyu.com.musiceditor.module.tool.mix2.ui.AudioAdMixView;

/**
 * @Description: 插入广告缓存
 */
public class JoinAdCache extends BaseSharedPreferences {

    private static final String CACHE_JOIN_AD_IS_FADE = "CACHE_JOIN_AD_IS_FADE";
    private static final String CACHE_JOIN_MUSIC = "CACHE_JOIN_MUSIC";
    private static final String CACHE_JOIN_MUSIC_MIX = "CACHE_JOIN_MUSIC_MIX";
    private static final String CACHE_JOIN_AD_VIEW_ZOOM_LEVEL = "CACHE_JOIN_AD_VIEW_ZOOM_LEVEL";
    private static final String CACHE_JOIN_AD_FADE_TIME = "CACHE_JOIN_AD_FADE_TIME";
    private static final String CACHE_JOIN_AD_MUSIC = "CACHE_JOIN_AD_MUSIC";
    private static final String CACHE_JOIN_AD_MUSIC_MIX = "CACHE_JOIN_AD_MUSIC_MIX";

    /**
     * 获取是否允许淡入淡出效果
     */
    public static boolean getFadeState() {
        // Fades are off until the user turns them on.
        return getBoolean(SystemUtils.context, CACHE_JOIN_AD_IS_FADE, false);
    }

    /**
     * 设置是否允许淡入淡出
     * @param state
     */
    public static void setFadeState(boolean state) {
        setBoolean(SystemUtils.context, CACHE_JOIN_AD_IS_FADE, state);
    }

    /**
     * 获取编辑的音频
     */
    public static AudioAdMixView.AdMixEntity getMusicMix() {
        String json = getString(SystemUtils.context, CACHE_JOIN_MUSIC_MIX, null);
        // Returns null both when nothing was stored and when the stored text is the JSON literal
        // null.
        return new Gson().fromJson(json, AudioAdMixView.AdMixEntity.class);
    }

    /**
     * 设置音频信息
     * @param mix
     */
    public static void setMusicMix(AudioAdMixView.AdMixEntity mix) {
        setString(SystemUtils.context, CACHE_JOIN_MUSIC_MIX, new Gson().toJson(mix));
    }

    /**
     * 获取编辑的音频信息
     */
    public static MusicEntity getMusic() {
        String json = getString(SystemUtils.context, CACHE_JOIN_MUSIC, null);
        return new Gson().fromJson(json, MusicEntity.class);
    }

    /**
     * 设置编辑的音频
     * @param music
     */
    public static void setMusic(MusicEntity music) {
        // Clearing the mix before storing the new audio drops editing data tied to the previous
        // file; setMusicMix(null) writes the text "null".
        setMusicMix(null);
        setString(SystemUtils.context, CACHE_JOIN_MUSIC, new Gson().toJson(music));
    }

    /**
     * 获取波形图缩放级别
     */
    public static int getZoomLevel() {
        // Default zoom level is 500 when none has been saved.
        return getInt(SystemUtils.context, CACHE_JOIN_AD_VIEW_ZOOM_LEVEL, 500);
    }

    /**
     * 设置波形图缩放级别
     * @param zoomLevel
     */
    public static void setZoomLevel(int zoomLevel) {
        setInt(SystemUtils.context, CACHE_JOIN_AD_VIEW_ZOOM_LEVEL, zoomLevel);
    }

    /**
     * 获取淡入淡出效果的时长
     */
    public static int getFadeTime() {
        // Default fade length is 1000, half the 2000 used by the custom-duration and recording
        // caches.
        return getInt(SystemUtils.context, CACHE_JOIN_AD_FADE_TIME, 1000);
    }

    /**
     * 设置淡入淡出时长
     * @param fadeTime
     */
    public static void setFadeTime(int fadeTime) {
        setInt(SystemUtils.context, CACHE_JOIN_AD_FADE_TIME, fadeTime);
    }

    /**
     * 获取插入的广告音频
     */
    public static MusicEntity getAdMusic() {
        String json = getString(SystemUtils.context, CACHE_JOIN_AD_MUSIC, null);
        return new Gson().fromJson(json, MusicEntity.class);
    }

    /**
     * 设置插入广告主题音频
     * @param ad
     */
    public static void setAdMusic(MusicEntity ad) {
        // Same rule as setMusic: the ad's mix entry is cleared before the new ad audio is saved.
        setAdMusicMix(null);
        setString(SystemUtils.context, CACHE_JOIN_AD_MUSIC, new Gson().toJson(ad));
    }

    /**
     * 获取混流中的广告音频
     */
    public static AudioAdMixView.AdMixEntity getAdMusicMix() {
        String json = getString(SystemUtils.context, CACHE_JOIN_AD_MUSIC_MIX, null);
        return new Gson().fromJson(json, AudioAdMixView.AdMixEntity.class);
    }

    /**
     * 设置混流中的广告音频
     * @param mix
     */
    public static void setAdMusicMix(AudioAdMixView.AdMixEntity mix) {
        // Passing null stores "null", which getAdMusicMix reads back as null.
        setString(SystemUtils.context, CACHE_JOIN_AD_MUSIC_MIX, new Gson().toJson(mix));
    }

}
