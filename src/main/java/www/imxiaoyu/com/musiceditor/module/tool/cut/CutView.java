/*
 * Drives the audio-cut screen: it keeps start, stop and playback seek bars in step with text
 * fields, the waveform markers and a shared player helper, and starts FFmpeg-based cut jobs. A
 * MusicEntity reaches the screen from onCreateView or transMusic, goes through setMusic and
 * setMusicEntity, and after a 200 ms delay sets all three bars to its duration in milliseconds
 * (maxTime). Until then maxTime is 0, so the time setters move the bar and show a toast but do
 * nothing more. setStartTime and setStopTime keep start ≤ stop, hold the playback cursor inside
 * that range, and refresh the labels and waveform. doCutMusic and removeCentral read the bar
 * positions and the chosen mode to run a cut, and onDestroy saves the range to CutCache so a later
 * open can restore it.
 */
package www.imxiaoyu.com.musiceditor.module.tool.cut;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicCutByAccurateUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicCutRmCentralUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicCutUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.widget.WaveformView;
import www.imxiaoyu.com.musiceditor.core.cache.CutCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.core.utils.FFmpegUtils;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MoreMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicTimeEditorPopupWindow;

public class CutView extends BaseAppView {

    /**
     * Hosting activity, cast once in the constructor; its musicEntity and showMusicEntity fields
     * are the shared state checked on every click and filled in when cached music is restored.
     */
    private CutActivity cutActivity;

    public CutView(Activity activity, View rootView) {
        super(activity, rootView);
        // The cast means this view can only be hosted by a CutActivity; any other activity type
        // throws ClassCastException here.
        cutActivity = (CutActivity) activity;
    }

    /**
     * 存储开始时间的文本
     */
    private TextView tvTimeStart;
    /**
     * 存储结束时间的文本
     */
    private TextView tvTimeStop;
    /**
     * 已选择的时长
     */
    private TextView tvNowSelect;
    /**
     * 音乐总时数
     */
    private TextView tvTotalTime;
    /**
     * 以开始时刻的分钟数
     */
    private TextView tvStartMinute;
    /**
     * 以结束时刻的分钟数
     */
    private TextView tvStopMinute;
    /**
     * 以开始时刻的秒数
     */
    private TextView tvStartSecond;
    /**
     * 以结束时刻的秒数
     */
    private TextView tvStopSecond;
    /**
     * 以开始时刻的毫秒数
     */
    private TextView tvStartMillisecond;
    /**
     * 以结束时刻的毫秒数
     */
    private TextView tvStopMillisecond;
    /**
     * 开始选择SeekBar
     */
    private SeekBar sbStart;
    /**
     * 结束选择SeekBar
     */
    private SeekBar sbStop;
    /**
     * 播放进度条
     */
    private SeekBar sbPlay;
    /**
     * 当前播放时刻
     */
    private TextView tvNowPlayTime;
    /**
     * 播放按钮
     */
    private Button btnPlay;
    /**
     * 普通模式
     */
    private CheckBox cbNormal;
    /**
     * 快速模式
     */
    private CheckBox cbFast;
    /**
     * 精准模式
     */
    private CheckBox cbAccurate;
    /**
     * 淡入淡出组件
     */
    private LinearLayout llyFade;
    /**
     * Fade options are only used in normal mode: setModel shows llyFade only for MODEL_NORMAL, and
     * doCutMusic reads fades only in that mode.
     */
    private CheckBox cbFadeIn;
    private CheckBox cbFadeOut;
    /**
     * Text parsed as an integer by getFadeInTime and compared against the selection length in
     * milliseconds.
     */
    private EditText etFadeIn;
    private EditText etFadeOut;
    /**
     * Playback position measured from the start marker; its max is stop minus start, and it is
     * kept in step with sbPlay by adding or removing sbStart's progress.
     */
    private SeekBar sbTestPlay;
    private TextView tvTestPlay;
    /**
     * Shows the selected length (stop minus start), written in refurbishViewForTextView.
     */
    private TextView tvTestTime;

    /**
     * Set true before each delayed load so the runnable reads the waveform width again; the
     * runnable then clears it.
     */
    boolean isFirst = true;
    /**
     * Stays true when the activity supplied the music, and becomes false when the music was
     * restored from CutCache; false makes the delayed load restore the saved range and skip the
     * conversion prompt.
     */
    public boolean isFirstOpen = true;
    /**
     * 波形
     */
    private WaveformView visualizerView;
    /**
     * Pixel width of the waveform view, read inside the delayed load; refurbishWv scales
     * millisecond positions into this width.
     */
    private int wvWidth;
    private DisplayMetrics dm;
    /**
     * 模式
     */
    private final static int MODEL_NORMAL = 0;
    private final static int MODEL_FAST = 1;
    private final static int MODEL_ACCURATE = 2;


