/*
 * Stores the state of the volume-adjust tool in shared preferences: a list of music entries as
 * JSON, a percent value and a boolean type flag. All three use the app-wide context. The percent
 * is clamped on every write.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

public class DbListCache extends BaseSharedPreferences {

    private static final String CACHE_DB_LIST = "CACHE_DB_LIST";
    private static final String CACHE_DB_PERCENT_VALUE = "CACHE_DB_PERCENT_VALUE";
    private static final String CACHE_DB_TYPE = "CACHE_DB_TYPE";

    /**
     * An unset key comes back as a new empty list instead of null.
     */
    public static List<MusicEntity> getList(){
        String json = getString(SystemUtils.context, CACHE_DB_LIST, "");
        List<MusicEntity> list = new Gson().fromJson(json, new TypeToken<List<MusicEntity>>() {}.getType());
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    public static void setList(List<MusicEntity> list){
        String json = new Gson().toJson(list);
        setString(SystemUtils.context, CACHE_DB_LIST, json);
    }

    /**
     * The default of 100 is returned as is, and it already lies in the range that setPercentValue
     * enforces.
     */
    public static int getPercentValue(){
        return getInt(SystemUtils.context, CACHE_DB_PERCENT_VALUE, 100);
    }

    /**
     * Clamps to the range 30 to 300 before storing. For example, 20 is saved as 30, 500 as 300,
     * and 150 unchanged.
     */
    public static void setPercentValue(int value){
        if(value < 30){
            value = 30;
        }
        if(value > 300){
            value = 300;
        }
        setInt(SystemUtils.context, CACHE_DB_PERCENT_VALUE, value);
    }

    /**
     * Defaults to true when unset.
     */
    public static boolean getType(){
        return getBoolean(SystemUtils.context, CACHE_DB_TYPE, true);
    }

    public static void setType(boolean is){
        setBoolean(SystemUtils.context, CACHE_DB_TYPE, is);
    }
}
