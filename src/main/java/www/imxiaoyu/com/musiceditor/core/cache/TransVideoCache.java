/*
 * Persists the video conversion screen's choices: a VideoEntity list kept as one Gson JSON array,
 * plus the selected format, resolution, frame-rate and definition strings. Getters fall back to
 * fixed defaults when a key is absent, and getDefinition takes its default from
 * FormatConfig.getDefinition. Every method is static and passes the caller's Activity to the
 * inherited preference helpers; the keys differ from those of the music cache, so the two screens
 * keep separate selections.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;

public class TransVideoCache extends BaseSharedPreferences {

    /** 视频转换列表 */
    private static final String CACHE_VIDEO_LIST = "CACHE_VIDEO_LIST";

    /** 选中的转换格式 */
    private static final String CACHE_SELECT_VIDEO_FORMAT = "CACHE_SELECT_VIDEO_FORMAT";

    /** 选中的转换分辨率 */
    private static final String CACHE_SELECT_VIDEO_RESOLVING = "CACHE_SELECT_VIDEO_RESOLVING";

    /** 选中的转换码率 */
    private static final String CACHE_SELECT_VIDEO_DEFINITION = "CACHE_SELECT_VIDEO_DEFINITION";

    /** 选中的转换帧数 */
    private static final String CACHE_SELECT_VIDEO_FPS = "CACHE_SELECT_VIDEO_FPS";

    //*************************视频转换缓存开始**********************************************

    /**
     * 设置信息
     * @param list
     */
    public static void setTransVideoList(Activity activity, List<VideoEntity> list){
        // Each call overwrites the entire stored list.
        setString(activity,CACHE_VIDEO_LIST,new Gson().toJson(list));
    }

    /**
     * 获取缓存的数据
     * @return
     */
    public static List<VideoEntity> getTransVideoList(Activity activity){
        String data = getString(activity,CACHE_VIDEO_LIST,"");
        Gson gson=new Gson();
        // The anonymous TypeToken subclass carries List<VideoEntity> to Gson so elements come back
        // as VideoEntity objects.
        List<VideoEntity> transVideoList = gson.fromJson(data, new TypeToken<List<VideoEntity>>() {}.getType());
        // Gson yields null for the empty default; an empty list is returned instead, so callers
        // can iterate without a null check.
        if (transVideoList==null){
            transVideoList=new ArrayList<>();
        }
        return transVideoList;
    }

    /**
     * 记录选中的转换格式
     * @param format
     */
    public static void setSelectFormat(Activity activity,String format){
        setString(activity,CACHE_SELECT_VIDEO_FORMAT,format);
    }

    /**
     * 获取选中的转换格式
     * @return
     */
    public static String getSelectFormat(Activity activity){
        return getString(activity, CACHE_SELECT_VIDEO_FORMAT, "mp4");
    }

    /**
     * 记录选中的转换分辨率
     * @param format
     */
    public static void setSelectResolving(Activity activity,String format){
        setString(activity,CACHE_SELECT_VIDEO_RESOLVING,format);
    }

    /**
     * 获取选中的转换分辨率
     * @return
     */
    public static String getSelectResolving(Activity activity){
        // Defaults to the string 0, as getSelectFPS also does.
        return getString(activity, CACHE_SELECT_VIDEO_RESOLVING, "0");
    }

    /**
     * 记录选中的转换帧数
     * @param format
     */
    public static void setSelectFPS(Activity activity,String format){
        setString(activity,CACHE_SELECT_VIDEO_FPS,format);
    }

    /**
     * 获取选中的转换帧数
     * @return
     */
    public static String getSelectFPS(Activity activity){
        return getString(activity, CACHE_SELECT_VIDEO_FPS, "0");
    }


    /**
     * 记录选中的转换码率
     * @param definition
     */
    public static void setDefinition(Activity activity,String definition){
        setString(activity,CACHE_SELECT_VIDEO_DEFINITION,definition);
    }

    /**
     * 获取选中的转换码率
     * @return
     */
    public static String getDefinition(Activity activity){
        // The default is the first entry of FormatConfig.getDefinition(); Java evaluates that
        // argument on every call, even when a stored value exists and is returned.
        return getString(activity, CACHE_SELECT_VIDEO_DEFINITION, FormatConfig.getDefinition().get(0));
    }



}
