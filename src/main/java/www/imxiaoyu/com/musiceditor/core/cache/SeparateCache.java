/*
 * Keeps the music-separation task list, per-url "downloaded" flags and a "show the background tip"
 * flag in shared preferences. The list is stored as one Gson JSON string with the newest task
 * first. Each change reads the whole list with getList, edits that copy and writes it all back
 * with setList, so nothing is held in memory between calls. The refund checks combine a task's pay
 * type, the remote task status and the download flags that setUrlDown writes. Reads go through
 * SystemUtils.context, which CustomApplication sets, so it must be set before any call here.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.core.emun.PointTypeEnum;
import www.imxiaoyu.com.musiceditor.core.emun.SeparateTaskStatusEnum;
import www.imxiaoyu.com.musiceditor.core.http.entity.AppSeparateEntity;

/**
 * @title: 音乐分离 缓存管理
 */
public class SeparateCache extends BaseSharedPreferences {

    /** 分离任务列表 */
    private static final String CACHE_SEPARATE_LIST = "CACHE_SEPARATE_LIST";

    /** 标记用于的文件是否下载过 */
    private static final String CACHE_SEPARATE_IS_DOWN = "CACHE_SEPARATE_IS_DOWN";

    /** 是否显示分离后台提示 */
    private static final String CACHE_SEPARATE_SHOW_TOAST = "CACHE_SEPARATE_SHOW_TOAST";

    /**
     * 增加 并保存
     * @param c
     * @param entity
     */
    public static void add(Activity c,MusicEntity entity){
        // The wrapper gets a fresh random uid, which update and remove match on later, and a
        // creation time; its other fields keep their defaults.
        AppSeparateEntity separateEntity=new AppSeparateEntity();
        separateEntity.setUid(UUID.randomUUID().toString());
        separateEntity.setMusicEntity(entity);
        separateEntity.setCreateTime(DateUtil.getTimeForInt());
        add(c,separateEntity);
    }

    /**
     * 增加 并保存
     * @param c
     * @param entity
     */
    public static void add(Activity c, AppSeparateEntity entity){
        // A null entity is dropped and nothing is written.
        if (entity==null){
            return;
        }
        List<AppSeparateEntity> list=getList();
        // Inserting at index 0 keeps the newest task first. Uids are not checked, so adding the
        // same entity twice stores two entries.
        list.add(0,entity);
        setList(c,list);
    }

