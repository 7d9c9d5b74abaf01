/*
 * Receives files that other apps send or open with this app, and passes them on to the main
 * screen's music, music-list or video flow. onCreateActivity sets up the app system, then waits
 * 800 ms and checks the privacy flag and storage permission. Only when permission is present does
 * it call receive(), which picks receiveBySingle or receiveByMany from the intent action and then
 * closes this screen. Both routes turn each URI into a local path, accept a path by its lowercased
 * extension, and call a share method. Each share method starts IndexActivity and also posts an
 * IndexEvent when IndexActivity.isActivityRunning is set.
 */
package www.imxiaoyu.com.musiceditor.module.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.config.FormatConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.UriToFile;
import www.imxiaoyu.com.musiceditor.core.cache.InstructionsCache;
import www.imxiaoyu.com.musiceditor.core.custom.CustomApplication;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;

public class ShareReceiveActivity extends BaseAppActivity {
    /**
     * 检测音频文件格式
     * @param path
     * @return
     */
    private boolean checkMusicFormat(String path){
        // An empty or null path is rejected before it is lowercased, so a URI that could not
        // become a file is simply reported as unsupported.
        if(TextUtils.isEmpty(path)){
            return false;
        }
        List<String> extList= FormatConfig.getMusicFormatList();
        for(String ext: extList){
            // The match is a suffix test on "." plus the extension, with the path lowercased, so
            // "a.MP3" matches "mp3"; a path with no dot never matches.
            if(path.toLowerCase().endsWith("."+ext)){
                return true;
            }
        }
        return false;
    }
    /**
     * 检测视频频文件格式
     * @param path
     * @return
     */
    private boolean checkVideoFormat(String path){
        if(TextUtils.isEmpty(path)){
            return false;
        }
        // Uses the same suffix rule as the music check, but against the video extension list.
        List<String> extList= FormatConfig.getVideoFormatList();
        for(String ext: extList){
            if(path.toLowerCase().endsWith("."+ext)){
                return true;
            }
        }
        return false;
    }
    /**
     * 接收别的APP分享过来的音频文件
     */
    private void receive(){
        // This only logs whether SystemUtils.context is set; the flow goes on either way.
        if(SystemUtils.context==null){
            ALog.e("系统还没有初始化");
        }else{
            ALog.e("系统初始化了");
        }

        Intent intent=getIntent();
        String action=intent.getAction();
        String type=intent.getType();
        // A missing MIME type closes the screen with a generic toast before the action is looked
        // at.
        if(XyObjUtils.isEmpty(type)){
            ToastUtils.showToast(getActivity(),"未知错误");
            finish();
            return;
        }
        // SEND and VIEW each carry one file but in different places, so the action is passed on to
        // choose the source. Any other action does nothing, and the caller still finishes the
        // activity.
        if(Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)){
            //处理单个文件接收
            receiveBySingle(action,intent);
        }else if(Intent.ACTION_SEND_MULTIPLE.equals(action)){
            //处理多个文件接收
            receiveByMany(intent);
        }
    }

    /**
     * 处理多个文件发过来的场景
     * @param intent
     */
    private void receiveByMany(Intent intent){
        ALog.e("另外一种接收模式");

        ArrayList<Uri> uriList;
        // Any URI that UriToFile cannot resolve is skipped, so pathList can be shorter than the
        // list of received URIs.
        uriList= intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> pathList=new ArrayList<>();
        for(Uri uri:uriList){
            File file = UriToFile.uriToFile(uri, getContext());
            if(file==null){
                continue;
            }
            String path= file.getPath();
            pathList.add(path);
        }
        // Audio types and every type that is not video go through shareMusicList, which filters by
        // extension. Several videos are refused with a toast only.
        if(intent.getType().startsWith("audio/")){
            //处理音频文件
            ALog.e("处理发送来的多个音频");
            shareMusicList(pathList);
        }else if(intent.getType().startsWith("video/")){
            //处理视频文件
            ALog.e("处理发送过来的多个视频");
            ToastUtils.showToast(getContext(),"暂不支持多个视频");
        }else{
            //处理其他文件
            ALog.e("处理发送过来的多个文件");
            shareMusicList(pathList);
        }
    }

    /**
     * 处理单个文件发过来的场景
     * @param action
     * @param intent
     */
    private void receiveBySingle(String action,Intent intent){
        Uri uri=null;
        // SEND carries the file in EXTRA_STREAM and VIEW carries it in the intent data; if neither
        // gives a URI, only a toast is shown.
        if (Intent.ACTION_SEND.equals(action)) {
            uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if(Intent.ACTION_VIEW.equals(action)){
            uri= intent.getData();
        }
        if(uri==null){
            ToastUtils.showToast(getContext(),"文件接收出错，未知错误");
            return;
        }
        File file=UriToFile.uriToFile(uri,getContext());
        // path stays null when the file conversion fails, and both format checks then return
        // false, so the unsupported-format toast is shown.
        String path=null;
        if(file!=null){
            path=file.getPath();
        }
        ALog.e("接收到的路径："+ path);
        String ext= MyFileUtils.getPrefix(path);
        if("audio/".equals(intent.getType()) || intent.getType().startsWith("video/")){
            //发送来场景音频
            ALog.e("处理发送来音频");
            if(checkMusicFormat(path)){
                shareMusic(path);
            }else{
                //视频的方式分享过来的
                ALog.e("处理发送过来的视频");
                if(checkVideoFormat(path)){
                    shareVideo(path);
                }else{
                    ToastUtils.showToast(getContext(),"目前不支持'"+ext+"'格式");
                }
            }
        }else{
            //发送来的其他文件场景
            ALog.e("处理发送过来的其他文件");
            if(checkMusicFormat(path)){
                shareMusic(path);
            }else{
                if(checkVideoFormat(path)){
                    shareVideo(path);
                }else{
                    ToastUtils.showToast(getContext(),"不支持的文件格式："+ext);
                }
            }
        }
    }

    /**
     * 分享一个音乐
     * @param path
     */
    private void shareMusic(String path){
        // IndexActivity is always started; when it is already running, the IndexEvent also hands
        // the path to the live instance.
        IndexActivity.startMusicActivity(getActivity(),path);
        if(IndexActivity.isActivityRunning){
            IndexEvent.shareMusic(path);
        }
    }

    /**
     * 分享多个音乐
     * @param pathList
     */
    private void shareMusicList(List<String> pathList){
        ALog.e("接收到分享打开的音乐：{}",new Gson().toJson(pathList));
        //过滤音频文件
        List<String> newPath=new ArrayList<>();
        for(String path:pathList){
            if(checkMusicFormat(path)){
                newPath.add(path);
            }
        }
        // Inside this branch newPath.size() is always 0, so the toast always reads "共0个文件".
        if(newPath.size()<=0){
            ToastUtils.showToast(getContext(),"共"+newPath.size()+"个文件，无支持的音频文件");
            return;
        }
        if(newPath.size()!=pathList.size()){
            ToastUtils.showToast(getContext(),"共"+pathList.size()+"个文件，支持的音频文件个数为"+newPath.size()+"个");
        }
        IndexActivity.startMusicListActivity(getActivity(),newPath);
        if(IndexActivity.isActivityRunning){
            IndexEvent.shareMusicList(newPath);
        }
    }

    /**
     * 分享一个视频
     * @param path
     */
    private void shareVideo(String path){
        IndexActivity.startVideoActivity(getActivity(),path);
        if(IndexActivity.isActivityRunning){
            IndexEvent.shareVideo(path);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_recevice;
    }

    @Override
    protected void initData() {
    }
    @Override
    protected void initView() {
    }
    @Override
    protected void onCreateActivity() {
        // initSystem runs right away with this activity; the checks below run 800 ms later on the
        // view's queue.
        CustomApplication.initSystem(getActivity());
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When getYinsiStatus returns true nothing is received. The popup asks the user to
                // launch the app first, and its buttons close this screen.
                if(InstructionsCache.getYinsiStatus(getActivity())){
                    showClosingPopup("APP尚未初始化，请先启动APP并授权相关权限后重试。");
                    return;
                }
                // On Android 11 and later, only all-files access counts. Without it, control falls
                // through to the no-permission popup, and no permission prompt is shown here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    //android11及以上
                    ALog.e("AndroidR存储权限，需要特殊处理");
                    if(Environment.isExternalStorageManager()){
                        ALog.e("有存储权限了");
                        receive();
                        // finish() comes right after receive(), because this screen only relays:
                        // the target activity has already been started or a toast shown.
                        finish();
                        return;
                    }
                } else { //android11以下
                    //无特殊处理逻辑
                    permissionCheck(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", granted -> {
                        if(granted){
                            ALog.e("有存储权限了");
                            receive();
                            finish();
                        }else{
                            showNoPermissionPopup();
                        }
                    });
                    return;
                }
                showNoPermissionPopup();
            }
        },800);
    }

    private void showNoPermissionPopup(){
        ALog.e("目前还没有权限");
        showClosingPopup("目前没有文件读写权限，请启动APP并授权文件读写权限后重试。");
    }

    /** Shows the notice; both of its buttons close this screen. */
    private void showClosingPopup(String content){
        ToastPopup toastPopup=new ToastPopup(getActivity());
        toastPopup.setContent(content);
        toastPopup.show();
        toastPopup.setOnClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toastPopup.setOnClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
