/*
 * Persists the mixing screen's music list and a separate list of integers as two independent JSON
 * arrays in shared preferences, using the Activity context. Nothing here keeps the two lists the
 * same length. Callers write and read each one on its own.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

public class MixCache extends BaseSharedPreferences {

    private static final String CACHE_MIX = "CACHE_MIX";
    private static final String CACHE_MIX_TIME = "CACHE_MIX_TIME";

    /**
     * An unset key comes back as an empty mutable list instead of null.
     */
    public static List<MusicEntity> getMix(Activity activity){
        String json = getString(activity, CACHE_MIX, "");
        List<MusicEntity> list = new Gson().fromJson(json, new TypeToken<List<MusicEntity>>() {}.getType());
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    public static void setMix(Activity activity, List<MusicEntity> list){
        String json = new Gson().toJson(list);
        setString(activity, CACHE_MIX, json);
    }

    /**
     * Also returns an empty list when unset. The integers come back in the order they were saved.
     */
    public static List<Integer> getMixTime(Activity activity){
        String json = getString(activity, CACHE_MIX_TIME, "");
        List<Integer> list = new Gson().fromJson(json, new TypeToken<List<Integer>>() {}.getType());
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Replaces the whole stored list. The values are not checked or changed before storing.
     */
    public static void setMixTime(Activity activity, List<Integer> timeList){
        String json = new Gson().toJson(timeList);
        setString(activity, CACHE_MIX_TIME, json);
    }
}
