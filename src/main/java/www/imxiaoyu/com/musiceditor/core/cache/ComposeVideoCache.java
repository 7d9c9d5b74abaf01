/*
 * Holds the video and the music chosen for video composition as separate JSON entries in shared
 * preferences, together with a boolean save flag. The entity setters and getters use the Activity
 * context. The save flag uses the app-wide context.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;

public class ComposeVideoCache extends BaseSharedPreferences {
    private static final String CACHE_COMPOSE_VIDEO = "CACHE_COMPOSE_VIDEO";
    private static final String CACHE_COMPOSE_MUSIC = "CACHE_COMPOSE_MUSIC";
    private static final String CACHE_COMPOSE_SAVE_STATUS = "CACHE_COMPOSE_SAVE_STATUS1";

    /**
     * The default here is null, and Gson returns null for null input, so callers get null when no
     * video has been stored.
     */
    public static VideoEntity getVideo(Activity activity){
        String json = getString(activity, CACHE_COMPOSE_VIDEO, null);
        return new Gson().fromJson(json, VideoEntity.class);
    }

    public static void setVideo(Activity activity, VideoEntity videoEntity){
        String json = new Gson().toJson(videoEntity);
        setString(activity, CACHE_COMPOSE_VIDEO, json);
    }

    /**
     * As with getVideo, this returns null when no music has been saved under the key.
     */
    public static MusicEntity getMusic(Activity activity){
        String json = getString(activity, CACHE_COMPOSE_MUSIC, null);
        return new Gson().fromJson(json, MusicEntity.class);
    }

    public static void setMusic(Activity activity, MusicEntity musicEntity){
        String json = new Gson().toJson(musicEntity);
        setString(activity, CACHE_COMPOSE_MUSIC, json);
    }

    /**
     * The flag stays false until setStatus(true) is called.
     */
    public static boolean getStatus(){
        return getBoolean(SystemUtils.context, CACHE_COMPOSE_SAVE_STATUS, false);
    }

    public static void setStatus(boolean is){
        setBoolean(SystemUtils.context, CACHE_COMPOSE_SAVE_STATUS, is);
    }
}
