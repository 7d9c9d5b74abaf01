/*
 * Caches media lists in shared preferences, one JSON array per sort value. The storage key is
 * built from a common prefix, an underscore and the sort number. Music entries and video entries
 * have their own getter and setter pairs, and all of them use the app-wide context.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;

public class MusicListCache extends BaseSharedPreferences {

    private static final String CACHE_MUSIC_LIST = "CACHE_MUSIC_LIST";
    private static final String CACHE_MUSIC_SORT = "CACHE_MUSIC_SORT";

    /**
     * The key is assembled with StrUtils.format from the prefix and the sort number. Each sort
     * order keeps its own cached list, and an unset key returns an empty list.
     */
    public static List<MusicEntity> getMusic(int sort){
        String key = StrUtils.format("{}_{}", CACHE_MUSIC_LIST, sort);
        String json = getString(SystemUtils.context, key, "");
        List<MusicEntity> list = new Gson().fromJson(json, new TypeToken<List<MusicEntity>>() {}.getType());
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    public static void setMusic(int sort, List<MusicEntity> list){
        String key = StrUtils.format("{}_{}", CACHE_MUSIC_LIST, sort);
        String json = new Gson().toJson(list);
        setString(SystemUtils.context, key, json);
    }

    /**
     * The key is made by concatenation, so sort 2 reads the key "CACHE_MUSIC_LIST_2". An unset key
     * returns an empty list.
     */
    public static List<VideoEntity> getVideo(int sort){
        String json = getString(SystemUtils.context, CACHE_MUSIC_LIST+"_"+sort, "");
        List<VideoEntity> list = new Gson().fromJson(json, new TypeToken<List<VideoEntity>>() {}.getType());
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Uses the same concatenated key as getVideo, so a list written here is read back by getVideo
     * with the same sort value.
     */
    public static void setVideo(int sort, List<VideoEntity> list){
        String json = new Gson().toJson(list);
        setString(SystemUtils.context, CACHE_MUSIC_LIST+"_"+sort, json);
    }
}
