/*
 * Screen that reverses a chosen video. The user picks whether to reverse or keep the picture,
 * whether to keep, reverse or mute the sound, and an output definition. The selected video is held
 * in the videoEntity field, which setVideoEntity fills from either the launching intent or the
 * file picker. The check boxes behave as two radio groups through onClick, and the definition
 * label serves as the stored choice that save parses later. Saving runs VideoUpendUtils.upend
 * while a Percent2PopupWindow shows progress, and TaskCache records the running task.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoUpendUtils;

import java.io.File;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.TransVideoCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.convert.popup.SelectStringPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

public class UpendVideoActivity extends BaseAppActivity implements View.OnClickListener {

    private ImageView ivImg;
    private TextView tvDefinition;
    private CheckBox cbVideoUpend;
    private CheckBox cbVideoNormal;
    private CheckBox cbMusicNormal;
    private CheckBox cbMusicUpend;
    private CheckBox cbMusicMute;
    private SelectStringPopupWindow selectStringPopupWindow;
    private Percent2PopupWindow percentPopupWindow;
    /**
     * The currently selected video, null until setVideoEntity receives one. save is only reached
     * through inputPath, which rejects a null value with a toast.
     */
    private VideoEntity videoEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upend_video;
    }

    @Override
    protected void initData() {

    }

    /**
     * 输入名称
     */
    private void inputPath(){
        if(videoEntity == null){
            ToastUtils.showToast(getContext(), StrUtils.get(R.string.toast_189));
            return;
        }
        AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
        // The output name is built from the btn_049 label, an underscore and the video name; save
        // runs only when the helper calls back with a path.
        autoNameHelper.getAutoVideoName(StrUtils.get(R.string.btn_049)+"_",videoEntity.getName(),
                new OnStringListener() {
            @Override
            public void callback(String path) {
                save(path);
            }
        });
    }

    @Override
    protected void initView() {
        findView(R.id.lly_select_music, this);
        tvDefinition = findView(R.id.tv_definition);
        cbVideoUpend = findView(R.id.cb_video_upend, this);
        cbVideoNormal = findView(R.id.cb_video_normal, this);
        cbMusicNormal = findView(R.id.cb_music_normal, this);
        cbMusicUpend = findView(R.id.cb_music_upend, this);
        cbMusicMute = findView(R.id.cb_music_mute, this);
        ivImg = findView(R.id.iv_img, this);
        findView(R.id.lly_definition, this);
        findView(R.id.tv_save, this);
    }

    /**
     * 保存
     */
    private void save(String path){
        // The label holds either a number the user typed or one of the preset names from
        // FormatConfig.getDefinition(), and both are turned into an integer here.
        String definitionStr = tvDefinition.getText().toString();
        Integer definition = null;
        try {
            // A digits-only label is used as is, so "20" gives 20.
            if(definitionStr.matches("\\d+")){
                definition = Integer.parseInt(definitionStr);
            }
            else {
                List<String> definitions = FormatConfig.getDefinition();
                for (int i=0;i<definitions.size();i++) {
                    if(definitionStr.equals(definitions.get(i))){
                        // A preset name maps from its list index i to i*4+1, so index 0 gives 1
                        // and index 2 gives 9. The loop does not stop at the first match, so if
                        // names repeat, the last matching index wins.
                        definition = (i * 4) + 1;
                    }
                }
            }
        }catch (Exception e){
            // A digit string too large for an int throws and leaves definition null; a label
            // matching no preset also leaves it null.
            e.printStackTrace();
        }
        // Reuses the popup created in onCreateActivity and only builds a new one if it is missing.
        if(percentPopupWindow == null){
            percentPopupWindow = new Percent2PopupWindow(getActivity());
        }
        percentPopupWindow.setPercent(0, 100);
        percentPopupWindow.show();

        UMengUtils.onTask("视频倒放-开始");
        TaskCache.addTask(getActivity(), "视频倒放");
        // Picture reversal comes from cbVideoUpend. The sound choice is passed as the mute and
        // reverse flags, so the normal-sound box is expressed by both being false.
        VideoUpendUtils.upend(videoEntity.getPath(), path, videoEntity.getDuration(),
                cbVideoUpend.isChecked(), cbMusicMute.isChecked(), cbMusicUpend.isChecked(),
                definition, new OnFFmpegRunListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String msg) {
                        // On error the popup closes and the task entry is removed. onFinish does
                        // not touch TaskCache; onKeyDown clears it when back is pressed.
                        percentPopupWindow.dismiss();
                        UMengUtils.onTask("视频倒放-失败");
                        TaskCache.removeTask(getActivity());
                    }

                    @Override
                    public void onFinish() {
                        percentPopupWindow.dismiss();
                        AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                        // Hands the finished file to AutoFormatHelper under the reverse-video
                        // label.
                        autoFormatHelper.show("视频倒放", path);
                    }

                    @Override
                    public void progress(int nowTime, int allTime) {
                        // Current and total time from the ffmpeg run are passed straight to the
                        // popup.
                        percentPopupWindow.setPercent(nowTime, allTime);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_img:
                if(videoEntity == null){
                    return;
                }
                VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                videoPlayPopupWindow.playVideo(videoEntity.getPath());
                break;
            case R.id.lly_select_music:
                // Each readable picked file is applied in turn, so with several picks the last
                // readable one stays selected; unreadable files are skipped.
                File5Activity.selectVideo(getActivity(), entitys -> {
                    for (File5Entity entity:entitys) {
                        VideoEntity videoEntity = MediaUtils.initVideo(entity.getPath());
                        if(XyObjUtils.isNotEmpty(videoEntity)){
                            setVideoEntity(videoEntity);
                        }
                    }
                });
                break;
            case R.id.cb_video_upend:
                // The two picture boxes and the three sound boxes act as radio groups: tapping one
                // checks it and clears its siblings, and tapping a box that is already checked
                // keeps it checked.
                cbVideoUpend.setChecked(true);
                cbVideoNormal.setChecked(false);
                break;
            case R.id.cb_video_normal:
                cbVideoUpend.setChecked(false);
                cbVideoNormal.setChecked(true);
                break;
            case R.id.cb_music_normal:
                cbMusicNormal.setChecked(true);
                cbMusicUpend.setChecked(false);
                cbMusicMute.setChecked(false);
                break;
            case R.id.cb_music_upend:
                cbMusicNormal.setChecked(false);
                cbMusicUpend.setChecked(true);
                cbMusicMute.setChecked(false);
                break;
            case R.id.cb_music_mute:
                cbMusicNormal.setChecked(false);
                cbMusicUpend.setChecked(false);
                cbMusicMute.setChecked(true);
                break;
            case R.id.lly_definition:
                selectStringPopupWindow.showFormatList(StrUtils.get(R.string.toast_188), FormatConfig.getDefinition(),
                        new OnStringListener() {
                    @Override
                    public void callback(String definition) {
                        try {
                            // Typed numbers must lie in 1 to 35. For example, 40 is rejected with
                            // a toast and nothing is stored, while preset names skip this check.
                            if(definition.matches("\\d+")){
                                int def = Integer.parseInt(definition);

                                if(def< 1 || def>35){
                                    ToastUtils.showToast(getActivity(), "清晰度的范围为1-35，请输入正确的清晰度");
                                    return;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        tvDefinition.setText(definition);
                        // The choice goes both to the label, which save reads, and to
                        // TransVideoCache.
                        TransVideoCache.setDefinition(getActivity(), definition);
                    }
                });
                break;
            case R.id.tv_save:
                inputPath();
                break;
            default:
                break;
        }
    }

    public static void startThisActivity(Activity activity, String videoPath){
        Intent intent = new Intent(activity, UpendVideoActivity.class);
        // The path travels as the "videoPath" extra and is read back in onCreateActivity.
        intent.putExtra("videoPath", videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.btn_049));
        setTitleBack();
        setTitleMore();
        // Both popups are created up front; the definition click uses selectStringPopupWindow
        // without a null check.
        selectStringPopupWindow = new SelectStringPopupWindow(getActivity());
        percentPopupWindow = new Percent2PopupWindow(getActivity());


        // Loading is posted to the root view so it runs after the current setup returns. A missing
        // or empty extra leaves no video selected, and setVideoEntity ignores a null result from
        // MediaUtils.
        getView().post(() -> {
            String videoPath = getIntent().getStringExtra("videoPath");
            if(TextUtils.isEmpty(videoPath)){
                return;
            }
            VideoEntity videoEntity = MediaUtils.initVideo(videoPath);
            setVideoEntity(videoEntity);
        });
        RelativeLayout xmAd = findView(R.id.rly_xm_ad);
        ImageView ivAdClose = findView(R.id.iv_ad_close);
        AdUtils.showBannerAd(getActivity(), xmAd, ivAdClose, 19);

        UMengUtils.onOpenTool("视频倒放");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Clears the running task entry whenever back is pressed, whether or not a reversal
            // was started.
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int flag, Object obj) {
        if(flag == BaseEvent.EVENT_GO_INDEX){
            finish();
        }
    }

    public void setVideoEntity(VideoEntity videoEntity) {
        if(videoEntity ==null){
            return;
        }
        this.videoEntity = videoEntity;
        // Shows a thumbnail of the local video file in ivImg through Glide, replacing the previous
        // selection.
        Glide.with(getActivity()).load(Uri.fromFile(new File(videoEntity.getPath()))).into(ivImg);

    }
}
