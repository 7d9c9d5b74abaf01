/*
 * Records microphone audio to a temporary PCM file and saves it as a WAV, optionally with a
 * background track playing during recording and another track mixed in afterwards. The user picks
 * up to two tracks with fade and volume values; startRecordPrepare first renders processed cache
 * copies (the use… fields) from the picked originals (the input… fields), then calls itself again
 * so that startRecord plays the processed track and starts the recorder. Elapsed time is kept by
 * hand across pause and resume in timeRecording and lastTimeForStart, and stopRecord uses it to
 * decide whether mixing is allowed. A non-null audioRecordingUtils marks a session in progress,
 * whether running or paused, and blocks input changes and closing. The picked tracks and their
 * settings are persisted through RecordCache on each input change and on destroy.
 */
package www.imxiaoyu.com.musiceditor.module.tool.recording;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.KeyboardUtils;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.AudioRecordingUtils;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.util.Pcm2WavUtils;
import www.imxiaoyu.com.musiceditor.common.widget.RecordWaveView;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.settings.FontScaleCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.RecordCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.core.utils.MyMediaUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.CheckFilePermissionsHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.recording.utils.RecordHelper;

public class RecordingActivity extends BaseAppActivity implements View.OnClickListener {
    // 波纹画布
    private RecordWaveView recordWaveView;
    /**
     * Start button; it is visible while the session is idle or paused, and the pause button is
     * visible while recording runs, so stopRecord reads rlyPause's visibility to know whether a
     * segment is still open.
     */
    private RelativeLayout rlyStart;
    // 开始时间
    private long lastTimeForStart;
    /**
     * Milliseconds recorded in finished segments; pauseRecord adds each segment to it and a new
     * session resets it to 0.
     */
    private long timeRecording;
    private TextView tvRecording;
    // 停止录音
    private RelativeLayout rlyStop;
    // 暂停录音
    private RelativeLayout rlyPause;

    // 播放音乐
    private MusicEntity inputPlayMusicEntity;
    /**
     * Processed cache copy of inputPlayMusicEntity with fade and volume applied;
     * startRecordPrepare fills it, startRecord plays it, and stopRecord clears it.
     */
    private MusicEntity usePlayMusicEntity;
    private TextView tvPlayName;
    private TextView tvPlayInfo;
    private LinearLayout llyPlayInfo;

    // 混入音乐
    private MusicEntity inputMixMusicEntity;
    /**
     * Processed cache copy of the mix track with volume only (fade 0); stopRecord hands it to
     * RecordHelper.save and then clears it.
     */
    private MusicEntity useMixMusicEntity;
    private TextView tvMixName;
    private TextView tvMixInfo;
    private LinearLayout llyMixInfo;

    /**
     * Fade and volume fields hold plain integers; getIntByEt clamps them to 0..10000, and 2000 and
     * 100 are the defaults used wherever a value is missing.
     */
    private EditText etPlayFade;
    private EditText etMixFade;
    private EditText etPlayDb;
    private EditText etMixDb;

    // 录音工具
    private AudioRecordingUtils audioRecordingUtils;

    // 录音保存路径（绝对路径）
    private String saveFilePath;

    @Override
    protected int getLayoutId() {
        // A larger layout variant is used when the big font setting is on; both layouts must
        // define every view id looked up in initView.
        if (FontScaleCache.isBig()) {
            return R.layout.activity_recording_big;
        }
        return R.layout.activity_recording;
    }

