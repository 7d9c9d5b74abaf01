/*
 * Lets the user change an audio file's speed and pitch with two sliders, preview the result and
 * save it. Two modes share the sliders. When cbNew is checked, the whole file is rendered through
 * SoundTouch on a background task and the rendered file is played or saved. Otherwise FmodHelper
 * plays the file live, and every slider change is pushed into its shared fmodDspEntity; saving
 * then runs through FmodHelper's save callbacks. Inputs that are not WAV are first converted to a
 * WAV copy by MusicFormatUtils before setMusicEntityWav loads them. The current track lives in
 * processingActivity.musicEntity, and isSaving marks a running SoundTouch job.
 */
package www.imxiaoyu.com.musiceditor.module.tool.processing.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualavel.FmodJniUtils;
import com.qualavel.entity.FmodDspEntity;
import com.qualavel.entity.FmodDspPitchShiftEntity;
import com.google.gson.Gson;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicFormatUtils;
import com.touch.SoundTouch;

import java.util.UUID;

import org.fmod.FMOD;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.settings.FontScaleCache;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.processing.AudioProcessingActivity;
import www.imxiaoyu.com.musiceditor.module.tool.processing.hepler.FmodHelper;

public class ProcessingTouchView extends BaseAppView {

    /**
     * Created on first need and reused, both for the format-conversion progress and for the wait
     * while FMOD loads a WAV.
     */
    private TextLoadingPopupWindow textLoadingPopupWindow;

    private SeekBar sbSpeed, sbTone, sbPlay;
    private TextView tvPlayTime, tvTotalTime, tvSpeed, tvTone;
    private Button btnPlay, btnPause;
    private CheckBox cbNew, cbOld;

    /**
     * Created in initView if absent. Its fmodDspEntity is the one effect setting that the sliders
     * edit and that saveMusic hands to the save.
     */
    private FmodHelper fmodHelper;

    /**
     * Set by casting the host activity, so this view can only be built inside an
     * AudioProcessingActivity; any other activity throws ClassCastException here.
     */
    private AudioProcessingActivity processingActivity;


    /**
     * True while a SoundTouch render runs; the FMOD play button refuses to start while it is set.
     */
    private boolean isSaving = false;

    public ProcessingTouchView(Activity activity) {
        super(activity);
        this.processingActivity = (AudioProcessingActivity) getActivity();
    }

    // 识别速度
    private float getSpeed() {
        // Slider progress divided by 100, so progress 125 gives a factor of 1.25 and progress 100
        // gives 1.0.
        return sbSpeed.getProgress() / 100.0f;
    }

    // 识别音调
    private float getTone() {
        return sbTone.getProgress() / 100.0f;
    }

    // 判断是否是新模式
    private boolean isNew() {
        return cbNew.isChecked();
    }

    /**
     * 功能描述：新模式的播放
     */
    private void playFroNew() {
        // Preview for the SoundTouch mode: renders the whole file first and only then plays it, so
        // the loading text stays up for the full render.
        processingActivity.showTextLoading(getString(R.string.toast_121) + "……");
        // One fixed cache file, overwritten by every preview.
        final String output = MyPathConfig.getCachePath() + "/sound_cache.wav";
        float tone = getTone();
        final float finalTone;
        // 若是比1小,是降低音调,否则是升音调
        if (tone < 1) {
            finalTone = -12 * (1 - tone);
        } else {
            finalTone = 12 * (tone - 1);
        }
        // run() does the blocking render off the UI thread; finish() then dismisses the loading
        // text and opens the player on the finished file.
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                isSaving = true;
                SoundTouch soundTouch = new SoundTouch();
                ALog.e("变音速度：" + getSpeed());
                ALog.e("变音音调：" + finalTone);
                soundTouch.setSpeed(getSpeed());
                soundTouch.setPitchSemiTones(finalTone);
                // Speed and pitch must both be set before processFile, which reads the source path
                // and writes the WAV output in one call.
                soundTouch.processFile(processingActivity.musicEntity.getPath(), output);
                isSaving = false;
            }

