/*
 * Main screen that holds the tab pages through IndexSwitchView and receives media shared from
 * elsewhere. The static launchers put a music path, a video path or a Gson JSON array of paths
 * into the intent. onCreateActivity reads them after a short delay and opens a menu or a batch
 * window. Other screens reach a running instance through the IndexEvent codes handled in
 * onMainEvent. Every onStart queues delayed checks for a recorded task notice, a rating prompt,
 * storage permission with a media refresh and sniff import, and re-login. Leaving through finish
 * deletes the cache folder and resets several editing caches.
 */
package www.imxiaoyu.com.musiceditor.module.index;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.base.popup.ToastStatusPopupWindow;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StoragePermissionUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.LanguageUtils;
import www.imxiaoyu.com.musiceditor.common.util.MediaFormatUtils;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.ComposeCache;
import www.imxiaoyu.com.musiceditor.core.cache.CutCache;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.cache.InstructionsCache;
import www.imxiaoyu.com.musiceditor.core.cache.LikeCache;
import www.imxiaoyu.com.musiceditor.core.cache.MixCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.TransCache;
import www.imxiaoyu.com.musiceditor.core.cache.sniff.SniffCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.emun.MusicSelectTypeEnum;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.http.PointHttp;
import www.imxiaoyu.com.musiceditor.core.http.UserHttp;
import www.imxiaoyu.com.musiceditor.module.file.file4.emun.FileTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.LikePopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MediaBatchManagementPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenu3PopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.view.IndexSwitchView;
import www.imxiaoyu.com.musiceditor.module.member.MemberActivity;

public class IndexActivity extends BaseAppActivity {

    /** MUSIC页面标记 */
    public static final int PAGE_MUSIC = 0;
    /** TOOL页面标记 */
    public static final int PAGE_TOOL = 1;
    /** SETTING页面标记 */
    public static final int PAGE_SETTING = 2;

    /** 达到此次数后弹出评价窗口 */
    private static final int LIKE_MAX_INDEX = 20;

    /**
     * Set true in onCreateActivity and false in onDestroy; being static, it can be read without
     * holding an instance.
     */
    public static boolean isActivityRunning = false;

