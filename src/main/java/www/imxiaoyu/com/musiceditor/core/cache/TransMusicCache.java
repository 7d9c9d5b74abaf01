/*
 * Persists the music conversion screen's choices: a list of MusicEntity items stored as one Gson
 * JSON array, a first-time flag, and the selected format, bit and rate as strings. Each getter
 * supplies its own default when the key is absent, so a fresh install reads mp3, 320, 44100 and an
 * empty list. Every method is static and hands the caller's Activity to the inherited preference
 * helpers.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

public class TransMusicCache extends BaseSharedPreferences {

    /** 音乐转换列表 */
    private static final String CACHE_MUSIC_LIST = "CACHE_MUSIC_LIST";

    /** 标记转换在第一次时是显示选择音乐 */
    private static final String CACHE_TRAS_MUSIC_FIRST_STATE = "CACHE_TRAS_MUSIC_FIRST_STATE";

    /** 选中的转换格式 */
    private static final String CACHE_SELECT_MUSIC_FORMAT = "CACHE_SELECT_MUSIC_FORMAT";

    /** 选中的转换编码 */
    private static final String CACHE_SELECT_MUSIC_RATE = "CACHE_SELECT_MUSIC_RATE";

    /** 选中的转换比特 */
    private static final String CACHE_SELECT_MUSIC_BIT = "CACHE_SELECT_MUSIC_BIT";

    //*************************音乐转换缓存开始**********************************************

    /**
     * 设置信息
     * @param list
     */
    public static void setTransMusicList(Activity activity, List<MusicEntity> list){
        // The whole list is replaced on each call, so adding an item means reading the list,
        // changing it and writing it back.
        setString(activity,CACHE_MUSIC_LIST,new Gson().toJson(list));
    }

    /**
     * 获取缓存的数据
     * @return
     */
    public static List<MusicEntity> getTransMusicList(Activity activity){
        String data = getString(activity,CACHE_MUSIC_LIST,"");
        Gson gson=new Gson();
        // The TypeToken keeps the generic element type at runtime so Gson builds MusicEntity
        // objects rather than untyped maps.
        List<MusicEntity> transMusicList = gson.fromJson(data, new TypeToken<List<MusicEntity>>() {}.getType());
        // An empty stored string makes Gson return null; substituting a new list means callers
        // never see null, and changes to the returned list are not saved until setTransMusicList
        // is called.
        if (transMusicList==null){
            transMusicList=new ArrayList<>();
        }
        return transMusicList;
    }

    /**
     * 设置转换在第一次时是显示选择音乐
     * @param state{true 显示选择音乐}
     */
    public static void setFirstTransState(Activity activity, boolean state){
        setBoolean(activity,CACHE_TRAS_MUSIC_FIRST_STATE,state);
    }

    /**
     * 获取转换在第一次时是显示选择音乐
     * @return true{显示选择音乐}
     */
    public static boolean getFirstTransState(Activity activity){
        // Reads false until setFirstTransState stores a value.
        return getBoolean(activity,CACHE_TRAS_MUSIC_FIRST_STATE,false);
    }

    /**
     * 记录选中的转换格式
     * @param format
     */
    public static void setSelectFormat(Activity activity,String format){
        setString(activity,CACHE_SELECT_MUSIC_FORMAT,format);
    }

    /**
     * 获取选中的转换格式
     * @return
     */
    public static String getSelectFormat(Activity activity){
        return getString(activity, CACHE_SELECT_MUSIC_FORMAT, "mp3");
    }

    /**
     * 记录选中的转换比特
     * @param format
     */
    public static void setSelectBit(Activity activity,String format){
        setString(activity,CACHE_SELECT_MUSIC_BIT,format);
    }

    /**
     * 获取选中的转换比特
     * @return
     */
    public static String getSelectBit(Activity activity){
        return getString(activity, CACHE_SELECT_MUSIC_BIT, "320");
    }

    /**
     * 记录选中的转换编码
     * @param format
     */
    public static void setSelectRate(Activity activity, String format){
        setString(activity,CACHE_SELECT_MUSIC_RATE,format);
    }

    /**
     * 获取选中的转换编码
     * @return
     */
    public static String getSelectRate(Activity activity){
        return getString(activity, CACHE_SELECT_MUSIC_RATE, "44100");
    }


}
