/*
 * Applies an FFmpeg aecho filter to an audio track, either to preview the result from a cache file
 * or to save it under an automatically generated name. The track arrives as JSON in the launching
 * Intent, is decoded in initData, and can be replaced through the file picker. Two checkboxes act
 * as a pair of radio options that choose the filter settings. save runs in two passes: the first
 * pass finds an output path and calls save again with it. The second pass starts FFmpeg, and its
 * listener drives a progress popup, then plays or post-processes the output and adds and removes
 * the job in TaskCache.
 */
package www.imxiaoyu.com.musiceditor.module.tool.aecho;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjectUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.File;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;

/**
 * 回声效果
 */

public class EchoActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * The track being processed. It is null when the "music" extra is missing, so save and the
     * info row both check it before use.
     */
    private MusicEntity musicEntity;
    private TextView tvMusicName;
    /**
     * onClick keeps these two mutually exclusive. save reads only cbModel1, so any state where it
     * is unchecked, including one where neither box is checked, uses the second filter.
     */
    private CheckBox cbModel1;
    private CheckBox cbModel2;

    /**
     * Serializes the entity with Gson under the "music" key. initData reads that same key, so the
     * two must change together.
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity) {
        Intent intent = new Intent(activity, EchoActivity.class);
        intent.putExtra("music", new Gson().toJson(musicEntity));
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_echo;
    }

    @Override
    protected void initData() {
        String data = getIntent().getStringExtra("music");
        musicEntity = new Gson().fromJson(data, MusicEntity.class);
    }

    @Override
    protected void initView() {
        findView(R.id.lly_select_music, this);
        tvMusicName = (TextView) this.findView(R.id.tv_music_name);
        cbModel1 = (CheckBox) this.findView(R.id.cb_model_1, this);
        cbModel2 = (CheckBox) this.findView(R.id.cb_model_2, this);
        findView(R.id.tv_save, this);
        findView(R.id.tv_play, this);
        findView(R.id.rly_music_info, this);
        findView(R.id.rly_model_1, this);
        findView(R.id.rly_model_2, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                save(false, null);
                break;
            case R.id.tv_play:
                save(true, null);
                break;
            case R.id.lly_select_music:
                File5Activity.selectMusic(getActivity(), new File5Activity.ICallBack() {
                    @Override
                    public void callback(File5Entity[] musicEntities) {
                        // Keeps the first selected file that gives a non-empty entity. If none
                        // does, musicEntity and the shown name keep the loaded track.
                        for (int i = 0, len = musicEntities.length; i < len; i++) {
                            MusicEntity picked = MusicUtil.initMusicEntity(musicEntities[i].getPath());
                            if (XyObjectUtils.isNotEmpty(picked)) {
                                musicEntity = picked;
                                updateName();
                                return;
                            }
                        }
                    }
                });
                break;
            case R.id.rly_music_info:
                if (musicEntity == null) {
                    return;
                }
                new MusicPlayPopupWindow(getActivity()).playByStr(musicEntity.getPath(), null);
                break;

            // When the checkbox is tapped directly it toggles itself before this listener runs.
            // Forcing both states here means tapping an already checked box cannot leave both
            // boxes unchecked.
            case R.id.cb_model_1:
            case R.id.rly_model_1:
                cbModel1.setChecked(true);
                cbModel2.setChecked(false);
                break;
            case R.id.cb_model_2:
            case R.id.rly_model_2:
                cbModel1.setChecked(false);
                cbModel2.setChecked(true);
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StringUtils.get(R.string.btn_041));
        setTitleBack();
        setTitleRight(getString(R.string.btn_091), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRoute.startDirectionActivity(getActivity(), getString(R.string.toast_035), ApiConfig.SYSM.getUrl());
            }
        });
        AdUtils.showBannerAd(getActivity(), (RelativeLayout) this.findView(R.id.rly_xm_ad), 3);
        updateName();
        UMengUtils.onOpenTool("回声效果");
        PointView.showNormalModel(getActivity(), (RelativeLayout) findView(R.id.rly_point));
    }

    @Override
    public void onMainEvent(int key, Object object) {
        // Closes the screen when the base class delivers event key 1018; all other keys are
        // ignored.
        if (key == 1018) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears this screen's TaskCache entry on back, so a job left running is not still
        // registered after the user leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    private Percent2PopupWindow percentPopupWindow;

    private void save(final boolean isPlay, final String path) {
        if (musicEntity == null) {
            ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_017));
            return;
        }
        if (!isPlay) {
            if (path == null) {
                AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
                // The generated name is built from the localized tool name plus "_", the track
                // name, and MyFileUtils.getPrefix of the source path. The callback re-enters save
                // with that path.
                autoNameHelper.getOrderAutoName(StringUtils.get(R.string.btn_041) + "_",
                        musicEntity.getName(), MyFileUtils.getPrefix(musicEntity.getPath()), new OnStringListener() {
                            @Override
                            public void callback(String autoPath) {
                                save(isPlay, autoPath);
                            }
                        });
                return;
            }
        } else {
            if (path == null) {
                save(isPlay, MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".wav");
                return;
            }
        }
        UMengUtils.onTask("回声-开始");
        TaskCache.addTask(getActivity(), "回声");
        // The popup is created once and reused for later runs; its text and percent are reset
        // before each show.
        if (percentPopupWindow == null) {
            percentPopupWindow = new Percent2PopupWindow(getActivity());
        }
        percentPopupWindow.setToastTxt(StringUtils.get(R.string.toast_044));
        percentPopupWindow.setPercent(0, 100);
        percentPopupWindow.show();

        // Arguments are joined with "!!" and split later, so spaces inside paths stay within one
        // argument. Neither path may contain "!!". For example, /a/b.mp3 with model 2 and output
        // /c/x.wav gives ffmpeg, -i, /a/b.mp3, -af, aecho=0.8:0.88:60:0.4, /c/x.wav.
        String cmd = "ffmpeg!!-i!!" + musicEntity.getPath();
        if (cbModel1.isChecked()) {
            // aecho takes in_gain:out_gain:delays:decays. Model 1 adds two echoes at 1000 and 1800
            // ms with decays 0.3 and 0.25, and model 2 adds one echo at 60 ms with decay 0.4.
            cmd += "!!-af!!aecho=0.8:0.9:1000|1800:0.3|0.25!!";
        } else {
            cmd += "!!-af!!aecho=0.8:0.88:60:0.4!!";
        }
        cmd += path;
        ALog.e("运行：" + cmd);

        // The track time goes in divided by 1000 using integer division, so 185400 becomes 185.
        // The listener callbacks below use the final parameters isPlay and path captured from this
        // call.
        FFmpeg.runCmd(getActivity(), cmd.split("!!"), musicEntity.getTime() / 1000, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {

            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
            }

            @Override
            public void progress(int t, int total) {
                // Progress values go straight to the popup, which was reset to 0 of 100 before the
                // run began.
                percentPopupWindow.setPercent(t, total);
            }

            @Override
            public void onFinish() {
                // A preview plays the cache file. A save passes the same path as both source and
                // target to AutoFormatHelper, using the same name prefix as the auto-naming step.
                percentPopupWindow.dismiss();
                if (isPlay) {
                    new MusicPlayPopupWindow(getActivity()).playByStr(path, null);
                } else {
                    new AutoFormatHelper(getActivity()).autoFormat(StringUtils.get(R.string.btn_041) + "_", path, path);
                }
                UMengUtils.onTask("回声-成功");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void onError(String e) {
                // On failure the user sees a generic error toast, and the TaskCache entry is
                // removed just as it is on success.
                ToastUtils.showToast(getActivity(), StringUtils.get(R.string.common_toast_001));
                percentPopupWindow.dismiss();
                UMengUtils.onTask("回声-失败");
                TaskCache.removeTask(getActivity());
            }
        });
    }

    /**
     * A null track leaves the shown name unchanged. This is called on first display and after a
     * new file is picked.
     */
    private void updateName() {
        if (musicEntity != null) {
            tvMusicName.setText(musicEntity.getName());
        }
    }
}