    /**
     * 启动示例
     * @param activity
     */
    public static void startActivity(Activity activity){
        Intent intent = new Intent(activity,IndexActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The extra keys "music", "video" and "music_list" must match those read in onCreateActivity.
     */
    public static void startMusicActivity(Activity activity,String musicPath){
        Intent intent = new Intent(activity,IndexActivity.class);
        intent.putExtra("music",musicPath);
        activity.startActivity(intent);
    }

    public static void startVideoActivity(Activity activity,String musicPath){
        Intent intent = new Intent(activity,IndexActivity.class);
        intent.putExtra("video",musicPath);
        activity.startActivity(intent);
    }

    /**
     * The list travels as a JSON string and is parsed back as a String array in onCreateActivity.
     */
    public static void startMusicListActivity(Activity activity, List<String> musicPaths){
        Intent intent = new Intent(activity,IndexActivity.class);
        Gson gson = new Gson();
        String listJson = gson.toJson(musicPaths);
        intent.putExtra("music_list",listJson);
        activity.startActivity(intent);
    }

    /**
     * Created in initView; onMainEvent, refreshList and onStart all reach the music page through
     * its musicView.
     */
    public IndexSwitchView switchView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_index;
    }

    @Override
    protected void initView() {
        switchView = new IndexSwitchView(getActivity(),getView());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreateActivity() {
        isActivityRunning = true;
        new UserHttp().checkTime();
        new PointHttp().getUserPoint();
        // Posted to the root view with a 100 ms delay. The three extras are checked independently,
        // so an intent that carries more than one of them opens more than one window.
        getView().postDelayed(() -> {
            String musicPath = getIntent().getStringExtra("music");
            String musicListPath = getIntent().getStringExtra("music_list");
            String videoPath = getIntent().getStringExtra("video");
            if(StrUtils.isNotEmpty(musicPath)){
                shareMusic(musicPath);
            }
            if(StrUtils.isNotEmpty(videoPath)){
                shareVideo(videoPath);
            }
            if(StrUtils.isNotEmpty(musicListPath)){
                Gson g = new Gson();
                // Gson gives null for the JSON text null, hence the check; an empty array opens
                // nothing.
                String[] array = g.fromJson(musicListPath,String[].class);
                if(array != null){
                    List<String> list = Arrays.asList(array);
                    if(list.size() > 0){
                        shareMusic(list);
                    }
                }
            }
        },100);
    }

    /**
     * 检测上一次处理任务的时候有没有发生闪退
     */
    private void checkTransError() {
        // The notice only appears while status test 0 is set. On dismiss that flag is stored as
        // the inverse of the popup's status, so a checked status turns later notices off.
        if(!InstructionsCache.getStatusTest(getActivity(),0)){
            return;
        }
        // Only in a Chinese locale is the recorded task shown and then removed, so it is reported
        // once; in other locales the task stays recorded.
        if(LanguageUtils.isZh()){
            if(TaskCache.isTask(getContext())){
                String msg = "检测到您上一次处理“"+ TaskCache.getTask(getContext()) + "”任务的时候发生了闪退现象，您可以尝试转换一下格式再重新剪辑您的音乐，如果还是不行，可以您可以点击设置->常见问题，也可以加入我们的官方群，寻求解决方案。";
                ToastStatusPopupWindow w = new ToastStatusPopupWindow(getActivity());
                w.setContent(msg);
                w.setOnDismissListener(() -> {
                    InstructionsCache.setStatusTest(getActivity(),0,!w.getStatus());
                });
                w.showForAlpha();
                TaskCache.removeTask(getContext());
            }
        }

    }


    /**
     * 再按一次退出程序的标记
     */
    private long backTime = 0;
    private static final int BACK_MAX_UP_TIME = 1500;
    /**
     * The first back press, or one more than 1500 ms after the last, only records the time and
     * shows a toast; a press within 1500 ms stops playback and finishes. Example: presses at 0 and
     * 1200 ms exit, while presses at 0 and 2000 ms only re-arm.
     */
    private  void exit() {
        if (DateUtil.getTimeForLong() - backTime > BACK_MAX_UP_TIME){
            backTime = DateUtil.getTimeForLong();
            ToastUtils.showToast(SystemUtils.context, R.string.common_toast_005);
        }else{
            MusicPlayHelper.stop();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is skipped for the back key, so the activity closes only through exit().
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Codes match the senders in IndexEvent. EVENT_GOTO_MUSIC_LIST expects an Integer tab index in
     * data, EVENT_GOTO_SHARE_MUSIC and EVENT_GOTO_SHARE_VIDEO a String path,
     * EVENT_GOTO_SHARE_MUSIC_LIST a List of paths.
     */
    @Override
    public void onMainEvent(int what, Object data) {
        if(what == BaseEvent.EVENT_GOTO_MUSIC_LIST){
            switchView.switchPage(PAGE_MUSIC);
            // data is unboxed as an Integer tab index; a null or non-Integer payload throws here.
            switchView.musicView.doSwitch((int) data);
        }
        if(what == BaseEvent.EVENT_UPDATE_INDEX_HISTORY_LIST){
            switchView.musicView.doSwitch(0);
            switchView.musicView.initViewPager();
            switchView.musicView.initMusicView();
        }
        if(what == BaseEvent.EVENT_GOTO_SHARE_MUSIC){
            shareMusic((String) data);
        }
        if(what == BaseEvent.EVENT_GOTO_SHARE_MUSIC_LIST){
            // Unchecked cast; IndexEvent.shareMusicList sends a List of String paths.
            shareMusic((List<String>) data);
        }
        if(what == BaseEvent.EVENT_GOTO_SHARE_VIDEO){
            shareVideo((String) data);
        }
    }

    /**
     * 刷新音乐列表
     */
    public void refreshList(){
        // PAGE_MUSIC (0) is used here as the tab index, the same value the
        // EVENT_UPDATE_INDEX_HISTORY_LIST event uses.
        switchView.musicView.doSwitch(PAGE_MUSIC);
        switchView.musicView.initViewPager();
        switchView.musicView.initMusicView();
    }

    /**
     * 处理分享的音乐
     * @param musicOriginPath
     */
    public void shareMusic(String musicOriginPath){
        MusicMenu3PopupWindow window = new MusicMenu3PopupWindow(getActivity());
        window.showMusic(MediaUtils.initMusic(musicOriginPath));
    }


    /**
     * 处理分享的视频
     * @param videoOriginPath
     */
    public void shareVideo(String videoOriginPath){
        VideoMenuPopupWindow m = new VideoMenuPopupWindow(getActivity());
        m.showVideo(MediaUtils.initVideo(videoOriginPath));
        // Rename and delete on a shared video only show a message, because the file belongs to the
        // app that shared it.
        m.setOnRenameListener(s -> {
            ToastUtils.showToast(getContext(),"重命名失败，此为第三方APP分享过来的文件，无重命名权限，请到原APP手动重命名");
        });
        m.setOnDeleteListener(view ->{
            ToastUtils.showToast(getContext(),"删除失败，此为第三方APP分享过来的文件，无删除权限，请到原APP手动删除");
        });
    }

    /**
     * 多选列表
     * @param data
     */
    public void shareMusic(List<String> data){
        // Only entries classed as music or video are kept, and others are dropped without notice;
        // the window shows from index 0 and closes itself on its callback.
        List<File5Entity> categories = new ArrayList<>();
        for(String musicOriginPath : data){
            File5Entity category = File5Entity.initByFile(musicOriginPath);
            if(Objects.equals(category.getFileType(), FileTypeEnum.MUSIC.getType()) || Objects.equals(category.getFileType(), FileTypeEnum.VIDEO.getType())){
                categories.add(category);
            }
        }

        MediaBatchManagementPopupWindow w = new MediaBatchManagementPopupWindow(getActivity(), MusicSelectTypeEnum.NORMAL);
        w.setOnCallbackListener(datas -> w.dismiss());
        w.show(categories,0);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The checks are staggered at 100, 200, 300 and 400 ms and repeat on every start, not only
        // the first.
        getView().postDelayed(() -> {
            checkTransError();
        },100);
        FileStatusCache.setStatus(getActivity(),null);

        ALog.e("触发IndexActivity的onStart方法");
        getView().postDelayed(() -> {
            // No rating prompt when AdUtils.isHuawei() is true. Otherwise it opens once the
            // counter reaches 20 and ads are enabled, and the counter goes back to 0. Example: a
            // count of 19 shows nothing, while 20 shows the popup and stores 0.
            if(AdUtils.isHuawei()){
                return;
            }
            ALog.e("次数：" + LikeCache.getNum());
            if(LikeCache.getNum() >= LIKE_MAX_INDEX && AdUtils.getAdState()){
                LikePopupWindow w = new LikePopupWindow(getActivity());
                w.showForAlpha();
                LikeCache.setNum(0);
            }
        },200);

        getView().postDelayed(() -> {
            // musicView may not exist yet, so it is checked before the list is reloaded.
            if(XyObjUtils.isNotEmpty(switchView.musicView)){
                switchView.musicView.initMusicView();
            }
            StoragePermissionUtils.checkStoragePermission(this, hasPermission -> {
                if (!hasPermission) {
                    return;
                }
                //更新媒体库的音乐视频列表
                ALog.e("更新媒体库的全部音乐列表");
                MediaListObserver.updateAllList();
                //处理嗅探大师的音乐
                ALog.e("有权限了，迁移一下嗅探大师的相关音乐");
                // Any exception from the import is caught and only logged, so it cannot break
                // onStart.
                try{
                    moveSniffMusic();
                }catch (Exception e){
                    ALog.e("嗅探下载的音乐识别失败");
                }
            });
        },300);

        //提示重新登录账号
        getView().postDelayed(() -> {
            if(UserCache.isOldUser()){
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent("登陆失效","请重新登陆");
                toastPopup.setOnClickRightListener("登陆", view -> {
                    MemberActivity.startThisActivity(getActivity());
                });
                toastPopup.show();
            }
        },400);

    }

    /**
     * 移动嗅探的音乐
     */
    private void moveSniffMusic(){
        // listFiles gives null when the folder is missing or cannot be read; then there is nothing
        // to offer.
        File[] files = new File(MyPathConfig.getSniffDownPath()).listFiles();
        if(files == null){
            return;
        }
        List<File> list = new ArrayList<>();
        // Candidates are audio files in the sniff download folder that SniffCache has not yet
        // marked as moved; marking them on skip or import stops them from being offered again.
        for(File file : files){
            //音频格式
            if(!MediaFormatUtils.checkMusicFormat(file.getPath())){
                continue;
            }
            //未迁移
            if(SniffCache.isMove(file.getName())){
                continue;
            }
            list.add(file);
        }
        // With no candidates, no prompt is shown.
        if(list.size() <= 0){
            return;
        }
        ToastPopup toastPopup = new ToastPopup(getActivity());
        toastPopup.setContent(StrUtils.format("检测到嗅探大师有{}个音乐未导入到“其他”列表中，是否将这些音乐导入到“其他”列表中？",list.size()));
        toastPopup.setOnClickLeftListener("跳过", view -> {
            for(File file : list){
                SniffCache.setMove(file.getName());
            }
        });
        toastPopup.setOnClickRightListener("导入", view -> {
            List<File5Entity> outputs = new ArrayList<>();
            for(File file : list){
                // Files are copied, not moved, under an automatically chosen name in the "other"
                // folder. Afterwards the lists they join are read again and the music list is
                // opened at tab 5.
                String newPath = new AutoNameHelper(getActivity()).getAutoNameNotFormat(MyPathConfig.getOtherPath(), file.getName());
                MyFileUtils.copyFile(file.getPath(),newPath);
                SniffCache.setMove(file.getName());
                outputs.add(File5Entity.initByFile(newPath));
            }
            MediaListObserver.updateMusic(outputs.toArray(new File5Entity[0]));
            ToastUtils.showToast(getActivity(),StrUtils.format("导入成功，共{}个文件",list.size()));
            IndexEvent.toMusicList(5);
        });

        toastPopup.showForAlpha();
    }

    @Override
    public void onDestroy() {
        isActivityRunning = false;
        // The cache folder is deleted here as well as in finish, so it is gone however the
        // activity ends.
        MyFileUtils.deleteDir(MyPathConfig.getCachePath());
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Clears the compose, mix, cut and convert caches to null and sets the cut start and stop
        // times to 0, so no pending edit carries over to the next launch.
        MyFileUtils.deleteDir(MyPathConfig.getCachePath());
        ComposeCache.setCompose(getActivity(),null);
        MixCache.setMix(getActivity(),null);
        MixCache.setMixTime(getActivity(),null);
        CutCache.setCutMusic(getActivity(),null);
        CutCache.setCutStartTime(getActivity(),0);
        CutCache.setCutStopTime(getActivity(),0);
        TransCache.setTransState(getActivity(),null);
        TransCache.setTransMusic(getActivity(),null);
        super.finish();
    }
}