    /**
     * 替换 并保存
     * @param c
     * @param entity
     */
    public static void update(Activity c,AppSeparateEntity entity){
        if (entity==null){
            return;
        }
        List<AppSeparateEntity> list=getList();
        // Every entry with the same uid is replaced, not just the first. An entity with no match
        // is not added, and the list is written back unchanged.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUid().equals(entity.getUid())){
                list.set(i,entity);
            }
        }
        setList(c,list);
    }

    /**
     * 删除 并保存
     * @param c
     * @param uid
     */
    public static void remove(Activity c, String uid){
        if (uid==null){
            return;
        }
        List<AppSeparateEntity> list=getList();
        // Walking backwards keeps indexes valid after a removal. Going forwards, matches at 1 and
        // 2 would shift the second one to 1 and skip it.
        for (int i = list.size()-1; i >= 0; i--) {
            if (list.get(i).getUid().equals(uid)){
                list.remove(i);
            }
        }
        setList(c,list);
    }

    /**
     * 覆盖保存
     * @param list
     */
    public static void setList(Activity c,List<AppSeparateEntity> list){
        setString(c,CACHE_SEPARATE_LIST,new Gson().toJson(list));
    }

    /**
     * 获取缓存的数据
     * @return
     */
    public static List<AppSeparateEntity> getList(){
        // Gson returns null for the empty default string, so the empty list below covers the case
        // where nothing was ever saved.
        String data = getString(SystemUtils.context,CACHE_SEPARATE_LIST,"");
        Gson gson=new Gson();
        List<AppSeparateEntity> transMusicList = gson.fromJson(data, new TypeToken<List<AppSeparateEntity>>() {}.getType());
        if (transMusicList==null){
            transMusicList=new ArrayList<>();
        }
        return transMusicList;
    }

    /**
     * 查询缓存 是否需要退款
     * @param entity
     * @return true 需要退款(api认为不是退款状态 并且 分离过的链接不是留下链接)
     */
    public static boolean isSeparateRefund(AppSeparateEntity entity){

        if (Objects.isNull(entity)){
            return false;
        }
        // Only tasks paid with points can be refunded; video-point tasks always return false.
        if (entity.getPointType()!= PointTypeEnum.PAY.getType()){
            return false;
        }
        if (Objects.isNull(entity.getWebSeparateEntity())){
            return false;
        }
        // Status is checked before outputs, so a failed or unfinished paid task is refundable even
        // with no output urls.
        if (entity.getWebSeparateEntity().getTaskStatus()!= SeparateTaskStatusEnum.SUCCESS.getType()){
            // 当任务状态不是 完成的时候, 款项就需要退
            return true;
        }

        if (StrUtils.isEmpty(entity.getWebSeparateEntity().getOutputUrl())){
            return false;
        }
        // outputUrl holds a JSON string array. For example, ["a","b"] gives the keys
        // CACHE_SEPARATE_IS_DOWN_a and CACHE_SEPARATE_IS_DOWN_b below; only the first two entries
        // are checked.
        String[] out = new Gson().fromJson(entity.getWebSeparateEntity().getOutputUrl(), String[].class);
        if (out==null||out.length<2){
            return false;
        }

        String guitar=StrUtils.format("{}_{}",CACHE_SEPARATE_IS_DOWN,out[0]);
        String vocal=StrUtils.format("{}_{}",CACHE_SEPARATE_IS_DOWN,out[1]);

        // If either output was downloaded, the refund is off. Only a successful task with neither
        // output downloaded returns true.
        if (getBoolean(SystemUtils.context,guitar,false)){
            return false;
        }
        if (getBoolean(SystemUtils.context,vocal,false)){
            return false;
        }
        return true;
    }

    /**
     * 查询缓存 是否需要退款
     * @param url
     * @return true 需要退款(api认为不是退款状态 并且 分离过的链接不是留下链接)
     */
    public static boolean isUrlSeparateRefund(String url){
        if (StrUtils.isEmpty(url)){
            return false;
        }
        // The "http" prefix also lets https urls through.
        if (!url.startsWith("http")){
            // 非网络地址不处理
            return false;
        }
        // The list is stored newest first, so this walk from the end reaches the oldest task
        // first, and the first task whose first two outputs contain the url wins.
        AppSeparateEntity e=null;
        List<AppSeparateEntity> list=getList();
        // 从列表末尾开始查找
        for (int i = list.size()-1; i >= 0; i--) {
            AppSeparateEntity a=list.get(i);
            if (Objects.isNull(a.getWebSeparateEntity())){
                continue;
            }
            if (StrUtils.isEmpty(a.getWebSeparateEntity().getOutputUrl())){
                continue;
            }
            String[] out = new Gson().fromJson(a.getWebSeparateEntity().getOutputUrl(), String[].class);
            if (out==null||out.length<2){
                continue;
            }
            if (Objects.equals(url,out[0])||Objects.equals(url,out[1])){
                e=a;
                break;
            }
        }
        if (Objects.isNull(e)){
            return false;
        }
        // The matched task goes through the same status and download checks as a direct call.
        return isSeparateRefund(e);
    }

    /**
     * 标记用于的文件已下载过
     */
    public static void setUrlDown(String url){
        // The key is built the same way as in isSeparateRefund, so marking a url here makes its
        // task no longer refundable.
        String key=StrUtils.format("{}_{}",CACHE_SEPARATE_IS_DOWN,url);
        setBoolean(SystemUtils.context,key,true);
    }

    /**
     * 查询用于的文件是否下载过
     * @return
     */
    public static boolean isUrlDown(String url){
        String key=StrUtils.format("{}_{}",CACHE_SEPARATE_IS_DOWN,url);
        return getBoolean(SystemUtils.context,key,false);
    }

    /**
     * 以后不在提示
     */
    public static void closeShowToast(){
        // Stored as false, while the default read in isShowToast is true, so the tip shows until
        // this is called once.
        setBoolean(SystemUtils.context,CACHE_SEPARATE_SHOW_TOAST,false);
    }

    /**
     * @return 是否展示提示
     */
    public static boolean isShowToast(){
        return getBoolean(SystemUtils.context,CACHE_SEPARATE_SHOW_TOAST,true);
    }
}
