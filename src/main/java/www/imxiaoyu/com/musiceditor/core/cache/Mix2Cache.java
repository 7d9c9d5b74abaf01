/*
 * Saves and restores the mixer's AudioMixEntity list as one JSON array in shared preferences,
 * using the app-wide context. Before a write, the dB arrays are cleaned so that Gson can encode
 * them.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.module.tool.mix2.ui.AudioMixView;

public class Mix2Cache extends BaseSharedPreferences {
    private static final String CACHE_MIX2 = "CACHE_MIX2";

    /**
     * An unset key gives a new empty list rather than null.
     */
    public static List<AudioMixView.AudioMixEntity> getMixList(){
        String json = getString(SystemUtils.context, CACHE_MIX2, "");
        List<AudioMixView.AudioMixEntity> list = new Gson().fromJson(json, new TypeToken<List<AudioMixView.AudioMixEntity>>() {}.getType());
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * The cleaning loop rewrites the dbData arrays in place, so the caller's entities are changed
     * as well. It dereferences the list, so a null argument is not accepted.
     */
    public static void setMixList(List<AudioMixView.AudioMixEntity> list){
        // 剔除 无效的值
        for(AudioMixView.AudioMixEntity audioMixEntity : list){
            double[] dbs = audioMixEntity.dbData;
            if(dbs != null && dbs.length > 0){
                for(int i=0; i<dbs.length; i++){
                    // Gson by default refuses to serialise NaN or infinite doubles and throws.
                    // Each such sample is replaced with 0, so that, for example, [1.5, NaN,
                    // -Infinity] is stored as [1.5, 0, 0].
                    if(Double.isNaN(dbs[i]) || Double.isInfinite(dbs[i])){
                        dbs[i] = 0;
                    }
                }
            }
        }
        String json = new Gson().toJson(list);
        setString(SystemUtils.context, CACHE_MIX2, json);
    }
}