    private void editorStartTime() {
        // Opens the time editor with the current start and maxTime as its limit; the result goes
        // through setStartTime, so the same clamping to the stop marker applies.
        new MusicTimeEditorPopupWindow(getActivity()).show("开始时间", sbStart.getProgress(),
                maxTime, time -> setStartTime(time));
    }

    private void editorStopTime() {
        new MusicTimeEditorPopupWindow(getActivity()).show("结束时间", sbStop.getProgress(),
                maxTime, time -> setStopTime(time));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cut;
    }

    /**
     * Views bound with `this` send their clicks to onClick. The four seek bar listeners below call
     * one another, and the equality checks stop that loop.
     */
    @Override
    protected void initView() {
        cbNormal = findView(R.id.cb_normal, this);
        cbFast = findView(R.id.cb_fast, this);
        cbAccurate = findView(R.id.cb_accurate, this);
        llyFade = findView(R.id.lly_fade);

        tvTimeStart = findView(R.id.tv_show_time_start);
        tvTimeStop = findView(R.id.tv_show_time_stop);
        tvNowSelect = findView(R.id.tv_now_select);
        tvTotalTime = findView(R.id.tv_total_time);

        visualizerView = findView(R.id.music_vlv);
        tvStartMinute = findView(R.id.tv_start_minute, this);
        tvStopMinute = findView(R.id.tv_stop_minute, this);
        tvStartSecond = findView(R.id.tv_start_second, this);
        tvStopSecond = findView(R.id.tv_stop_second, this);
        tvStartMillisecond = findView(R.id.tv_start_millisecond, this);
        tvStopMillisecond = findView(R.id.tv_stop_millisecond, this);
        sbStart = findView(R.id.start_sb);
        sbStop = findView(R.id.stop_sb);
        sbPlay = findView(R.id.play_sb);

        tvNowPlayTime = findView(R.id.tv_now_play_time);

        findView(R.id.iv_start_minute_plus, this);
        findView(R.id.iv_stop_minute_plus, this);
        findView(R.id.iv_start_minute_reduce, this);
        findView(R.id.iv_stop_minute_reduce, this);
        findView(R.id.iv_start_second_plus, this);
        findView(R.id.iv_stop_second_plus, this);
        findView(R.id.iv_start_second_reduce, this);
        findView(R.id.iv_stop_second_reduce, this);
        findView(R.id.iv_start_millisecond_plus, this);
        findView(R.id.iv_stop_millisecond_plus, this);
        findView(R.id.iv_start_millisecond_reduce, this);
        findView(R.id.iv_stop_millisecond_reduce, this);

        btnPlay = findView(R.id.btn_play, this);

        cbFadeIn = findView(R.id.cb_fade_in);
        cbFadeOut = findView(R.id.cb_fade_out);

        etFadeIn = findView(R.id.et_fade_in);
        etFadeOut = findView(R.id.et_fade_out);

        sbTestPlay = findView(R.id.sb_test_play);
        tvTestPlay = findView(R.id.tv_test_play);
        tvTestTime = findView(R.id.tv_test_time);

        // Fires for user drags and for programmatic setProgress calls alike, so setStartTime is
        // entered again from inside itself; the loop ends because SeekBar only reports a change
        // when the value actually differs.
        sbStart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                setStartTime(seekBar.getProgress());
                tvTimeStart.setText(
                        StrUtils.format("{}:{}", StrUtils.get(R.string.toast_174),
                                MusicTimeUtils.intToChinese(seekBar.getProgress())));
                updateAccessibility();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        sbStop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                setStopTime(seekBar.getProgress());
                tvTimeStop.setText(
                        StrUtils.format("{}:{}", StrUtils.get(R.string.toast_190),
                                MusicUtil.getTimeNameByLong(2, seekBar.getProgress())));
                updateAccessibility();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Updates the cursor label and copies the cursor into the test bar as an offset from
        // start, e.g. start 10000 and cursor 12500 give test bar 2500.
        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                tvNowPlayTime.setText(StrUtils.format("{}:{}", StrUtils.get(R.string.btn_009),
                        MusicTimeUtils.intToFfmpeg(sbPlay.getProgress())));
                tvTestPlay.setText(MusicUtil.getTimeNameByLong(3, sbPlay.getProgress() - sbStart.getProgress()));
                if ( sbTestPlay.getProgress() != sbPlay.getProgress() - sbStart.getProgress() ) {
                    sbTestPlay.setProgress(sbPlay.getProgress() - sbStart.getProgress());
                }
            }

