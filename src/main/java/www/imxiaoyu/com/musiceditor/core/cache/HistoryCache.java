/*
 * Keeps the history records as one JSON array in shared preferences. Entries are added at the
 * front, so the list runs newest first. Every add or delete reads the whole array through
 * getHistory, changes it and writes it back through setHistory. Records are matched by id.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.module.index.entity.HistoryEntity;

public class HistoryCache extends BaseSharedPreferences {
    private static String CACHE_HISTORY_LIST = "CACHE_HISTORY_LIST";

    public static void setHistory(Activity activity, List<HistoryEntity> list){
        String json = new Gson().toJson(list);
        setString(activity, CACHE_HISTORY_LIST, json);
    }

    /**
     * Null entries are ignored. Each new entry goes to index 0, so the list runs newest first.
     */
    public static void addHistory(Activity activity, HistoryEntity entity){
        if(entity == null){
            return;
        }
        List<HistoryEntity> list = getHistory(activity);
        list.add(0, entity);
        setHistory(activity, list);
    }

    /**
     * Passing null makes Gson store the text "null". Reading that back decodes to null, so
     * getHistory then returns an empty list.
     */
    public static void deleteHistory(Activity activity){
        setHistory(activity, null);
    }

    /**
     * Removes only the first entry with an equal id. A null id matches nothing, and the list is
     * rewritten even when no entry was removed.
     */
    public static void deleteHistory(Activity activity, String id){
        List<HistoryEntity> entityList = getHistory(activity);
        for(int i=0; i<entityList.size(); i++){
            HistoryEntity entity = entityList.get(i);
            if(entity.getId().equals(id)){
                entityList.remove(i);
                break;
            }
        }
        setHistory(activity, entityList);
    }

    public static void deleteHistory(Activity activity, HistoryEntity entity){
        if(entity == null){
            return;
        }
        deleteHistory(activity, entity.getId());
    }

    /**
     * Both an unset key and a cleared history decode to null. Either case becomes a new empty
     * mutable list.
     */
    public static List<HistoryEntity> getHistory(Activity activity){
        String json = getString(activity, CACHE_HISTORY_LIST, "");
        List<HistoryEntity> list = new Gson().fromJson(json, new TypeToken<List<HistoryEntity>>() {}.getType());
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }
}
