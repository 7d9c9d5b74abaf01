/*
 * Applies an echo effect to a chosen track with MusicEchoUtils, offering two preset echo lists
 * through a pair of check boxes kept mutually exclusive. The track comes in as JSON in the "music"
 * extra and can be replaced through the file picker. save first resolves an output path by calling
 * itself again: a generated name when saving, a random WAV in the cache directory when previewing.
 * It then shows a progress popup that the FFmpeg listener keeps updated. TaskCache holds an entry
 * from the start of a run until it finishes, fails, or back is pressed.
 */
package www.imxiaoyu.com.musiceditor.module.tool.effect;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicEchoUtils;

import java.io.File;
import java.util.List;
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

/**
 * 回音效果
 */


public class EchoActivity extends BaseAppActivity implements View.OnClickListener {
    private TextView tvMusicName;
    private CheckBox cbModel1;
    private CheckBox cbModel2;
    /**
     * Created on the first run and reused for later runs; each run resets its progress to 0 of 100
     * before showing it.
     */
    private Percent2PopupWindow percentPopupWindow;
    private MusicEntity musicEntity;

    public static void startThisActivity(Activity activity, MusicEntity musicEntity) {
        Intent intent = new Intent(activity, EchoActivity.class);

        String json = new Gson().toJson(musicEntity);
        intent.putExtra("music", json);

        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_echo;
    }

    @Override
    protected void initData() {
        String stringExtra = getIntent().getStringExtra("music");
        musicEntity = new Gson().fromJson(stringExtra, MusicEntity.class);
    }

    @Override
    protected void initView() {
        findView(R.id.lly_select_music, this);
        tvMusicName = findView(R.id.tv_music_name);

        // The boxes are also click targets, so tapping one goes through onClick and is forced into
        // the exclusive state there.
        cbModel1 = findView(R.id.cb_model_1, this);
        cbModel2 = findView(R.id.cb_model_2, this);

        findView(R.id.tv_save, this);
        findView(R.id.tv_play, this);
        findView(R.id.rly_music_info, this);
        findView(R.id.rly_model_1, this);
        findView(R.id.rly_model_2, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_select_music:
                File5Activity.selectMusic(getActivity(), entitys -> {
                    for (File5Entity file5Entity : entitys) {
                        MusicEntity picked = MediaUtils.initMusic(file5Entity.getPath());
                        if (XyObjUtils.isNotEmpty(picked)) {
                            musicEntity = picked;
                            updateName();
                            return;
                        }
                    }
                });
                break;
            // A row and its box act alike: selecting one model unchecks the other, so after any of
            // these taps exactly one box is checked.
            case R.id.rly_model_1:
            case R.id.cb_model_1:
                cbModel1.setChecked(true);
                cbModel2.setChecked(false);
                break;
            case R.id.rly_model_2:
            case R.id.cb_model_2:
                cbModel1.setChecked(false);
                cbModel2.setChecked(true);
                break;
            case R.id.tv_save:
                save(false, null);
                break;
            // Unlike the denoise screen, preview passes null here and leaves save to build the
            // temporary path.
            case R.id.tv_play:
                save(true, null);
                break;
            case R.id.rly_music_info:
                if (musicEntity == null) {
                    return;
                }
                MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                String path = musicEntity.getPath();
                musicPlayPopupWindow.playByStr(path, null);
                break;
        }
    }

    /**
     * A null path is resolved first and save re-enters with the concrete path; only that second
     * pass reaches the FFmpeg call. For example, save(true, null) becomes save(true,
     * <cache>/<uuid>.wav).
     */
    private void save(boolean isPlay, final String path) {
        if (musicEntity == null) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_017));
            return;
        }

        if (!isPlay) {
            if (path == null) {
                AutoNameHelper nameHelper = new AutoNameHelper(getActivity());

                // The format argument is what MyFileUtils.getPrefix derives from the source path,
                // not an output setting. The name prefix is the effect's title string followed by
                // an underscore.
                nameHelper.getOrderAutoName(StrUtils.get(R.string.btn_041) + "_", musicEntity.getName(), MyFileUtils.getPrefix(musicEntity.getPath()), new OnStringListener() {
                    @Override
                    public void callback(String str) {
                        save(isPlay, str);
                    }
                });

                return;
            }
        } else if (path == null) {
            // A random UUID gives each preview its own file in the cache directory, so successive
            // previews do not overwrite one another.
            save(isPlay, MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString()+".wav");
            return;
        }

        UMengUtils.onTask("回声-开始");
        TaskCache.addTask(getActivity(), "回声");

        if (percentPopupWindow == null) {
            percentPopupWindow = new Percent2PopupWindow(getActivity());
        }
        percentPopupWindow.setToastTxt(StrUtils.get(R.string.toast_044));
        percentPopupWindow.setPercent(0, 100);
        percentPopupWindow.show();
        List<MusicEchoUtils.Echo> list;
        // Model 1 maps to getTwo; anything else maps to getOne, including the case where neither
        // box is checked.
        if (cbModel1.isChecked()) {
            list = MusicEchoUtils.getTwo();
        } else {
            list = MusicEchoUtils.getOne();
        }
        // The listener drives the popup: progress updates the percentage, and onFinish, onError
        // and onCancel each dismiss it.
        MusicEchoUtils.echo(musicEntity.getPath(), path, musicEntity.getTime(), list, new OnFFmpegRunListener() {
            @Override
            public void onFinish() {
                percentPopupWindow.dismiss();
                // A preview plays the rendered file, while a save goes through AutoFormatHelper
                // with the same path as source and destination.
                if (isPlay) {
                    MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                    musicPlayPopupWindow.playByStr(path, null);
                } else {
                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_041) + "_", path, path);
                }
                UMengUtils.onTask("回声-成功");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onError(String msg) {
                // On failure a generic toast is shown, a failure event is reported, and the task
                // entry is cleared.
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));
                percentPopupWindow.dismiss();
                UMengUtils.onTask("回声-失败");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void progress(int value, int max) {
                percentPopupWindow.setPercent(value, max);
            }

            @Override
            public void onCancel() {
                // Cancelling only hides the popup.
                percentPopupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.btn_041));
        setTitleBack();
        setTitleMore();

        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 3);

        // Shows the name of the incoming track, if there is one.
        updateName();
        UMengUtils.onOpenTool("回声效果");

        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
    }

    private void updateName() {
        if (musicEntity != null) {
            tvMusicName.setText(musicEntity.getName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the task entry whether or not a run is in progress.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            TaskCache.removeTask(getActivity());
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Event EVENT_GO_INDEX closes this screen.
     */
    @Override
    public void onMainEvent(int code, Object obj) {
        if (code == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }
}
