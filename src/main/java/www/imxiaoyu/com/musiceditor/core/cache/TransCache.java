/*
 * Remembers the last conversion settings: a state string, a selected MusicEntity stored as Gson
 * JSON, and three int choices with fixed defaults. Every method is static and takes an Activity
 * that is passed straight to the inherited preference helpers. Its keys differ from those in
 * TransMusicCache, so values saved here and values saved there do not affect each other.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.tool.media.entity.MusicEntity;

public class TransCache extends BaseSharedPreferences {

    private static final String CACHE_NEW_TRANS_MUSIC_STATE = "cache_new_trans_music_state";

    private static final String CACHE_NEW_TRANS_MUSIC = "cache_new_trans_music";

    private static final String CACHE_NEW_TRANS_MUSIC_FORMAT_STATE = "cache_new_trans_music_format_state";

    private static final String CACHE_NEW_TRANS_MUSIC_BIT_STATE = "cache_new_trans_music_bit_state";

    private static final String CACHE_NEW_TRANS_MUSIC_RATE_STATE = "cache_new_trans_music_rate_state";

    public static String getTransState(Activity activity){
        // Null when no value has been stored, since null is the default passed in.
        return getString(activity,CACHE_NEW_TRANS_MUSIC_STATE,null);
    }
    public static void setTransState(Activity activity,String path){
        setString(activity,CACHE_NEW_TRANS_MUSIC_STATE,path);
    }

    public static MusicEntity getTransMusic(Activity activity){
        String json = getString(activity,CACHE_NEW_TRANS_MUSIC,"");
        // Gson gives null for the empty default, which the next check turns into a null return.
        MusicEntity e = new Gson().fromJson(json, MusicEntity.class);
        if (e==null){
            return null;
        }
        // An entry whose path fails MyFileUtils.isFile is dropped on read, so callers receive null
        // instead of a stored but unusable file; the stored JSON itself is left in place.
        if (!MyFileUtils.isFile(e.getPath())){
            return null;
        }
        return e;
    }
    public static void setTransMusic(Activity activity,MusicEntity e){
        setString(activity,CACHE_NEW_TRANS_MUSIC,new Gson().toJson(e));
    }

    public static int getTransFormat(Activity activity){
        return getInt(activity,CACHE_NEW_TRANS_MUSIC_FORMAT_STATE,1);
    }
    public static void setTransFormat(Activity activity,int po){
        setInt(activity,CACHE_NEW_TRANS_MUSIC_FORMAT_STATE,po);
    }

    public static int getTransBit(Activity activity){
        return getInt(activity,CACHE_NEW_TRANS_MUSIC_BIT_STATE,8);
    }
    public static void setTransBit(Activity activity,int po){
        setInt(activity,CACHE_NEW_TRANS_MUSIC_BIT_STATE,po);
    }

    public static int getTransRate(Activity activity){
        return getInt(activity,CACHE_NEW_TRANS_MUSIC_RATE_STATE,6);
    }
    public static void setTransRate(Activity activity,int po){
        setInt(activity,CACHE_NEW_TRANS_MUSIC_RATE_STATE,po);
    }

}
