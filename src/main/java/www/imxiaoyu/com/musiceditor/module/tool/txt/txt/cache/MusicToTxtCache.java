/*
 * Persists the list of audio-to-text task records as a single JSON array in shared preferences.
 * Each operation reads the whole list, changes it in memory and writes it back through setList;
 * records are matched by id, and new ones are stored first.
 */
package www.imxiaoyu.com.musiceditor.module.tool.txt.txt.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.core.http.entity.MusicToTxtEntity;

public class MusicToTxtCache extends BaseSharedPreferences {

    private static final String CACHE_MUSIC_TO_TXT_LIST = "CACHE_MUSIC_TO_TXT_LIST";

    public static List<MusicToTxtEntity> getList() {
        String json = getString(SystemUtils.context, CACHE_MUSIC_TO_TXT_LIST, null);
        // When nothing is stored the string is null and Gson returns null; the emptiness check
        // then supplies a new mutable list.
        List<MusicToTxtEntity> result = new Gson().fromJson(json, new TypeToken<List<MusicToTxtEntity>>(){}.getType());
        if(XyObjUtils.isEmpty(result)) {
            result = new ArrayList<>();
        }
        return result;
    }

    public static void setList(List<MusicToTxtEntity> entitys) {
        setString(SystemUtils.context, CACHE_MUSIC_TO_TXT_LIST, new Gson().toJson(entitys));
    }

    /**
     * 更新
     */
    public static void update(MusicToTxtEntity entity) {
        if(XyObjUtils.isEmpty(entity)) {
            return;
        }
        List<MusicToTxtEntity> list = getList();
        // Replaces every entry that has the same id; with no match, the list is written back
        // unchanged.
        for(int i=0;i < list.size();i++) {
            if(StrUtils.equals(entity.getId(), list.get(i).getId())) {
                list.set(i, entity);
            }
        }
        setList(list);
    }

    /**
     * 添加
     */
    public static void add(MusicToTxtEntity entity) {
        if(XyObjUtils.isEmpty(entity)) {
            return;
        }
        List<MusicToTxtEntity> list = getList();
        // Inserted at index 0 so the newest task comes first.
        list.add(0, entity);
        setList(list);
    }

    public static void delete(String id) {
        List<MusicToTxtEntity> list = getList();
        // Walks backwards so that removing an entry does not shift entries still to be checked,
        // which lets every entry with a duplicate id be removed.
        for(int i=list.size() - 1;i >= 0;i--) {
            if(StrUtils.equals(id, list.get(i).getId())) {
                list.remove(i);
            }
        }
        setList(list);
    }
}