    @Override
    protected void initView() {
        // 波纹画布
        this.recordWaveView = findView(R.id.recordWaveView);
        // 时间
        this.tvRecording = findView(R.id.tv_recording);

        // 播放音乐
        this.tvPlayName = findView(R.id.tv_play_name);
        this.tvPlayInfo = findView(R.id.tv_play_info);
        // Passing this registers the activity as click listener, so every view found with this
        // must have a case in onClick.
        this.llyPlayInfo = findView(R.id.lly_play_info, this);

        // 混入音乐
        this.tvMixName = findView(R.id.tv_mix_name);
        this.tvMixInfo = findView(R.id.tv_mix_info);
        this.llyMixInfo = findView(R.id.lly_mix_info, this);

        // 开始录音
        this.rlyStart = findView(R.id.rly_start, this);
        // 停止录音
        this.rlyStop = findView(R.id.rly_stop, this);
        // 暂停录音
        this.rlyPause = findView(R.id.rly_pause, this);

        // 淡入淡出
        this.etPlayFade = findView(R.id.et_play_fade);
        this.etMixFade = findView(R.id.et_mix_fade);

        // 音量
        this.etPlayDb = findView(R.id.et_play_db);
        this.etMixDb = findView(R.id.et_mix_db);

        // 播放音乐输入
        findView(R.id.lly_input_play, this);
        // 混入音乐输入
        findView(R.id.lly_input_mix, this);
        // 移除播放音乐
        findView(R.id.tv_play_remove, this);
        // 移除混入音乐
        findView(R.id.tv_mix_remove, this);
        // 播放音乐测试
        findView(R.id.tv_play_play, this);
        // 混入音乐测试
        findView(R.id.tv_mix_play, this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreateActivity() {
        // 初始化目录栏
        initTitle(R.string.btn_037);
        // 设置返回按钮
        setTitleBack();
        // 创建更多按钮
        setTitleMore();
        // 判断权限
        if (RecordCache.isFirstOpen()) {
            // On the very first open the microphone permission is requested; the first-open flag
            // is cleared only in the callback, after which the same check runs as on later opens.
            permissionRequests(getActivity(), Manifest.permission.RECORD_AUDIO, allowed -> {
                // 记录已调取过一次权限
                RecordCache.setFirstOpen(false);
                cheekPermission();
            });

        } else {
            cheekPermission();
        }
        // 初始化广告
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 10);
        // 友盟
        UMengUtils.onOpenTool("录音");
        // 初始化输入缓存信息
        initCache();
    }

    // 检查权限
    public void cheekPermission() {
        // Only the denied case reacts; when the permission is granted nothing happens here and
        // recording is started from the start button.
        permissionCheck(getActivity(), Manifest.permission.RECORD_AUDIO, allowed -> {
            if (!allowed) {
                notPermission();
            }
        });
    }
    
    private void notPermission() {
        // Offers two choices: the left button only closes the popup, and the right button opens
        // this app's system settings page so the user can grant the permission there.
        ToastPopup toastPopup = new ToastPopup(getActivity());
        toastPopup.setContent(getString(R.string.toast_122));
        toastPopup.setOnClickLeftListener(getString(R.string.common_btn_002), view -> {
            toastPopup.dismiss();
        });
        toastPopup.setOnClickRightListener(getString(R.string.btn_080), view -> {
            // 跳转到应用详情设置页
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });

        // Showing is delayed by 200 ms through the root view rather than done at once, so the
        // popup appears after the current frame work has run.
        getView().postDelayed(() -> {
            toastPopup.show();
        }, 200);
    }

    @Override
    public void onMainEvent(int eventCode, Object obj) {
        switch (eventCode) {
            case BaseEvent.EVENT_GO_INDEX: // 关闭
                // This goes through the overridden finish, so an unfinished recording still gets
                // the confirmation popup.
                finish();
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_start: // 开始录音
                startRecordPrepare();
                break;
            case R.id.rly_pause: // 暂停录音
                pauseRecord();
                break;
            case R.id.rly_stop: // 停止录音
                stopRecord();
                break;
            case R.id.lly_input_play: // 播放音乐输入
                // Both inputs and both remove actions are refused while a session exists, so the
                // processed copies and the saved inputs cannot change under a running recording.
                if (checkRecordState()) {
                    return;
                }

                File5Activity.selectMusic(getActivity(), new File5Activity.SelectFileCallBack() {
                    @Override
                    public void finish(File5Entity[] selectEntitys) {
                        // Takes the first selected file that MediaUtils can read as music and
                        // ignores the rest; if none can be read, the current input stays
                        // unchanged.
                        for (File5Entity selectEntity : selectEntitys) {
                            MusicEntity picked = MediaUtils.initMusic(selectEntity.getPath());
                            if (XyObjUtils.isNotEmpty(picked)) {
                                inputPlayMusicEntity = picked;
                                updateInputInfo();
                                return;
                            }
                        }
                    }
                });
                break;
            case R.id.lly_input_mix: // 混入音乐输入
                if (checkRecordState()) {
                    return;
                }

                File5Activity.selectMusic(getActivity(), new File5Activity.SelectFileCallBack() {
                    @Override
                    public void finish(File5Entity[] selectEntitys) {
                        for (File5Entity selectEntity : selectEntitys) {
                            MusicEntity picked = MediaUtils.initMusic(selectEntity.getPath());
                            if (XyObjUtils.isNotEmpty(picked)) {
                                inputMixMusicEntity = picked;
                                updateInputInfo();
                                return;
                            }

                        }
                    }
                });
                break;
            case R.id.tv_play_remove: // 移除播放音乐
                if (checkRecordState()) {
                    return;
                }

                // Only the original is cleared; a processed copy made before is dropped by
                // stopRecord, and updateInputInfo persists the removal.
                inputPlayMusicEntity = null;
                updateInputInfo();
                break;
            case R.id.tv_mix_remove: // 移除混入音乐
                if (checkRecordState()) {
                    return;
                }

                inputMixMusicEntity = null;
                updateInputInfo();
                break;
            case R.id.tv_play_play: // 播放音乐测试
                tryPlaying(false);
                break;
            case R.id.tv_mix_play: // 混入音乐测试
                tryPlaying(true);
                break;
        }
    }

    private boolean checkFilePermissionsAndToast() {
        CheckFilePermissionsHelper checkFilePermissionsHelper = new CheckFilePermissionsHelper(getActivity());
        File otherFile = new File(MyPathConfig.getOtherPath());
        // The same message is passed to the helper, which decides whether to show it; false means
        // recording must not start.
        String printStr = "录音失败，当前没有读写权限，请授权后重试";
        return checkFilePermissionsHelper.check(otherFile.getParent(), printStr);
    }

    // 音量及效果试听
    private void tryPlaying(boolean isMix) {
        // Hiding the keyboard ends editing so the fields are read with what the user typed.
        KeyboardUtils.HideKeyboard(etMixFade);

        // Validation covers both tracks, so a preview of one track is refused when the other
        // track's settings are invalid or too long a fade is set.
        if (checkInputMusicInfo()) {
            return;
        }

        MusicEntity nowTrySelectEntity;
        int tryFade;
        int tryDb;
        if (isMix) {
            nowTrySelectEntity = this.inputMixMusicEntity;
            tryFade = getIntByEt(this.etMixFade, 2000);
            tryDb = getIntByEt(this.etMixDb, 100);
        } else {
            nowTrySelectEntity = this.inputPlayMusicEntity;
            tryFade = getIntByEt(this.etPlayFade, 2000);
            tryDb = getIntByEt(this.etPlayDb, 100);
        }

        if (XyObjUtils.isEmpty(nowTrySelectEntity)) {
            ToastUtils.showToast(getActivity(), "请先导入音乐");
            return;
        }

        // Each preview writes to a new random file in the cache directory, so repeated previews
        // never overwrite a file that may still be playing.
        String tryPath = StrUtils.format("{}{}{}.wav",
                MyPathConfig.getCachePath(),
                File.separator,
                UUID.randomUUID().toString());

        RecordHelper recordHelper = new RecordHelper(getActivity());
        recordHelper.fadeAndDbByOne(nowTrySelectEntity.getPath(), tryPath, tryFade, tryDb,
                selectPaths -> {
                    // An empty result means processing produced nothing; nothing is played and no
                    // message is shown.
                    if (selectPaths.size() <= 0) {
                        return;
                    }

                    File5Entity tryPathFile5Entity = MyMediaUtils.initMusicToFile5(selectPaths.get(0));
                    if (XyObjUtils.isNotEmpty(tryPathFile5Entity)) {
                        MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                        musicPlayPopupWindow.playByStr(tryPathFile5Entity.getMusicEntity().getPath(), null);
                    }
                });
    }

    // 检查录音状态
    private boolean checkRecordState() {
        // A non-null recorder means a session was started and not yet stopped, including while
        // paused.
        if (XyObjUtils.isNotEmpty(this.audioRecordingUtils)) {
            ToastUtils.showToast(getActivity(), "当前录音尚未结束，请结束录音后再执行此操作");
            return true;
        }
        return false;
    }

    // 停止录音
    private void stopRecord() {
        // If the pause button is visible a segment is still open, so its length is added; e.g.
        // 4000 ms saved plus 2500 ms since the last start gives 6500 ms, while a paused session
        // uses timeRecording alone.
        long nowTimeRecording = timeRecording + (this.rlyPause.getVisibility() == View.VISIBLE ? (DateUtil.getTimeForLong() - lastTimeForStart) : 0);
        ALog.e("当前录音总时长：{}", nowTimeRecording);

        // 暂停音乐播放
        MusicPlayHelper.pause();
        // 移除波纹
        this.recordWaveView.setVolume(0);
        // 结束录音
        if (XyObjUtils.isEmpty(this.audioRecordingUtils)) {
            ToastUtils.showToast(getActivity(), "请先开始录音");
            return;
        }
        if (this.audioRecordingUtils != null) {
            this.audioRecordingUtils.stopRecording();
            this.audioRecordingUtils = null;
            this.lastTimeForStart = 0;
            this.timeRecording = 0;
        }
        // Reset here, not in the block above, so the display always returns to zero after a real
        // stop.
        updateTime(0);
        // 修改画面效果
        this.rlyPause.setVisibility(View.GONE);
        this.rlyStart.setVisibility(View.VISIBLE);
        // The processed copies belong to this recording only; the next start rebuilds them from
        // the current inputs and settings, on every save path.
        MusicEntity mixEntity = useMixMusicEntity;
        useMixMusicEntity = null;
        usePlayMusicEntity = null;
        // 录音
        if (XyObjUtils.isEmpty(inputMixMusicEntity)) {
            // 若无输入背景音乐则直接转换保存
            saveByNotBgm();
            return;
        }
        // 输入了音乐背景 判断录制时长是否过短
        if (nowTimeRecording < (5 * 1000)) {
            ToastUtils.showToast(getActivity(), "录音时长低于5秒钟，无法加入背景音乐");
            saveByNotBgm();
            return;
        }

        // 否则加入背景音乐后保存
        DateUtil dateUtil = new DateUtil();
        // One timestamp is shared by both output names so the plain and mixed files of one take
        // pair up; getNotRepeatName keeps either name from clashing with an existing file.
        String nowTime = dateUtil.longToString(DateUtil.getTimeForLong(), StrUtils.get(R.string.toast_176)) ;
        // 不带背景音乐
        String tryPathNoBgm = AutoNameHelper.getNotRepeatName(
                MyPathConfig.getOtherPath(),
                StrUtils.format("录音_无背景音乐_{}", nowTime),
                "wav"
        );
        // 带背景音乐
        String tryPathHasBgm = AutoNameHelper.getNotRepeatName(
                MyPathConfig.getOtherPath(),
                StrUtils.format("录音_有背景音乐_{}", nowTime),
                "wav"
        );

        RecordHelper recordHelper = new RecordHelper(getActivity());
        // Writes the plain recording and the version mixed with mixEntity, then formats
        // the returned path.
        recordHelper.save(
                saveFilePath,
                mixEntity,
                tryPathNoBgm,
                tryPathHasBgm,
                getIntByEt(etMixFade, 2000),
                path -> {
                    // The path given to the callback is used as both source and destination of the
                    // format step.
                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_037), path, path);
                    UMengUtils.onTask("录音-成功");
                }
        );
    }

    // 暂停录音
    private void pauseRecord() {
        // The background track is paused together with the recorder so the two stay aligned for
        // startRecord's seek on resume.
        MusicPlayHelper.pause();
        if (this.audioRecordingUtils != null) {
            this.audioRecordingUtils.pauseRecording();
        }

        // Closes the current segment: e.g. start at 10000, pause at 13000 adds 3000 ms;
        // lastTimeForStart is moved to now so a second pause press adds only the time since this
        // one.
        this.timeRecording += (DateUtil.getTimeForLong() - this.lastTimeForStart);
        this.lastTimeForStart = DateUtil.getTimeForLong();
        updateTime(this.timeRecording);

        // 修改画面效果
        this.rlyPause.setVisibility(View.GONE);
        this.rlyStart.setVisibility(View.VISIBLE);
    }

    // 检查操作是否允许
    private boolean checkInputMusicInfo() {
        // getIntByEt clamps every parsed value into 0..10000, so -1 can only come back on a parse
        // failure and works as the error marker.
        if (Objects.equals(-1, getIntByEt(etPlayFade, -1))
                || Objects.equals(-1, getIntByEt(etPlayDb, -1))
                || Objects.equals(-1, getIntByEt(etMixFade, -1))
                || Objects.equals(-1, getIntByEt(etMixDb, -1))) {
            ToastUtils.showToast(getActivity(), "淡入淡出或音量设置格式有误，请输入大于0且小于10000的纯数字");
            return true;
        }

        // 若输入了播放音乐
        if(XyObjUtils.isNotEmpty(inputPlayMusicEntity)) {
            // 判断其时间是否足够
            if ((inputPlayMusicEntity.getTime() / 2) < getIntByEt(etPlayFade, 2 * 1000)) {
                ToastUtils.showToast(getActivity(), "录制时播放的音乐时长过短，请换时长更长一些的音乐");
                return true;
            }
        }

        // 若输入了混入音乐
        if (XyObjUtils.isNotEmpty(inputMixMusicEntity)) {
            // 判断其时间是否足够
            if ((inputMixMusicEntity.getTime() / 2) < getIntByEt(etMixFade, 2 * 1000)) {
                ToastUtils.showToast(getActivity(), "录制后加入的背景音乐时长过短，请换时长更长一些的音乐");
                return true;
            }
        }

        return false;
    }

    // 从ed上获取数值
    private int getIntByEt(EditText editText, int errorInt) {
        // Parsing failures of any kind, including an empty field, fall through to the toast and
        // errorInt, so callers choose their own fallback.
        try {
            String str = editText.getText().toString();
            int number = Integer.parseInt(str);
            // Out-of-range values are clamped and written back so the field shows what was used:
            // "-5" becomes 0, "12000" becomes 10000.
            if (number < 0) {
                number = 0;
                editText.setText("0");
            }
            if (number > 10000) {
                number = 10000;
                editText.setText(String.valueOf(number));
            }
            return number;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "请输入纯数字");
        }

        return errorInt;
    }

    private void startRecordPrepare() {
        // Returns early when storage access is missing, before any track processing or recording
        // starts.
        if (!checkFilePermissionsAndToast()) {
            return;
        }

        // Processing is needed only when a picked track has no processed copy yet; after
        // processing, the recursive call finds both copies set and goes straight to startRecord.
        if ((XyObjUtils.isNotEmpty(inputPlayMusicEntity) && XyObjUtils.isEmpty(usePlayMusicEntity))
                || (XyObjUtils.isNotEmpty(inputMixMusicEntity) && XyObjUtils.isEmpty(useMixMusicEntity))) {
            // 检测输入音乐信息
            if (checkInputMusicInfo()) {
                return;
            }

            // 准备共用信息
            List<String> inputPaths = new ArrayList<>();
            List<String> outputPaths = new ArrayList<>();
            List<Integer> times = new ArrayList<>();
            List<Integer> dbs = new ArrayList<>();
            String playMusicCachePath = StrUtils.format("{}{}{}.wav",
                    MyPathConfig.getCachePath(),
                    File.separator,
                    UUID.randomUUID().toString());
            String mixMusicCachePath = StrUtils.format("{}{}{}.wav",
                    MyPathConfig.getCachePath(),
                    File.separator,
                    UUID.randomUUID().toString());
            // 填入播放音乐信息
            if (XyObjUtils.isNotEmpty(inputPlayMusicEntity)) {
                inputPaths.add(inputPlayMusicEntity.getPath());
                outputPaths.add(playMusicCachePath);
                times.add(getIntByEt(this.etPlayFade, 2000));
                dbs.add(getIntByEt(this.etPlayDb, 100));
            }

            // 填入混入音乐信息
            if (XyObjUtils.isNotEmpty(inputMixMusicEntity)) {
                inputPaths.add(inputMixMusicEntity.getPath());
                outputPaths.add(mixMusicCachePath);
                // The mix track is processed with fade 0 because its fade is applied later in
                // stopRecord's save call; only its volume is set now.
                times.add(0);
                dbs.add(getIntByEt(etMixDb, 100));
            }

            // 转换音乐
            RecordHelper recordHelper = new RecordHelper(getActivity());
            recordHelper.fadeAndDb(inputPaths, outputPaths, times, dbs,
                    selectPaths -> {
                        // The copies are read back from the cache paths chosen before the call,
                        // not from selectPaths.
                        if (XyObjUtils.isNotEmpty(inputPlayMusicEntity)) {
                            usePlayMusicEntity = MediaUtils.initMusic(playMusicCachePath);
                        }
                        if (XyObjUtils.isNotEmpty(inputMixMusicEntity)) {
                            useMixMusicEntity = MediaUtils.initMusic(mixMusicCachePath);
                        }

                        // 若有音乐处理成功，则重新检查并开始录音
                        if (selectPaths.size() > 0 && (!XyObjUtils.isEmpty(useMixMusicEntity) || !XyObjUtils.isEmpty(usePlayMusicEntity))) {
                            startRecordPrepare();
                        } else {
                            ToastUtils.showToast(getActivity(), "未知错误");
                        }
                    });

            // 流程结束
            return;
        }

        // 开始录音
        startRecord();
    }

    // 开始录音
    private void startRecord() {
        // 开始播放音乐
        if (XyObjUtils.isNotEmpty(usePlayMusicEntity)) {
            // 准备播放的音乐
            MusicPlayHelper.initMusic(usePlayMusicEntity.getPath());
            // Loops the background track for as long as recording runs, by seeking to 0 and
            // restarting on each completion.
            MusicPlayHelper.setOnCompletionListener(mp -> {
                // 当音乐播放完毕后
                // 重置音乐播放的位置
                MusicPlayHelper.seekTo(0);
                // 重新开始播放
                MusicPlayHelper.start();
            });
        }

        // 录音
        this.lastTimeForStart = DateUtil.getTimeForLong();
        // A null recorder means a fresh session: the counter resets, and a new random PCM path is
        // made so takes never share a file.
        if (this.audioRecordingUtils == null) {
            // 初始化
            UMengUtils.onTask("录音-开始");
            this.timeRecording = 0;
            this.audioRecordingUtils = new AudioRecordingUtils();
            this.saveFilePath = StrUtils.format("{}{}{}.pcm",
                    MyPathConfig.getCachePath(),
                    File.separator,
                    UUID.randomUUID().toString()
            );
            this.audioRecordingUtils.init(getActivity(),
                    saveFilePath, volume -> {
                        // Called with each input level; it drives the wave view and refreshes the
                        // timer as saved time plus the open segment.
                        recordWaveView.setVolume((int) volume);
                        long nowTimeRecording = 0;
                        if (audioRecordingUtils != null) {
                            nowTimeRecording = timeRecording + (DateUtil.getTimeForLong() - lastTimeForStart);
                        }
                        updateTime(nowTimeRecording);
                    });
        }

        // 从准备好的音乐位置开始播放
        if (XyObjUtils.isNotEmpty(usePlayMusicEntity)) {
            if (this.audioRecordingUtils != null) {
                // Resumes the track where it would be if it had looped all along: e.g. 70000 ms
                // recorded on a 30000 ms track seeks to 70000 % 30000 = 10000.
                int seekTo = (int)((this.timeRecording + (DateUtil.getTimeForLong() - this.lastTimeForStart)) % usePlayMusicEntity.getTime());
                MusicPlayHelper.seekTo(seekTo);
            }
            MusicPlayHelper.start();
        }
        this.audioRecordingUtils.startRecording();

        // 修改画面效果
        this.rlyPause.setVisibility(View.VISIBLE);
        this.rlyStart.setVisibility(View.GONE);
    }

    // 初始化缓存信息
    private void initCache() {
        // Fade and volume fields are restored only for tracks that were restored, so a missing
        // track leaves its fields at the layout's values.
        inputPlayMusicEntity = RecordCache.getPlay();
        inputMixMusicEntity = RecordCache.getMix();
        if (XyObjUtils.isNotEmpty(inputPlayMusicEntity)) {
            etPlayFade.setText(String.valueOf(RecordCache.getPlayFade()));
            etPlayDb.setText(String.valueOf(RecordCache.getPlayDb()));
        }

        if (XyObjUtils.isNotEmpty(inputMixMusicEntity)) {
            etMixFade.setText(String.valueOf(RecordCache.getMixFade()));
            etMixDb.setText(String.valueOf(RecordCache.getMixDb()));
        }

        updateInputInfo();
    }

    private void saveRecordCache() {
        // 保存配置
        if (XyObjUtils.isEmpty(inputPlayMusicEntity)) {
            // With no track its settings are stored as the defaults 100 and 2000, so a later pick
            // starts from them.
            RecordCache.setPlay(null);
            RecordCache.setPlayDb(100);
            RecordCache.setPlayFade(2000);
        } else {
            RecordCache.setPlay(inputPlayMusicEntity);
            RecordCache.setPlayDb(getIntByEt(etPlayDb, 100));
            RecordCache.setPlayFade(getIntByEt(etPlayFade, 2000));
        }

        if (XyObjUtils.isEmpty(inputMixMusicEntity)) {
            RecordCache.setMix(null);
            RecordCache.setMixDb(100);
            RecordCache.setMixFade(2000);
        } else {
            RecordCache.setMix(inputMixMusicEntity);
            RecordCache.setMixDb(getIntByEt(etMixDb, 100));
            RecordCache.setMixFade(getIntByEt(etMixFade, 2000));
        }
    }

    // 更新使用背景音乐数增益数信息展示
    private void updateInputInfo() {
        // Both panels are hidden first and shown again only for tracks that are set, so a removed
        // track's panel disappears.
        llyPlayInfo.setVisibility(View.GONE);
        llyMixInfo.setVisibility(View.GONE);

        // 更新播放音乐输入框
        if (XyObjUtils.isNotEmpty(inputPlayMusicEntity)) {
            llyPlayInfo.setVisibility(View.VISIBLE);
            tvPlayName.setText("");
            if (StrUtils.isNotEmpty(inputPlayMusicEntity.getName())) {
                tvPlayName.setText(inputPlayMusicEntity.getName());
            }
            String infoStr = StrUtils.format("{}    {}    {}",
                    MusicTimeUtils.intToChineseSecond(inputPlayMusicEntity.getTime()),
                    MyFileUtils.getPrefix(inputPlayMusicEntity.getPath()),
                    MyFileUtils.getFileSizeName(getActivity(), inputPlayMusicEntity.getSize()));
            tvPlayInfo.setText("");
            if (StrUtils.isNotEmpty(infoStr)) {
                tvPlayInfo.setText(infoStr);
            }
        }

        // 更新混入音乐输入框
        if (XyObjUtils.isNotEmpty(inputMixMusicEntity)) {
            llyMixInfo.setVisibility(View.VISIBLE);
            tvMixName.setText("");
            if (StrUtils.isNotEmpty(inputMixMusicEntity.getName())) {
                tvMixName.setText(inputMixMusicEntity.getName());
            }
            String infoStr = StrUtils.format("{}    {}    {}",
                    MusicTimeUtils.intToChineseSecond(inputMixMusicEntity.getTime()),
                    MyFileUtils.getPrefix(inputMixMusicEntity.getPath()),
                    MyFileUtils.getFileSizeName(getActivity(), inputMixMusicEntity.getSize()));
            tvMixInfo.setText("");
            if (StrUtils.isNotEmpty(infoStr)) {
                tvMixInfo.setText(infoStr);
            }
        }

        // 保存输入信息
        saveRecordCache();
    }

    // 停止录音
    @Override
    public void onDestroy() {
        // Stops a session still open when the screen is destroyed; the PCM file is not converted
        // on this path.
        if (this.audioRecordingUtils != null) {
            this.audioRecordingUtils.stopRecording();
            this.audioRecordingUtils = null;
        }
        // 保存输入信息
        saveRecordCache();

        super.onDestroy();
    }

    // 按下返回键执行
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key removes this activity from TaskCache before the default handling,
                // which in turn may reach finish.
                TaskCache.removeTask(getActivity());
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // While a session exists, closing asks for confirmation; only the popup's right button
        // really closes, by calling super.finish and skipping this check.
        if (this.audioRecordingUtils != null) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent(StrUtils.get(R.string.toast_177));
            toastPopup.show();
            toastPopup.setOnClickRightListener(StrUtils.get(R.string.btn_089), view -> {
                super.finish();
            });

            return;
        }

        super.finish();
    }

    // 界面处于可视状态
    @Override
    public void onStart() {
        super.onStart();

        // 屏幕常亮处理
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();

        // 取消屏幕常亮
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void updateTime(long time) {
        // The long total is cast to int before formatting, as the formatter takes an int.
        this.tvRecording.setText(MusicTimeUtils.intToFfmpeg((int)time));
    }

    /**
     * Converts the session's PCM file into a new, non-clashing WAV named from a resource string
     * and the current time, then runs the format step on it.
     */
    private void saveByNotBgm() {
        // 转换为wav
        DateUtil dateUtil = new DateUtil();
        String nowTime = dateUtil.longToString(DateUtil.getTimeForLong(), StrUtils.get(R.string.toast_176)) ;
        String outputPath = AutoNameHelper.getNotRepeatName(
                MyPathConfig.getOtherPath(),
                StrUtils.format("{}_{}",
                        StrUtils.get(R.string.btn_037),
                        nowTime),
                "wav"
        );
        // The loading text stays up from here until the task's finish callback dismisses it.
        showTextLoading(StrUtils.get(R.string.toast_044));
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                Pcm2WavUtils pcm2WavUtils = new Pcm2WavUtils();
                // The three numbers tell the converter the format of the raw data; they must
                // describe the data as written by the recorder, or the WAV header will not match
                // its samples.
                pcm2WavUtils.convertPcm2Wav(saveFilePath, outputPath, 48000, 2, 16);
            }

            @Override
            public void finish(String str) {
                // The format step runs only after the conversion, so it always works on the
                // completed WAV.
                dismissTextLoading();
                // 执行格式化
                AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_037), outputPath, outputPath);
                UMengUtils.onTask("录音-成功");
            }
        });
    }
}
