/*
 * Screen that plays a chosen audio track backwards, either to save a new file or to preview the
 * result. The track comes in as JSON in the launching Intent or is picked later from a file
 * selector, and it is held in musicEntity. Both the save and play buttons go through save(). The
 * first call works out an output path and then calls save() again with it; the second call runs
 * MusicUpendUtils.upend while a progress popup follows it. When it finishes, the output is either
 * played in a popup or passed to AutoFormatHelper. TaskCache marks the job as running from its
 * start until it finishes, fails, or the back key is pressed.
 */
package www.imxiaoyu.com.musiceditor.module.tool.upend;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicUpendUtils;

import java.io.File;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;

/**
 * 倒放
 */
public class UpendActivity extends BaseAppActivity implements View.OnClickListener{

    /**
     * Null until a track arrives through the Intent or the picker. While it is null, save only
     * shows a toast and the info button does nothing.
     */
    private MusicEntity musicEntity; //音乐
    private TextView tvMusicName; //音乐名称

    /**
     * Created on the first run and reused for every later run, so only one progress popup instance
     * exists per screen.
     */
    private Percent2PopupWindow percentPopupWindow;

    /**
     * 保存
     */
    private void save(boolean isPlay, String outputPath){
        // save runs in two passes. A call with a null outputPath only resolves a path and calls
        // save again with it. A call with a path runs the job. For example, tapping play calls
        // save(true, null), which then calls save(true, "<cache>/<uuid>.wav").
        if(musicEntity == null){
            ToastUtils.showToast(getActivity(), "请先导入音乐");
            return;
        }

        if(!isPlay) {
            if (outputPath == null) {
                AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
                // The name arrives later in the callback. The return below keeps this first pass
                // from starting the job with a null path.
                autoNameHelper.getOrderAutoName(StrUtils.get(R.string.btn_056) + "_", musicEntity.getName(), MyFileUtils.getPrefix(musicEntity.getPath()), new OnStringListener() {
                    @Override
                    public void callback(String str) {
                        save(isPlay, str);
                    }
                });
                return;
            }
        } else {
            if(outputPath == null) {
                // Each preview gets a fresh random file name in the cache directory, so previews
                // never write to the user's chosen file names.
                save(isPlay, MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".wav");
                return;
            }
        }

        UMengUtils.onTask("倒放-开始");
        TaskCache.addTask(getActivity(), "倒放");
        if(percentPopupWindow == null){
            percentPopupWindow = new Percent2PopupWindow(getActivity());
        }
        percentPopupWindow.setToastTxt(StrUtils.get(R.string.toast_044));
        // Resets the bar to 0 of 100 so a reused popup does not show the previous run's progress.
        percentPopupWindow.setPercent(0, 100);
        percentPopupWindow.show();
        // Also passes the track length from the entity. The listener below drives the popup and
        // the task bookkeeping.
        MusicUpendUtils.upend(musicEntity.getPath(), outputPath, musicEntity.getTime(), new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                // A cancel only logs; the popup and the task entry are left as they are.
                ALog.e("任务取消");
            }

            @Override
            public void onError(String str) {
                // A failure closes the popup and clears the task marker without showing a message.
                percentPopupWindow.dismiss();
                UMengUtils.onTask("倒放-失败");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onFinish() {
                percentPopupWindow.dismiss();
                // isPlay is the value captured by the second pass. A preview plays the cache file,
                // while a save passes the new file to AutoFormatHelper with the same path as both
                // input and output.
                if(isPlay){
                    MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                    musicPlayPopupWindow.playByStr(outputPath, null);
                } else {
                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_056) + "_", outputPath, outputPath);
                }
                UMengUtils.onTask("倒放-成功");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void progress(int currentTime, int totalTime) {
                // Raw current and total times are passed through, and the popup turns them into
                // its percentage.
                percentPopupWindow.setPercent(currentTime, totalTime);
            }
        });
    }

    /**
     * The entity travels as JSON under the "music" key, and initData reads the same key back.
     */
    public static final void startThisActivity(Activity activity, MusicEntity musicEntity){
        Intent intent = new Intent(activity, UpendActivity.class);
        String musicJson = new Gson().toJson(musicEntity);
        intent.putExtra("music", musicJson);
        activity.startActivity(intent);
    }

    private void updateName(){
        if(musicEntity != null){
            tvMusicName.setText(musicEntity.getName());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upend;
    }

    @Override
    protected void initData() {
        String musicJson = getIntent().getStringExtra("music");
        // If the extra is missing, Gson returns null for the null string, so the screen opens with
        // no track.
        musicEntity = new Gson().fromJson(musicJson, MusicEntity.class);
    }

    @Override
    protected void initView() {
        tvMusicName = findView(R.id.tv_music_name);
        findView(R.id.lly_select_music, this);
        findView(R.id.tv_save, this);
        findView(R.id.tv_play, this);
        findView(R.id.rly_music_info, this);
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.btn_056));
        setTitleBack();
        setTitleMore();
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 15);
        updateName();
        UMengUtils.onOpenTool("倒放");

        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lly_select_music:
                File5Activity.selectMusic(getActivity(), entitys -> {
                    for (File5Entity entity : entitys) {
                        // Picked files are tried in order. The first one that MediaUtils turns
                        // into a non-empty entity replaces the current track, and the rest are
                        // ignored. If none qualifies, the previous track stays.
                        MusicEntity picked = MediaUtils.initMusic(entity.getPath());
                        if(XyObjUtils.isNotEmpty(picked)) {
                            musicEntity = picked;
                            updateName();
                            break;
                        }
                    }
                });
                break;
            case R.id.tv_save: // 保存
                save(false, null);
                break;
            case R.id.tv_play: // 播放
                save(true, null);
                break;
            case R.id.rly_music_info: //音乐属性
                // The info screen needs a track, so the tap is ignored when none is loaded.
                if(musicEntity == null){
                    return;
                }
                MusicInfo2Activity.startThisActivity(getActivity(), musicEntity);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key clears the running-task marker before normal back handling continues.
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int eventId, Object obj) {
        // Event EVENT_GO_INDEX closes this screen; other ids are ignored.
        if(eventId == BaseEvent.EVENT_GO_INDEX){
            finish();
        }
    }
}
