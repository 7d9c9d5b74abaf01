/*
 * Stores the video chosen for audio extraction as Gson JSON and reads it back, returning null when
 * nothing has been saved because the empty default parses to null.
 */
package www.imxiaoyu.com.musiceditor.core.cache.tool;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.VideoEntity;

/**
 * @Description: 视频转音频缓存
 */
public class VideoToMusicCache extends BaseSharedPreferences {

    private static final String CACHE_VIDEO_TO_MUSIC_MUSIC = "CACHE_VIDEO_TO_MUSIC_MUSIC";

    public static VideoEntity getVideo() {
        String json = getString(SystemUtils.context, CACHE_VIDEO_TO_MUSIC_MUSIC, "");
        return new Gson().fromJson(json, VideoEntity.class);
    }


    /**
     * Storing null writes "null", which getVideo also reads back as null.
     */
    public static void setVideo(VideoEntity video) {
        setString(SystemUtils.context, CACHE_VIDEO_TO_MUSIC_MUSIC, new Gson().toJson(video));
    }

}