            // Pausing when a drag begins stops the player's position callback from overwriting the
            // cursor while the user moves it.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pause();
            }

            // On release the cursor is clamped into [start, stop]. The player is not moved here;
            // start() seeks to sbPlay the next time playback begins.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setSbPlay(seekBar.getProgress());
            }
        });
        // Reverse of the play-bar mapping: test position plus start gives the absolute cursor,
        // e.g. 2500 + 10000 = 12500.
        sbTestPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if ( sbPlay.getProgress() != seekBar.getProgress() + sbStart.getProgress() ) {
                    sbPlay.setProgress(seekBar.getProgress() + sbStart.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setSbPlay(seekBar.getProgress() + sbStart.getProgress());
            }
        });

    }

    @Override
    public void onClick(View view) {
        // With no music loaded, the toast is shown and the cached mode is applied again, which
        // undoes the toggle the checkbox has just made.
        if ( cutActivity.musicEntity == null ) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_017));
            setModel(CutCache.getModel());
            return;
        }
        switch (view.getId()) {
            case R.id.cb_normal:
                setModel(MODEL_NORMAL);
                break;
            case R.id.cb_fast:
                setModel(MODEL_FAST);
                break;
            case R.id.cb_accurate:
                setModel(MODEL_ACCURATE);
                break;
            case R.id.btn_play:
                start();
                break;
            case R.id.tv_start_millisecond:
            case R.id.tv_start_minute:
            case R.id.tv_start_second:
                editorStartTime();
                break;
            case R.id.tv_stop_millisecond:
            case R.id.tv_stop_minute:
            case R.id.tv_stop_second:
                editorStopTime();
                break;
            case R.id.iv_start_minute_plus:
                // Step buttons move a marker by 60000, 1000 or 100 ms. SeekBar clamps out-of-range
                // values to [0, max], e.g. start 30000 minus one minute gives -30000, which
                // becomes 0.
                setStartTime(sbStart.getProgress() + 1 * 60 * 1000);
                break;
            case R.id.iv_stop_minute_plus:
                setStopTime(sbStop.getProgress() + 1 * 60 * 1000);
                break;
            case R.id.iv_start_minute_reduce:
                setStartTime(sbStart.getProgress() - 1 * 60 * 1000);
                break;
            case R.id.iv_stop_minute_reduce:
                setStopTime(sbStop.getProgress() - 1 * 60 * 1000);
                break;
            case R.id.iv_start_second_plus:
                setStartTime(sbStart.getProgress() + 1 * 1000);
                break;
            case R.id.iv_stop_second_plus:
                setStopTime(sbStop.getProgress() + 1 * 1000);
                break;
            case R.id.iv_start_second_reduce:
                setStartTime(sbStart.getProgress() - 1 * 1000);
                break;
            case R.id.iv_stop_second_reduce:
                setStopTime(sbStop.getProgress() - 1 * 1000);
                break;
            case R.id.iv_start_millisecond_plus:
                setStartTime(sbStart.getProgress() + 100);
                break;
            case R.id.iv_stop_millisecond_plus:
                setStopTime(sbStop.getProgress() + 100);
                break;
            case R.id.iv_start_millisecond_reduce:
                setStartTime(sbStart.getProgress() - 100);
                break;
            case R.id.iv_stop_millisecond_reduce:
                setStopTime(sbStop.getProgress() - 100);
                break;
        }
    }

    @Override
    protected void onCreateView() {
        // The cached mode is applied before any music loads, so the fade panel and checkboxes are
        // right from the first frame.
        setModel(CutCache.getModel());
        dm = getActivity().getResources().getDisplayMetrics();

        // When the activity already holds music, the saved range is reset to 0 and isFirstOpen
        // stays true, so the full track is selected. Otherwise the music is taken from CutCache
        // and isFirstOpen is set false, so the saved range is restored.
        getView().postDelayed(() -> {
            if (cutActivity.musicEntity != null) {
                CutCache.setCutStopTime(getActivity(), 0);
                CutCache.setCutStartTime(getActivity(), 0);

                // 记录音频
                setMusic(cutActivity.musicEntity);
            } else {
                MusicEntity musicEntity = CutCache.getCutMusic(getActivity());
                if (musicEntity != null) {
                    isFirstOpen = false;
                    cutActivity.musicEntity = musicEntity;
                    cutActivity.showMusicEntity = musicEntity;
                    cutActivity.setMusicName(musicEntity.getName());
                    setMusic(cutActivity.musicEntity);
                }
            }
        }, 200);
        UMengUtils.onOpenTool("剪切器");
    }

    @Override
    public void onDestroy() {
        // Saving both markers here is what the isFirstOpen-false path in setMusicEntity reads back
        // on the next open.
        CutCache.setCutStartTime(getActivity(), sbStart.getProgress());
        CutCache.setCutStopTime(getActivity(), sbStop.getProgress());
        super.onDestroy();
    }

    /**
     * 总时长，毫秒
     */
    private int maxTime;

    /**
     * 刷新界面组件
     */
    public void refurbishViewForTextView() {
        // Splits each marker into minutes, seconds and milliseconds, e.g. 125430 ms gives 2, 5 and
        // 430; it also sets the test bar's max to the selection length.
        if ( maxTime <= 0 ) return;
        int startM = sbStart.getProgress() / 60000;
        int startSC = (sbStart.getProgress() % 60000) / 1000;
        int startMC = sbStart.getProgress() % 1000;
        int stopM = sbStop.getProgress() / 60000;
        int stopSC = (sbStop.getProgress() % 60000) / 1000;
        int stopMC = sbStop.getProgress() % 1000;

        tvNowSelect.setText(StrUtils.format("{}:{}", getString(R.string.btn_075),
                MusicTimeUtils.intToFfmpeg(sbStop.getProgress() - sbStart.getProgress())));

        tvTestTime.setText(MusicUtil.getTimeNameByLong(3, sbStop.getProgress() - sbStart.getProgress()));
        sbTestPlay.setMax(sbStop.getProgress() - sbStart.getProgress());

        tvStartMinute.setText(DateUtil.int2Str2(startM));
        tvStartSecond.setText(DateUtil.int2Str2(startSC));
        tvStartMillisecond.setText(DateUtil.int2Str3(startMC));
        tvStopMinute.setText(DateUtil.int2Str2(stopM));
        tvStopSecond.setText(DateUtil.int2Str2(stopSC));
        tvStopMillisecond.setText(DateUtil.int2Str3(stopMC));
    }

    /**
     * 更新播放 按钮
     */
    private void refurbishPlayBtn() {
        if ( MusicPlayHelper.isPlay() ) {
            btnPlay.setBackgroundResource(R.drawable.ic_pause_normal);
        } else {
            btnPlay.setBackgroundResource(R.drawable.ic_play_normal);
        }
    }

    /**
     * 重置波形
     */
    private void refurbishWv() {
        // The multiplication is done in long because, for example, 3,600,000 ms × 1080 px = 3.888
        // billion would overflow int. It divides by maxTime, so it is only reached after the
        // setters have checked maxTime.
        int startX = (int) ((long) sbStart.getProgress() * wvWidth / maxTime);
        int stopX = (int) ((long) sbStop.getProgress() * wvWidth / maxTime);
        visualizerView.setStartX(startX);
        visualizerView.setStopX(stopX);
    }

    /**
     * 播放音乐 播放音乐 播放音乐
     */

    /**
     * 开始播放音乐
     */
    private void start() {
        // Toggles playback. Each start re-initialises the player from the file path and seeks to
        // the current cursor, then registers setPlayTime to receive position updates.
        if ( !MusicPlayHelper.isPlay() ) {
            MusicPlayHelper.initMusic(cutActivity.musicEntity.getPath());
            MusicPlayHelper.start();
            MusicPlayHelper.seekTo(sbPlay.getProgress());
            MusicPlayHelper.setPlayPositionListener(this::setPlayTime);
        } else {
            MusicPlayHelper.pause();
        }
        refurbishPlayBtn();
    }

    /**
     * 停止播放音乐
     */
    private void stop() {
        // Besides stopping the player, moves the cursor back to the start marker; the time setters
        // call this on every change.
        MusicPlayHelper.stop();
        sbPlay.setProgress(sbStart.getProgress());
    }

    /**
     * 暂停播放音乐
     */
    private void pause() {
        if ( !MusicPlayHelper.isPlay() ) return;
        // The position is read before pausing so the cursor lands where playback actually stopped.
        int pos = MusicPlayHelper.getPosition();
        MusicPlayHelper.pause();
        sbPlay.setProgress(pos);
    }

    /**
     * 设置播放时刻
     *
     * @param nowTime 时刻 既设置sbPlay的进度
     */
    private void setPlayTime(int nowTime) {
        // Position callback from the player; it is ignored when not playing. Positions outside
        // [start, stop] are clamped and pause playback, e.g. stop 20000 and a reported 20050 set
        // the cursor to 20000 and pause.
        if ( maxTime == 0 ) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_094));
            return;
        }
        if ( !MusicPlayHelper.isPlay() ) return;
        this.sbPlay.setProgress(nowTime);
        if ( sbPlay.getProgress() < sbStart.getProgress() ) {
            sbPlay.setProgress(sbStart.getProgress());
            pause();
        }
        if ( sbPlay.getProgress() > sbStop.getProgress() ) {
            sbPlay.setProgress(sbStop.getProgress());
            pause();
        }
        sbPlay.setProgress(sbPlay.getProgress());
        refurbishPlayBtn();
    }

    /**
     * 设置播放进度
     *
     * @param nowTime 时刻
     */
    private void setSbPlay(int nowTime) {
        if ( maxTime == 0 ) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_094));
            return;
        }
        // Same clamping as setPlayTime but without pausing; it also refreshes the labels.
        this.sbPlay.setProgress(nowTime);
        if ( sbPlay.getProgress() < sbStart.getProgress() ) {
            sbPlay.setProgress(sbStart.getProgress());
        }
        if ( sbPlay.getProgress() > sbStop.getProgress() ) {
            sbPlay.setProgress(sbStop.getProgress());
        }
        refurbishViewForTextView();
        refurbishPlayBtn();
    }

    /**
     * 设置开始时刻
     *
     * @param nowTime 时间
     */
    private void setStartTime(int nowTime) {
        // The bar is moved before the maxTime check, so before loading the value is still stored
        // (clamped by SeekBar) and only a toast follows.
        this.sbStart.setProgress(nowTime);
        if ( maxTime == 0 ) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_094));
            return;
        }
        stop();
        // The comparison uses the requested value, and start is pulled down to stop, e.g. stop
        // 20000 and a request of 25000 leave start at 20000, an empty selection.
        if ( nowTime > sbStop.getProgress() ) sbStart.setProgress(sbStop.getProgress());
        // 防止播放进度小于开始进度
        if ( sbPlay.getProgress() < sbStart.getProgress() ) sbPlay.setProgress(sbStart.getProgress());
        if ( sbPlay.getProgress() > sbStop.getProgress() ) sbPlay.setProgress(sbStop.getProgress());

        refurbishViewForTextView();
        refurbishWv();
        refurbishPlayBtn();
    }

    /**
     * 设置结束时刻
     *
     * @param nowTime 时刻
     */
    private void setStopTime(int nowTime) {
        // Mirror of setStartTime: a stop below start is raised to start, and the cursor is then
        // clamped into the new range.
        this.sbStop.setProgress(nowTime);
        if ( maxTime == 0 ) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_094));
            return;
        }
        stop();
        if ( nowTime < sbStart.getProgress() ) sbStop.setProgress(sbStart.getProgress());
        // 防止播放进度小于开始进度
        if ( sbPlay.getProgress() < sbStart.getProgress() ) sbPlay.setProgress(sbStart.getProgress());
        if ( sbPlay.getProgress() > sbStop.getProgress() ) sbPlay.setProgress(sbStop.getProgress());

        refurbishViewForTextView();
        refurbishWv();

        refurbishPlayBtn();
    }

    /**
     * 音频编辑 音频编辑 音频编辑
     */
    private int getModel() {
        // The first checked box wins. If none is checked, normal mode is returned.
        if ( cbNormal.isChecked() ) {
            return MODEL_NORMAL;
        } else if ( cbFast.isChecked() ) {
            return MODEL_FAST;
        } else if ( cbAccurate.isChecked() ) {
            return MODEL_ACCURATE;
        }
        return MODEL_NORMAL;
    }

    private void setModel(int model) {
        // Pauses playback, saves the mode, clears all three boxes, then checks one. An unknown
        // value leaves all of them unchecked, and getModel then reports normal.
        pause();
        CutCache.setModel(model);
        cbNormal.setChecked(false);
        cbFast.setChecked(false);
        cbAccurate.setChecked(false);
        llyFade.setVisibility(View.GONE);
        switch (model) {
            case MODEL_NORMAL:
                llyFade.setVisibility(View.VISIBLE);
                cbNormal.setChecked(true);
                break;
            case MODEL_FAST:
                cbFast.setChecked(true);
                break;
            case MODEL_ACCURATE:
                cbAccurate.setChecked(true);
                break;
        }
    }

    /**
     * 设置音频
     *
     * @param musicEntity 音频实体
     */
    private void setMusicEntity(MusicEntity musicEntity) {
        // A missing file stops here with a toast. A duration above 72,000,000 ms (20 hours) or
        // below zero sends the track to transMusic, and the wav it produces comes back through
        // setMusic.
        if ( !MyFileUtils.isFile(musicEntity.getPath()) ) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_120));
            return;
        }
        if ( musicEntity.getTime() > 72000000 || musicEntity.getTime() < 0 ) {
            // 当音频长度超过20小时 或 小于零时
            transMusic(musicEntity);
            return;
        }
        cutActivity.musicEntity = musicEntity;

        isFirst = true;
        // The 200 ms delay makes the waveform width read after the view has been laid out; the bar
        // limits are also set inside this runnable.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFirst) {
                    isFirst = false;
                    wvWidth = visualizerView.getWidth();
                }
                // Takes the text after the last dot in lower case; a path with no dot gives
                // lastIndexOf -1, so the whole path is used. The conversion prompt appears only on
                // first open, and loading continues either way.
                String suffix = musicEntity.getPath().substring(musicEntity.getPath().lastIndexOf(".") + 1).toLowerCase();
                if (!initWaveform() || !(suffix.equals("mp3") || suffix.equals("wav") || suffix.equals("aac"))) {
                    // 波形初始化失败或格式不是mp3、wav、aac时，提示转换
                    if (isFirstOpen) {
                        ToastPopup toastPopup = new ToastPopup(getActivity());
                        toastPopup.setContent(getString(R.string.toast_119));
                        toastPopup.setOnClickRightListener(getString(R.string.btn_020), view -> transMusic(musicEntity));
                        toastPopup.show();
                    }
                }
                maxTime = musicEntity.getTime();

                if (maxTime == 0) {
                    // A duration of 0 from the entity is replaced by asking MediaUtils for the
                    // file's duration.
                    maxTime = MediaUtils.getDurationByPath(musicEntity.getPath());
                }

                sbStart.setMax(maxTime);
                sbStop.setMax(maxTime);
                sbPlay.setMax(maxTime);

                // Stop is set to the end before start is set to 0, so the start listener never
                // sees a start beyond stop; these calls also run the listeners, which now find
                // maxTime set.
                sbStop.setProgress(maxTime);
                sbStart.setProgress(0);
                sbPlay.setProgress(0);

                tvTotalTime.setText(StrUtils.format("{}: {}",
                        getString(R.string.btn_076), MusicTimeUtils.intToFfmpeg(maxTime)));
                refurbishViewForTextView();

                if (!isFirstOpen) {
                    // 不是首次打开
                    setStopTime(CutCache.getCutStopTime(getActivity()));
                    setStartTime(CutCache.getCutStartTime(getActivity()));
                    sbPlay.setProgress(CutCache.getCutStartTime(getActivity()) + 1);
                }
            }
        }, 200);
    }

    /**
     * 转换音频
     *
     * @param musicEntity 源音频实体
     */
    private void transMusic(MusicEntity musicEntity) {
        // Picks a unique wav name in the cache folder; the converted file is loaded through
        // setMusic, which caches it and runs the full load again.
        String outPath = AutoNameHelper.getNotRepeatName(MyPathConfig.getCachePath(),
                musicEntity.getName(), "wav");

        FFmpegUtils.formatMusic(getActivity(), musicEntity, outPath, s -> {
            setMusic(MediaUtils.initMusic(outPath));
        });
    }


    /**
     * 初始化波形，并返回是否能够真实的显示波形
     */
    private boolean initWaveform() {
        // Any exception from the waveform view gives false, which makes setMusicEntity offer
        // conversion.
        try {
            visualizerView.setPath(cutActivity.musicEntity.getPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置音乐
     *
     * @param musicEntity 音频实体
     */
    public void setMusic(MusicEntity musicEntity) {
        // The entity is cached before loading so onCreateView can restore it on a later open.
        CutCache.setCutMusic(getActivity(), musicEntity);
        setMusicEntity(musicEntity);
    }

    /**
     * 文件处理 文件处理 文件处理
     *
     * @param musicEntity 音频实体
     */
    public void doCutMusic(MusicEntity musicEntity) {
        // Accurate mode always writes a wav; the other modes keep the source file's extension. The
        // output name comes from cutActivity.musicEntity, while the audio comes from the
        // parameter.
        pause();
        if (musicEntity == null){
            ToastUtils.showToast(getActivity(), getString(R.string.toast_120));
            return;
        }
        if ( !MyFileUtils.isFile(musicEntity.getPath()) ) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_120));
            return;
        }
        if (getModel() == MODEL_ACCURATE){
            new AutoNameHelper(getActivity()).getAutoName(true, MyPathConfig.getCutPath(), "",
                    cutActivity.musicEntity.getName(), "wav", path -> {
                        UMengUtils.onTask("剪切-开始");
                        TaskCache.addTask(getActivity(), "剪切");
                        MusicCutByAccurateUtils.cut(getActivity(),
                                musicEntity, path, MyPathConfig.getCachePath(),
                                sbStart.getProgress(), sbStop.getProgress(), outPath -> {
                                    new AutoFormatHelper(getActivity()).autoFormat("剪切", outPath, outPath);
                                    UMengUtils.onTask("剪切-成功");
                                    TaskCache.removeTask(getActivity());
                                });
            });
            return;
        }
        new AutoNameHelper(getActivity()).getAutoName(MyPathConfig.getCutPath(), "",
                cutActivity.musicEntity.getName(), MyFileUtils.getPrefix(musicEntity.getPath()), path -> {
                    UMengUtils.onTask("剪切-开始");
                    // Fast mode keeps zero fades and isFast=true; only normal mode reads the fade
                    // fields.
                    int fadeIn = 0, fadeOut = 0;
                    boolean isFast = true;
                    if (getModel() == MODEL_NORMAL) {
                        // 普通模式
                        isFast = false;
                        // The null checks come before unboxing, so bad input ends the job before
                        // TaskCache.addTask; the getters then run a second time to take the
                        // values.
                        if (cbFadeIn.isChecked() && getFadeInTime() == null) return;
                        if (cbFadeOut.isChecked() && getFadeOutTime() == null) return;
                        if (cbFadeIn.isChecked()) fadeIn = getFadeInTime();
                        if (cbFadeOut.isChecked()) fadeOut = getFadeOutTime();
                    }
                    TaskCache.addTask(getActivity(), "剪切");
                    MusicCutUtils.cut(getActivity(), musicEntity, path, isFast,
                            sbStart.getProgress(), sbStop.getProgress(), fadeIn, fadeOut, outPath -> {
                                new AutoFormatHelper(getActivity()).autoFormat("剪切", outPath, outPath);
                                UMengUtils.onTask("剪切-成功");
                                TaskCache.removeTask(getActivity());
                            });

                });
    }

    /**
     * 获取淡入时长
     *
     * @return 淡入时长
     */
    private Integer getFadeInTime() {
        try {
            // Empty or non-numeric text throws and returns null. The value must be less than half
            // of the selected segment's duration.
            int time = Integer.parseInt(etFadeIn.getText().toString());
            // Example: start 10000, stop 16000 gives a limit of 3000, so 3000 is rejected and 2999
            // accepted.
            if (time >= (sbStop.getProgress() - sbStart.getProgress()) / 2) {
                ToastUtils.showToast(getActivity(), "淡入淡出时间不能超过剪切片段的总时长");
                return null;
            }
            return time;
        } catch (Exception e) {
            ToastUtils.showToast(getActivity(), "请输入纯数字");
            return null;
        }
    }

    /**
     * 获取淡出时长
     *
     * @return 淡出时长
     */
    private Integer getFadeOutTime() {
        try {
            // Same rules as the fade-in value: it must be a number and less than half the selected
            // segment's duration.
            int time = Integer.parseInt(etFadeOut.getText().toString());
            // With an empty selection the limit is 0, so every fade-out value is rejected.
            if (time >= (sbStop.getProgress() - sbStart.getProgress()) / 2) {
                ToastUtils.showToast(getActivity(), "淡入淡出时间不能超过剪切片段的总时长");
                return null;
            }
            return time;
        } catch (Exception e) {
            ToastUtils.showToast(getActivity(), "请输入纯数字");
            return null;
        }
    }

    public void updateAccessibility() {
        // Builds screen-reader descriptions for the six time fields from the current markers. It
        // is called from the start and stop bar listeners, does nothing without music, and takes
        // the total from the entity's own time rather than maxTime.
        if ( cutActivity.musicEntity == null ) return;
        String startNow = StrUtils.format("点击可弹出弹窗手动输入开始时间，当前设置的时间状态信息如下：" +
                        "剪切开始时间：{}；剪切结束时间：{}；已选择的长度：{}；音乐总长度：{}",
                MusicTimeUtils.intToChinese(sbStart.getProgress()),
                MusicTimeUtils.intToChinese(sbStop.getProgress()),
                MusicTimeUtils.intToChinese(sbStop.getProgress() - sbStart.getProgress()),
                MusicTimeUtils.intToChinese(cutActivity.musicEntity.getTime()));
        String stopNow = StrUtils.format("点击可弹出弹窗手动输入结束时间，当前设置的时间状态信息如下：" +
                        "剪切结束时间：{}；剪切开始时间：{}；已选择的长度：{}；音乐总长度：{}",
                MusicTimeUtils.intToChinese(sbStop.getProgress()),
                MusicTimeUtils.intToChinese(sbStart.getProgress()),
                MusicTimeUtils.intToChinese(sbStop.getProgress() - sbStart.getProgress()),
                MusicTimeUtils.intToChinese(cutActivity.musicEntity.getTime()));
        tvStartMinute.setContentDescription(startNow);
        tvStartSecond.setContentDescription(startNow);
        tvStartMillisecond.setContentDescription(startNow);
        tvStopMinute.setContentDescription(stopNow);
        tvStopSecond.setContentDescription(stopNow);
        tvStopMillisecond.setContentDescription(stopNow);
    }

    /**
     * 切出中间部分，保留头尾
     *
     * @param rootView View
     */
    public void removeCentral(View rootView) {
        // Offers two ways to remove the part between the markers. Both write an mp3 named after
        // showMusicEntity, and neither registers a task in TaskCache.
        pause();
        MusicEntity musicEntity = cutActivity.musicEntity;
        if ( musicEntity == null ) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_120));
            return;
        }
        MoreMenuPopupWindow moreMenuPopupWindow = new MoreMenuPopupWindow(getActivity());
        moreMenuPopupWindow.addMenu(StrUtils.get(R.string.toast_243), v -> {
            // The fade variant needs at least 4000 ms before start and after stop, e.g. maxTime
            // 60000 and stop 57000 leave a 3000 ms tail, which is rejected.
            if ( sbStart.getProgress() < 4000 ) {
                ToastUtils.showToast(getActivity(), "开头片段小于4秒，无法使用去除中间部分（淡入淡出模式）");
                return;
            } else if ( maxTime - sbStop.getProgress()  < 4000 ) {
                ToastUtils.showToast(getActivity(), "结尾片段小于4秒，无法使用去除中间部分（淡入淡出模式）");
                return;
            }

            new AutoNameHelper(getActivity()).getAutoName(MyPathConfig.getCutPath(), "", cutActivity.showMusicEntity.getName(),
                    "mp3", new OnStringListener() {
                        @Override
                        public void callback(String outPath) {
                            MusicCutRmCentralUtils.removeForFade(getActivity(),
                                    musicEntity, outPath, MyPathConfig.getCachePath(),
                                    sbStart.getProgress(), sbStop.getProgress(), outputPath ->
                                            new AutoFormatHelper(getActivity())
                                                    .autoFormat(StrUtils.get(R.string.btn_030), outputPath, outputPath));
                        }
                    });
        });
        // The plain variant has no length check and passes the same markers to removeForNormal.
        moreMenuPopupWindow.addMenu(StrUtils.get(R.string.toast_244), v ->
                new AutoNameHelper(getActivity()).getAutoName(MyPathConfig.getCutPath(), "",
                        cutActivity.showMusicEntity.getName(), "mp3", path ->
                        MusicCutRmCentralUtils.removeForNormal(getActivity(),
                                musicEntity, path, MyPathConfig.getCachePath(),
                                sbStart.getProgress(), sbStop.getProgress(), audioPath ->
                                        new AutoFormatHelper(getActivity()).autoFormat(StrUtils.get(R.string.btn_030), audioPath, audioPath))));
        moreMenuPopupWindow.show(rootView);
    }
}
