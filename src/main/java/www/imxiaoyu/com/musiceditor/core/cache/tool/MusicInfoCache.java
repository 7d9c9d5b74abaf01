/*
 * Remembers one audio file as Gson JSON and hands it back only while the file still exists on
 * disk.
 */
package www.imxiaoyu.com.musiceditor.core.cache.tool;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

/**
 * @Description: 音频信息缓存
 */
public class MusicInfoCache extends BaseSharedPreferences {

    private static final String CACHE_MUSIC_INFO = "CACHE_MUSIC_INFO";

    /**
     * 获取音频缓存，文件不存在时返回null
     */
    public static MusicEntity getMusic() {
        // The empty default parses to null, which the check below turns into a null result.
        String json = getString(SystemUtils.context, CACHE_MUSIC_INFO, "");
        MusicEntity music = new Gson().fromJson(json, MusicEntity.class);
        // Example: a saved entry whose path points at a deleted file yields null, not the stale
        // entity.
        if (music == null || !MyFileUtils.isFile(music.getPath())) {
            return null;
        }
        return music;
    }

    /**
     * 设置音频缓存
     * @param music
     */
    public static void setMusic(MusicEntity music) {
        setString(SystemUtils.context, CACHE_MUSIC_INFO, new Gson().toJson(music));
    }

}
