/*
 * Persists the audio-cut screen's state in shared preferences: the selected music as JSON, the
 * start and stop times as ints, and a mode number. Start and stop use literal keys rather than
 * constants. The mode goes through the app-wide context instead of an Activity.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

public class CutCache extends BaseSharedPreferences {

    private static final String CACHE_CUT_MODEL = "CACHE_CUT_MODEL";

    /**
     * Returns 0 when no start time has been saved. The unit is whatever the caller stored.
     */
    public static int getCutStartTime(Activity activity){
        return getInt(activity, "cache_cut_music_start", 0);
    }

    public static void setCutStartTime(Activity activity, int timestamp){
        setInt(activity, "cache_cut_music_start", timestamp);
    }

    /**
     * Also returns 0 when unset, so an unsaved range reads as start 0 to stop 0.
     */
    public static int getCutStopTime(Activity activity){
        return getInt(activity, "cache_cut_music_stop", 0);
    }

    public static void setCutStopTime(Activity activity, int timestamp){
        setInt(activity, "cache_cut_music_stop", timestamp);
    }

    public static void setCutMusic(Activity activity, MusicEntity musicEntity){
        String json = new Gson().toJson(musicEntity);
        setString(activity, "cache_cut_music", json);
    }

    /**
     * Returns a saved entity only when its path still passes MyFileUtils.isFile. A file that has
     * been deleted or moved since it was saved gives null, the same result as having nothing
     * stored.
     */
    public static MusicEntity getCutMusic(Activity activity){
        String json = getString(activity, "cache_cut_music", "");
        MusicEntity musicEntity = new Gson().fromJson(json, MusicEntity.class);
        if(musicEntity == null){
            return null;
        }
        String filePath = musicEntity.getPath();
        if(MyFileUtils.isFile(filePath)){
            return musicEntity;
        }
        return null;
    }

    public static void setModel(int type){
        setInt(SystemUtils.context, CACHE_CUT_MODEL, type);
    }

    /**
     * Returns 0 when no mode has been stored.
     */
    public static int getModel(){
        return getInt(SystemUtils.context, CACHE_CUT_MODEL, 0);
    }
}
