/*
 * Stores the video album screen's choices through the inherited preference helpers: the time and
 * crop modes as Gson JSON of VideoAlbumActivity enums, a list of image paths, a background
 * MusicEntity, and rate and time strings. Every method is static and uses SystemUtils.context, so
 * callers need no Activity. getMusic is the one getter with no fallback value of its own.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.module.tool.video.VideoAlbumActivity;

public class VideAlbumCache extends BaseSharedPreferences {

    /** 视频相册 时间模式 */
    private static final String CACHE_VIDEO_ALBUM_TIME_MODEL = "CACHE_VIDEO_ALBUM_TIME_MODEL";

    /** 视频相册 裁剪模式 */
    private static final String CACHE_VIDEO_ALBUM_CROP_MODEL = "CACHE_VIDEO_ALBUM_CROP_MODEL";

    /** 图片一张或多张 */
    private static final String CACHE_V_A_IMG = "CACHE_V_A_IMG";

    /** 配乐 */
    private static final String CACHE_V_A_MUSIC = "CACHE_V_A_MUSIC";

    /** 清晰度 */
    private static final String CACHE_V_A_RATE = "CACHE_V_A_RATE";

    /** 时间 */
    private static final String CACHE_V_A_TIME = "CACHE_V_A_TIME";

    /**
     * 保存 时间模式
     * @param timeModel
     */
    public static void setTimeModel(VideoAlbumActivity.TimeModel timeModel){
        setString(SystemUtils.context,CACHE_VIDEO_ALBUM_TIME_MODEL,new Gson().toJson(timeModel));
    }

    /**
     * 获取 时间模式
     * @return
     */
    public static VideoAlbumActivity.TimeModel getTimeModel(){
        // Gson writes an enum as its quoted constant name; with nothing stored the null default
        // makes fromJson return null, and a result that XyObjUtils.isEmpty reports as empty is
        // replaced by IMAGE.
        VideoAlbumActivity.TimeModel timeModel = new Gson().fromJson(getString(SystemUtils.context, CACHE_VIDEO_ALBUM_TIME_MODEL, null), VideoAlbumActivity.TimeModel.class);
        if (XyObjUtils.isEmpty(timeModel)){
            timeModel=VideoAlbumActivity.TimeModel.IMAGE;
        }
        return timeModel;
    }

    /**
     * 保存 裁剪模式
     * @param cropModel
     */
    public static void setCropModel(VideoAlbumActivity.CropModel cropModel){
        setString(SystemUtils.context,CACHE_VIDEO_ALBUM_CROP_MODEL,new Gson().toJson(cropModel));
    }

    /**
     * 获取 裁剪模式
     * @return
     */
    public static VideoAlbumActivity.CropModel getCropModel(){
        // Same scheme as getTimeModel, falling back to CENTER when nothing usable is stored.
        VideoAlbumActivity.CropModel cropModel = new Gson().fromJson(getString(SystemUtils.context, CACHE_VIDEO_ALBUM_CROP_MODEL, null), VideoAlbumActivity.CropModel.class);
        if (XyObjUtils.isEmpty(cropModel)){
            cropModel=VideoAlbumActivity.CropModel.CENTER;
        }
        return cropModel;
    }

    public static void setImg(List<String> img){
        setString(SystemUtils.context,CACHE_V_A_IMG,new Gson().toJson(img));
    }

    public static List<String> getImg(){
        // The TypeToken lets Gson rebuild a List<String>; the null it returns for the empty
        // default becomes a new empty list below.
        List<String> img = new Gson().fromJson(getString(SystemUtils.context, CACHE_V_A_IMG, ""),
                new TypeToken<List<String>>() {
                }.getType());
        if (img==null){
            img = new ArrayList<>();
        }
        return img;
    }


    public static void setMusic(MusicEntity music){
        setString(SystemUtils.context,CACHE_V_A_MUSIC,new Gson().toJson(music));
    }

    public static MusicEntity getMusic(){
        // No fallback here: this returns null until setMusic has stored an entity, so callers must
        // check it.
        MusicEntity musicEntity = new Gson().fromJson(getString(SystemUtils.context, CACHE_V_A_MUSIC, ""), MusicEntity.class);
        return musicEntity;
    }


    public static void setRate(String rate){
        setString(SystemUtils.context,CACHE_V_A_RATE,rate);
    }

    public static String getRate(){
       // Defaults to the literal 800x600 when unset.
       return getString(SystemUtils.context, CACHE_V_A_RATE, "800x600");
    }

    public static void setTime(String time){
        setString(SystemUtils.context,CACHE_V_A_TIME,time);
    }

    public static String getTime(){
        // Defaults to the literal 5秒 when unset.
        return getString(SystemUtils.context, CACHE_V_A_TIME, "5秒");
    }
}
