/*
 * Keeps a list of big-file records as one JSON array in shared preferences, with the newest record
 * first. Every change goes through getList and setList. Each write reads the whole array, decodes
 * it, changes it in memory, re-encodes it and stores it again. Records are matched by the id that
 * each BigFileEntity carries.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.core.http.entity.BigFileEntity;

public class BigFileCache extends BaseSharedPreferences {

    private static final String CACHE_BIG_FILE = "CACHE_BIG_FILE";

    /**
     * Stamps the path with the current time and puts it at index 0, so the list stays
     * newest-first. The id returned is whatever the new entity already holds, because add never
     * sets one; callers keep it for a later delete or update.
     */
    public static String add(String file){
        BigFileEntity bigFileEntity = new BigFileEntity();
        bigFileEntity.setFilePath(file);
        bigFileEntity.setCreateTime(DateUtil.getTimeForLong());
        List<BigFileEntity> list = BigFileCache.getList();
        list.add(0, bigFileEntity);
        BigFileCache.setList(list);
        return  bigFileEntity.getId();
    }

    /**
     * Removes only the first record whose id matches. The list is written back even when nothing
     * matched, and an empty or null id returns before any read.
     */
    public static void delete(String id){
        if(TextUtils.isEmpty(id)){
            return;
        }
        List<BigFileEntity> list = BigFileCache.getList();
        for(int i=0; i<list.size(); i++){
            if(list.get(i).getId().equals(id)){
                list.remove(i);
                break;
            }
        }
        BigFileCache.setList(list);
    }

    /**
     * Goes through the id overload, so a record is removed only when XyObjUtils counts the entity
     * as non-empty.
     */
    public static void delete(BigFileEntity file){
        if(XyObjUtils.isNotEmpty(file)){
            BigFileCache.delete(file.getId());
        }
    }

    /**
     * When nothing is stored the default is an empty string, and Gson decodes that to null. The
     * null check turns it into a new empty mutable list, so callers can add to the result
     * directly.
     */
    public static List<BigFileEntity> getList(){
        String json = BigFileCache.getString(SystemUtils.context, CACHE_BIG_FILE, "");
        List<BigFileEntity> list = new Gson().fromJson(json, new TypeToken<List<BigFileEntity>>() {}.getType());
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    public static void setList(List<BigFileEntity> list){
        String json = new Gson().toJson(list);
        BigFileCache.setString(SystemUtils.context, CACHE_BIG_FILE, json);
    }

    /**
     * Replaces the first record with the same id in place, which keeps its position in the list.
     * If no id matches, the list is stored again unchanged.
     */
    public static void update(BigFileEntity bigFileEntity){
        if(bigFileEntity == null){
            return;
        }
        List<BigFileEntity> list = BigFileCache.getList();
        for(int i=0; i<list.size(); i++){
            if(list.get(i).getId().equals(bigFileEntity.getId())){
                list.set(i, bigFileEntity);
                break;
            }
        }
        BigFileCache.setList(list);
    }
}
