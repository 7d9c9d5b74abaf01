/*
 * Stores the audio being edited in the stereo tool as Gson JSON under one key; the entity is
 * returned without checking that its file still exists.
 */
package www.imxiaoyu.com.musiceditor.core.cache.tool;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

/**
 * @Description: 立体声缓存
 */
public class MusicStereoCache extends BaseSharedPreferences {

    private static final String CACHE_MUSIC_STEREO = "CACHE_MUSIC_STEREO";

    /**
     * 获取编辑的音频
     */
    public static MusicEntity getMusic() {
        String json = getString(SystemUtils.context, CACHE_MUSIC_STEREO, null);
        // Null when nothing has been saved.
        return new Gson().fromJson(json, MusicEntity.class);
    }

    /**
     * 设置编辑的音频
     * @param music
     */
    public static void setMusic(MusicEntity music) {
        setString(SystemUtils.context, CACHE_MUSIC_STEREO, new Gson().toJson(music));
    }

}
