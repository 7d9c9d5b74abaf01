/*
 * Stores the reverb tool's current audio as Gson JSON under one key and returns it without
 * checking that the file still exists.
 */
package www.imxiaoyu.com.musiceditor.core.cache.tool;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

/**
 * @Description: 混响
 */
public class RadioCache extends BaseSharedPreferences {

    private static final String CACHE_RADIO_MUSIC = "CACHE_RADIO_MUSIC";

    /**
     * 获取当前音频文件
     */
    public static MusicEntity getMusic() {
        // The empty default makes Gson return null when nothing is saved.
        String json = getString(SystemUtils.context, CACHE_RADIO_MUSIC, "");
        return new Gson().fromJson(json, MusicEntity.class);
    }

    /**
     * 设置当前的音频文件
     * @param music
     */
    public static void setMusic(MusicEntity music) {
        setString(SystemUtils.context, CACHE_RADIO_MUSIC, new Gson().toJson(music));
    }

}
