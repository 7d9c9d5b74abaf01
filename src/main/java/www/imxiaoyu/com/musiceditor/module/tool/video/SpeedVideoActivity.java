/*
 * Turns a chosen video into a faster or slower copy through an FFmpeg helper, showing progress in
 * a popup. A video comes from the launch Intent's videoPath or from the file picker, and
 * setVideoEntity keeps it and shows a preview. The speed SeekBar maps each step to 0.05x starting
 * at 0.50x, and updateSpeed keeps the label in step. The save button runs inputPath, which gets an
 * output path from AutoNameHelper and passes it to save. save reads the speed and definition
 * label, registers a TaskCache entry and starts VideoSpeedUtils.speed, whose callbacks close the
 * popup and clear the entry on finish or error.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoSpeedUtils;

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
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.convert.popup.SelectStringPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

public class SpeedVideoActivity extends BaseAppActivity implements View.OnClickListener {

    // 选择的视频文件
    private VideoEntity videoEntity;

    /**
     * Progress popup for the running job; it is created in onCreateActivity and reused by every
     * save.
     */
    private Percent2PopupWindow percentPopupWindow;
    private SelectStringPopupWindow selectStringPopupWindow;

    private ImageView ivImg;
    private TextView tv_speed;
    private SeekBar sb_speed;
    private TextView tvDefinition;

    /**
     * 文件名输入
     */
    private void inputPath() {
        // Saving needs a chosen video; without one, only a toast is shown.
        if (videoEntity == null) {
            ToastUtils.showToast(getContext(), StrUtils.get(R.string.toast_189));
            return;
        }
        AutoNameHelper helper = new AutoNameHelper(getActivity());
        // AutoNameHelper builds an output path from the prefix and the source video's name and
        // hands it to save.
        helper.getAutoVideoName(StrUtils.get(R.string.btn_124) + "_", videoEntity.getName(), new OnStringListener() {
            @Override
            public void callback(String path) {
                save(path);
            }
        });
    }

    private void save(final String output) {
        UMengUtils.onTask("视频加减速-开始");
        TaskCache.addTask(getActivity(), "视频加减速");
        // Same mapping as updateSpeed: each SeekBar step adds 5, so progress 0 gives 50 (0.50x)
        // and progress 20 gives 150 (1.50x).
        int speed = sb_speed.getProgress() * 5 + 50;
        // The picture's time stamp factor is the inverse of the sound's speed, so both last as
        // long: speed 150 gives 67 and speed 70 gives 143.
        int speedVideo = Math.round(10000f / speed);
        // 设置视频清晰度数值
        List<String> definitionList = FormatConfig.getDefinition();
        // Quality value from the definition label's position in FormatConfig's list: index 0 gives
        // 1 and index 2 gives 9. Text matching no entry keeps 1, and if entries repeat, the last
        // match wins.
        int crf = 1;
        for (int i = 0; i < definitionList.size(); i++) {
            if (tvDefinition.getText().toString().equals(definitionList.get(i))) {
                crf = i * 4 + 1;
            }
        }
        // Guards against a missing popup; it normally exists from onCreateActivity.
        if (percentPopupWindow == null) {
            percentPopupWindow = new Percent2PopupWindow(getActivity());
        }
        percentPopupWindow.setPercent(0, 100);
        percentPopupWindow.show();
        VideoSpeedUtils.speed(videoEntity.getPath(), output, videoEntity.getDuration(), speed, speedVideo, crf, new OnFFmpegRunListener() {
            @Override
            public void onFinish() {
                // On success the task entry is cleared and the output path is handed to
                // AutoFormatHelper.
                percentPopupWindow.dismiss();
                TaskCache.removeTask(getActivity());
                AutoFormatHelper formatHelper = new AutoFormatHelper(getActivity());
                formatHelper.show("视频加减速", output);
            }

            @Override
            public void progress(int value, int maxValue) {
                percentPopupWindow.setPercent(value, maxValue);
            }

            @Override
            public void onError(String msg) {
                // Errors close the popup and clear the task entry but show no message here.
                percentPopupWindow.dismiss();
                UMengUtils.onTask("视频加减速-失败");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
            }

        });
    }

    /**
     * 启动Activity
     *
     * @param activity  必选
     * @param videoPath 可选，启动后直接选择指定视频
     */
    public static void startThisActivity(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, SpeedVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speed_video;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Views passed with this have their clicks routed to onClick, which switches on these ids.
        findView(R.id.lly_select_music, this);
        findView(R.id.rly_speed_minus, this);
        findView(R.id.rly_speed_plus, this);
        findView(R.id.lly_definition, this);
        tvDefinition = findView(R.id.tv_definition);
        ivImg = findView(R.id.iv_img, this);
        sb_speed = findView(R.id.sb_speed);
        tv_speed = findView(R.id.tv_speed);
        findView(R.id.tv_save, this);
        // Any progress change, whether from touch or from the minus and plus buttons, refreshes
        // the speed label.
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updateSpeed();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_img:
                if (videoEntity == null) {
                    return;
                }
                VideoPlayPopupWindow playPopupWindow = new VideoPlayPopupWindow(getActivity());
                playPopupWindow.playVideo(videoEntity.getPath());
                break;
            case R.id.lly_definition:
                // The chosen label is shown and stored in TransVideoCache; save later matches this
                // text against the same list to get the quality value.
                selectStringPopupWindow.showFormatList(StrUtils.get(R.string.toast_188), FormatConfig.getDefinition(), new OnStringListener() {
                    @Override
                    public void callback(String str) {
                        tvDefinition.setText(str);
                        TransVideoCache.setDefinition(getActivity(), str);
                    }
                });
                break;
            case R.id.lly_select_music:
                // Only the first picked file that MediaUtils can read as a video is used; the rest
                // are ignored.
                File5Activity.selectVideo(getActivity(), videos->{
                    for (File5Entity f5 : videos) {
                        VideoEntity video = MediaUtils.initVideo(f5.getPath());
                        if (XyObjUtils.isNotEmpty(video)) {
                            setVideoEntity(video);
                            break;
                        }
                    }
                });
                break;
            case R.id.rly_speed_minus:
                // SeekBar clamps out-of-range progress, so repeated taps stop at its ends; each
                // change goes through onProgressChanged.
                sb_speed.setProgress(sb_speed.getProgress() - 1);
                break;
            case R.id.rly_speed_plus:
                sb_speed.setProgress(sb_speed.getProgress() + 1);
                break;
            case R.id.tv_save:
                inputPath();
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.btn_124));
        setTitleBack();
        setTitleMore();
        selectStringPopupWindow = new SelectStringPopupWindow(getActivity());
        percentPopupWindow = new Percent2PopupWindow(getActivity());
        // The Intent's video is loaded in a posted Runnable, after this method and the queued view
        // work have run. An empty path leaves the screen waiting for a pick.
        getView().post(new Runnable() {
            @Override
            public void run() {
                String videoPath = getIntent().getStringExtra("videoPath");
                if (TextUtils.isEmpty(videoPath)) {
                    return;
                }
                VideoEntity videoEntity = MediaUtils.initVideo(videoPath);
                setVideoEntity(videoEntity);
            }
        });
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 18);
        UMengUtils.onOpenTool("视频加减速");
        // Sets the label for the initial progress, since onProgressChanged has not fired yet.
        updateSpeed();
        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving by the back key drops the task entry whether or not a job is running.
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int eventCode, Object eventObj) {
        // A go-to-home event closes this tool.
        if (eventCode == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }

    public void setVideoEntity(VideoEntity videoEntity) {
        // A null video, such as one MediaUtils could not read from the Intent path, keeps the
        // current selection.
        if (videoEntity == null) {
            return;
        }
        this.videoEntity = videoEntity;
        // Glide renders a preview frame of the video file into the image view, which also opens
        // the play popup when tapped.
        Glide.with(getActivity()).load(Uri.fromFile(new File(videoEntity.getPath()))).into(ivImg);
    }

    public void updateSpeed() {
        int speed = sb_speed.getProgress() * 5 + 50;
        // Formats hundredths as a two-decimal multiplier from speed / 100 and then the tens and
        // units digits: 75 gives 0.75 and 150 gives 1.50.
        tv_speed.setText(StrUtils.get(R.string.btn_123) + "：" + speed / 100 + "." + speed % 100 / 10 + speed % 10);
    }

}