            @Override
            public void finish(String s) {
                processingActivity.dismissTextLoading();
                MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                musicPlayPopupWindow.playByStr(output, null);
            }
        });
    }

    /**
     * 功能描述：新模式的保存
     *
     * @param outputPath 输出路径，为空则先自动生成文件名
     */
    private void saveForNew(final String outputPath) {
        // Without a path, AutoNameHelper picks an ordered file name and calls back into this
        // method with it, so the else branch always runs with a real target.
        if (outputPath == null) {
            AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
            autoNameHelper.getOrderAutoName(StrUtils.get(R.string.btn_074) + "_", processingActivity.musicEntity.getName(), "wav", new OnStringListener() {
                @Override
                public void callback(String path) {
                    saveForNew(path);
                }
            });
        } else {
            // A task is registered here and removed only in finish(), after a successful render.
            UMengUtils.onTask("变音-ST-开始");
            TaskCache.addTask(getActivity(), "变音");
            processingActivity.showTextLoading(getString(R.string.toast_068) + "……");
            // SoundTouch writes to a unique temporary WAV. AutoFormatHelper later turns it into
            // the file at outputPath.
            final String output = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + ".wav";

            float tone = getTone();
            final float finalTone;
            // 若是比1小,是降低音调,否则是升音调
            if (tone < 1) {
                finalTone = -12 * (1 - tone);
            } else {
                finalTone = 12 * (tone - 1);
            }

            XyObservable.addTask(new XyCallBack() {
                @Override
                public void run() {
                    isSaving = true;
                    SoundTouch soundTouch = new SoundTouch();
                    ALog.e("变音速度：" + getSpeed());
                    ALog.e("变音音调：" + finalTone);
                    soundTouch.setSpeed(getSpeed());
                    soundTouch.setPitchSemiTones(finalTone);
                    soundTouch.processFile(processingActivity.musicEntity.getPath(), output);
                    isSaving = false;
                }

                @Override
                public void finish(String s) {
                    processingActivity.dismissTextLoading();
                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    // Converts the temporary WAV to the chosen output path.
                    autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_074), output, outputPath);
                    UMengUtils.onTask("变音-ST-成功");
                    TaskCache.removeTask(getActivity());
                }
            });
        }
    }


    /**
     * 功能描述：保存
     */
    private void saveMusic(final String outputPath) {
        // Same auto-naming round trip as saveForNew, then an FMOD-based save.
        if (outputPath == null) {
            AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
            autoNameHelper.getOrderAutoName(StrUtils.get(R.string.btn_074) + "_", processingActivity.musicEntity.getName(), "wav", new OnStringListener() {
                @Override
                public void callback(String path) {
                    saveMusic(path);
                }
            });
        } else {
            UMengUtils.onTask("变音-FMOD-开始");
            TaskCache.addTask(getActivity(), "变音");
            // 先暂停播放
            fmodHelper.pause();
            final Percent2PopupWindow percentPopupWindow = new Percent2PopupWindow(getActivity());
            // 输出的临时路径
            String tempOutput = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + ".wav";
            percentPopupWindow.setPercent(0, 100);
            percentPopupWindow.show();
            // All three save listeners are registered before fmodHelper.saveMusic is called, so
            // the init, progress and finish callbacks are in place when the save starts.
            fmodHelper.setOnSaveInitListener(new OnBooleanListener() {
                @Override
                public void callback(boolean isSuccess) {
                    // Once the save engine reports it is initialised, the current effect setting
                    // (speed and pitch shift) is applied to the save.
                    fmodHelper.savePlay();
                    ALog.e("测试更新数据：" + new Gson().toJson(fmodHelper.fmodDspEntity));
                    fmodHelper.updateSaveFmodDspSetting(fmodHelper.fmodDspEntity);
                }
            });
            fmodHelper.setOnSaveListener(new FmodJniUtils.OnFmodPlayListener() {
                @Override
                public void onClick(int progress, int total) {
                    // Progress arrives as a (progress, total) pair and is passed straight to the
                    // percent popup.
                    percentPopupWindow.setPercent(progress, total);
                }
            });
            fmodHelper.setOnSaveFinishListener(new OnStringListener() {
                @Override
                public void callback(String path) {
                    percentPopupWindow.dismiss();
                    ALog.e("保存成功");
                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    // The finish callback supplies the path FMOD wrote; AutoFormatHelper converts
                    // it to the user's outputPath.
                    autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_074), path, outputPath);
                    UMengUtils.onTask("变音-FMOD-成功");
                    TaskCache.removeTask(getActivity());
                }
            });
            // The random temporary path is the FMOD output; the user's outputPath is reached only
            // through the finish callback above.
            fmodHelper.saveMusic(processingActivity.musicEntity.getPath(), tempOutput, fmodHelper.fmodDspEntity);
            ALog.e("保存方案：" + new Gson().toJson(fmodHelper.fmodDspEntity));
        }
    }

    /**
     * 功能描述：更新文字的设置
     */
    private void updateTv() {
        // Shown as whole percentages: speed 1.25 appears as 125%.
        tvSpeed.setText(getString(R.string.toast_008) + ":" + (int) (getSpeed() * 100) + "%");
        tvTone.setText(getString(R.string.toast_009) + ":" + (int) (getTone() * 100) + "%");
    }

    /**
     * 功能描述：保存
     */
    public void doSave() {
        // Without a loaded track nothing is saved. Otherwise the checked mode picks the SoundTouch
        // or the FMOD save path, each starting with automatic naming.
        if (processingActivity.musicEntity == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_120));
        } else {
            if (isNew()) {
                saveForNew(null);
            } else {
                saveMusic(null);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        if (FontScaleCache.isBig()) {
            return R.layout.activity_audio_processing_touch_big;
        } else {
            return R.layout.activity_audio_processing_touch;
        }
    }

    @Override
    protected void initView() {
        sbSpeed = findView(R.id.sb_speed);
        sbTone = findView(R.id.sb_tone);
        sbPlay = findView(R.id.sb_play);

        tvPlayTime = findView(R.id.tv_play_time);
        tvTotalTime = findView(R.id.tv_total_time);
        tvSpeed = findView(R.id.tv_speed);
        tvTone = findView(R.id.tv_tone);

        btnPlay = findView(R.id.btn_play, this);
        btnPause = findView(R.id.btn_pause, this);

        findView(R.id.rly_speed_plus, this);
        findView(R.id.rly_speed_minus, this);
        findView(R.id.rly_tone_minus, this);
        findView(R.id.rly_tone_plus, this);


        cbNew = findView(R.id.cb_new, this);
        cbOld = findView(R.id.cb_old, this);


        // A fresh effect entity with its own pitch-shift entity is installed, so the tone
        // listener's getPitchShiftEntity() is not null when it first fires.
        if (fmodHelper == null) {
            fmodHelper = new FmodHelper();
        }
        fmodHelper.updateFmodDspEntity(new FmodDspEntity());
        fmodHelper.fmodDspEntity.setPitchShiftEntity(new FmodDspPitchShiftEntity());
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updateTv();
                // 更新速度
                fmodHelper.fmodDspEntity.setSpeed(getSpeed());
                fmodHelper.updateFmodDspEntity(fmodHelper.fmodDspEntity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbTone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updateTv();
                // 更新音调
                fmodHelper.fmodDspEntity.getPitchShiftEntity().setPitchShiftPitch(getTone());
                fmodHelper.updateFmodDspEntity(fmodHelper.fmodDspEntity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress on this bar is in the same units as musicEntity.getTime(), which
                // setMusicEntityWav uses as its maximum.
                tvPlayTime.setText(DateUtil.int2mmss(sbPlay.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //  设置播放
                fmodHelper.play(seekBar.getProgress());
                updatePlay(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play:
                if (processingActivity.musicEntity == null) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_120));
                } else {
                    // SoundTouch mode stops any FMOD playback first, because its preview plays in
                    // a separate popup.
                    if (isNew()) {
                        fmodHelper.pause();
                        playFroNew();
                    } else {
                        if (isSaving) {
                            ToastUtils.showToast(getActivity(), getString(R.string.toast_105));
                        } else {
                            // 设置播放
                            fmodHelper.play(sbPlay.getProgress());
                            updatePlay(false);
                        }
                    }
                }
                break;
            case R.id.btn_pause:
                if (processingActivity.musicEntity == null) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_120));
                } else {
                    if (isNew()) {
                        // Both modes pause FMOD in the same way here.
                        fmodHelper.pause();
                        updatePlay(true);
                    } else {
                        fmodHelper.pause();
                        updatePlay(true);
                    }
                }
                break;
            case R.id.rly_speed_minus:
                // setProgress keeps the value within the bar's range and fires onProgressChanged,
                // which refreshes the labels and the effect setting just as a drag does.
                sbSpeed.setProgress(sbSpeed.getProgress() - 1);
                break;
            case R.id.rly_speed_plus:
                sbSpeed.setProgress(sbSpeed.getProgress() + 1);
                break;
            case R.id.rly_tone_minus:
                sbTone.setProgress(sbTone.getProgress() - 1);
                break;
            case R.id.rly_tone_plus:
                sbTone.setProgress(sbTone.getProgress() + 1);
                break;
            case R.id.cb_new:
                // Switching to SoundTouch mode stops FMOD playback. The two checkboxes are kept
                // mutually exclusive by hand, so re-clicking one cannot leave both unchecked.
                fmodHelper.pause();
                updatePlay(true);
                cbNew.setChecked(true);
                cbOld.setChecked(false);
                break;
            case R.id.cb_old:
                // Switching back to FMOD mode does not start playback; the user presses play
                // again.
                cbNew.setChecked(false);
                cbOld.setChecked(true);
                break;
        }
    }

    @Override
    protected void onCreateView() {
        ALog.e("已经进行了初始化");
        // FMOD is initialised with the activity here and closed in onDestroy, so the two must stay
        // paired.
        FMOD.init(getActivity());
        // After a 200 ms delay, a track already held by the activity is loaded, if there is one.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (processingActivity.musicEntity != null) {
                    setMusicEntity(processingActivity.musicEntity);
                }
            }
        }, 200);
        UMengUtils.onOpenTool("变音");
        updateTv();
    }

    @Override
    public void onDestroy() {
        FMOD.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Playback keeps running in the background only when the user's setting allows it.
        if (!SettingsCache.isBackstagePlay(getActivity())) {
            fmodHelper.pause();
        }
        super.onPause();
    }

    public void setMusicEntity(MusicEntity musicEntity) {
        // A null track, or a path with an empty extension, is rejected with a toast and nothing is
        // loaded.
        if (musicEntity == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.common_toast_001));
            return;
        }
        String prefix = MyFileUtils.getPrefix(musicEntity.getPath());
        if (TextUtils.isEmpty(prefix)) {
            ToastUtils.showToast(getActivity(), getString(R.string.common_toast_001));
            return;
        }
        // WAV files load directly. Any other format is first converted to a non-clashing WAV path
        // in the app's other-files folder.
        if (prefix.toLowerCase().equals("wav")) {
            setMusicEntityWav(musicEntity);
        } else {
            if (textLoadingPopupWindow == null) {
                textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
            }
            textLoadingPopupWindow.show();
            final String outPath = MyFileUtils.getNoRepeatPath(MyPathConfig.getOtherPath(), musicEntity.getName(), "wav");
            MusicFormatUtils.convert(musicEntity.getPath(), outPath, musicEntity.getTime(), null, null, null, new OnFFmpegRunListener() {
                @Override
                public void onCancel() {
                    ALog.e("任务取消");
                }

                @Override
                public void onError(String content) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_069));
                    // A failed conversion shows a toast and closes the whole activity.
                    getActivity().finish();
                    textLoadingPopupWindow.dismiss();
                }

                @Override
                public void onFinish() {
                    textLoadingPopupWindow.dismiss();
                    // The converted file replaces the activity's track, so later saves and renders
                    // read the WAV copy, not the original.
                    processingActivity.musicEntity = MediaUtils.initMusic(outPath);
                    setMusicEntityWav(processingActivity.musicEntity);
                }

                @Override
                public void progress(int progress, int total) {
                    // Progress in tenths of a percent: 37 of 123 gives 37000 / 123 = 300, shown as
                    // "30.0%".
                    int i = progress * 1000 / total;
                    textLoadingPopupWindow.setText(getString(R.string.toast_067) + ":" + i / 10 + "." + i % 10 + "%");
                }
            });
        }
    }

    public void setMusicEntityWav(MusicEntity musicEntity) {
        // Every new track resets both sliders to 100 (no change) and the play position to 0.
        sbSpeed.setProgress(100);
        sbTone.setProgress(100);
        sbPlay.setProgress(0);
        this.processingActivity.musicEntity = musicEntity;
        sbPlay.setMax(processingActivity.musicEntity.getTime());
        tvTotalTime.setText(DateUtil.int2mmss(processingActivity.musicEntity.getTime()));
        if (textLoadingPopupWindow == null) {
            textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
        }
        textLoadingPopupWindow.setText(StrUtils.get(R.string.toast_175));
        textLoadingPopupWindow.show();

        // The loading popup stays open until FMOD reports success; then playback is paused and the
        // play button is shown. On failure the popup is shown again with the same text.
        fmodHelper.setOnInitListener(new OnBooleanListener() {
            @Override
            public void callback(boolean isSuccess) {
                if (isSuccess) {
                    fmodHelper.pause();
                    textLoadingPopupWindow.dismiss();
                    updatePlay(true);
                } else {
                    textLoadingPopupWindow.setText(StrUtils.get(R.string.toast_175));
                    textLoadingPopupWindow.show();
                }
            }
        });
        fmodHelper.setOnPlayListener(new FmodJniUtils.OnFmodPlayListener() {
            @Override
            public void onClick(int progress, int total) {
                // Once progress reaches or passes total, playback counts as finished: it is paused
                // and the bar and time are pinned to the end.
                if (progress >= total) {
                    updatePlay(true);
                    fmodHelper.pause();
                    sbPlay.setProgress(sbPlay.getMax());
                    tvPlayTime.setText(DateUtil.int2mmss(sbPlay.getMax()));
                } else {
                    sbPlay.setProgress(progress);
                    tvPlayTime.setText(DateUtil.int2mmss(progress));
                }
            }
        });
        // Called last, so the init and play listeners above are set before loading starts.
        fmodHelper.initWav(musicEntity.getPath());
    }

    /**
     * 功能描述：设置播放状态
     *
     * @param isPause true 则为暂停模式
     */
    public void updatePlay(boolean isPause) {
        // true shows the play button and hides pause; false does the opposite. Only one of the two
        // is visible at a time.
        if (isPause) {
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
        } else {
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
        }
    }
}
