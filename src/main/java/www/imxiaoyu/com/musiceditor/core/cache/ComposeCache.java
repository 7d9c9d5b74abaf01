/*
 * Persists the settings of the audio-compose screen in shared preferences: the chosen track list
 * as JSON, a track-mode string and a type number. Reads and writes use the calling Activity as
 * context. Each getter falls back to a default when its key is unset.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;

public class ComposeCache extends BaseSharedPreferences {
    private static final String CACHE_COMPOSE = "CACHE_COMPOSE";
    private static final String CACHE_COMPOSE_TRACT = "CACHE_COMPOSE_TRACT";
    private static final String CACHE_COMPOSE_STATE = "CACHE_COMPOSE_STATE_1";
    private static final String CACHE_COMPOSE_TYPE = "CACHE_COMPOSE_TYPE";

    /**
     * An unset key gives an empty string, which Gson decodes to null. That case comes back as a
     * new empty list, never null.
     */
    public static List<MusicEntity> getCompose(Activity activity){
        String json = getString(activity, CACHE_COMPOSE, "");
        List<MusicEntity> list = new Gson().fromJson(json, new TypeToken<List<MusicEntity>>() {}.getType());
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * The whole list is serialised, replacing any previously stored selection.
     */
    public static void setCompose(Activity activity, List<MusicEntity> list){
        String json = new Gson().toJson(list);
        setString(activity, CACHE_COMPOSE, json);
    }

    public static void setComposeTract(Activity activity, String model){
        setString(activity, CACHE_COMPOSE_TRACT, model);
    }

    /**
     * When nothing has been stored, the default is the localized text of the btn_055 string
     * resource, not a fixed literal, so it follows the device language.
     */
    public static String getComposeTract(Activity activity){
        return getString(activity, CACHE_COMPOSE_TRACT, StrUtils.get(R.string.btn_055));
    }

    /**
     * Returns 3 until setComposeType stores another value.
     */
    public static int getComposeType(Activity activity){
        return getInt(activity, CACHE_COMPOSE_TYPE, 3);
    }

    public static void setComposeType(Activity activity, int type){
        setInt(activity, CACHE_COMPOSE_TYPE, type);
    }
}
