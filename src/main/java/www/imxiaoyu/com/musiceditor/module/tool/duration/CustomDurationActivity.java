/*
 * Runs a screen where the user sets a target audio length in milliseconds and a fade time, picks a
 * source track, and then starts a job that writes a wav file. The track arrives as JSON in the
 * launching Intent and falls back to the cached track when that is empty. The length lives in
 * blackValue: the step buttons and the time popup change it through setValue, which also writes it
 * to CustomDurationCache. save checks the inputs, asks AutoNameHelper for an output path, then
 * calls itself again with that path to build and start CustomDurationHelper. Cache writes happen
 * on every length change, on track change, before a job starts and in finish.
 */
package www.imxiaoyu.com.musiceditor.module.tool.duration;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.CustomDurationCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicTimeEditorPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.duration.utils.CustomDurationHelper;

/**
 * 功能：定制时长页面
 */
public class CustomDurationActivity extends BaseAppActivity implements View.OnClickListener {

    private TextView tvStartMinute;
    private TextView tvStartSecond;
    private TextView tvStartMillisecond;
    private EditText etFadeTime;

    private ImageView startMinuteAddIv;
    private ImageView startMinuteReduceIv;
    private ImageView startSecondAddIv;
    private ImageView startSecondReduceIv;
    private ImageView startMillisecondAddIv;
    private ImageView startMillisecondReduceIv;

    /**
     * Target length in milliseconds. setValue never leaves it below 0. save refuses anything under
     * 10000.
     */
    private int blackValue = 0;
    private MusicEntity musicEntity;
    private TextView tvMusicName;
    /**
     * Created on the first save that has a path, then reused by later runs.
     */
    private Percent2PopupWindow percentPopupWindow;

    /**
     * The track is passed as JSON under the "music" key, which initData reads back with Gson.
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity){
        Intent intent = new Intent(activity, CustomDurationActivity.class);
        // 音频编辑入参
        String json = new Gson().toJson(musicEntity);
        intent.putExtra("music", json);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_custom_duration;
    }

    /**
     * Reads etFadeTime and tvMusicName, so initView must already have run. setValue adds the
     * cached time to blackValue, which still holds 0 here, so the sum is just the cached value.
     */
    @Override
    protected void onCreateActivity(){
        initTitle("定制时长");
        setTitleBack();
        setTitleMore();
        // 广告
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad),
                findView(R.id.iv_ad_close), 21);
        UMengUtils.onOpenTool("定制时长");
        // 填充缓存
        setValue(CustomDurationCache.getCustomTime());
        etFadeTime.setText(String.valueOf(CustomDurationCache.getFade()));
        // Covers a launch with an empty track by reusing the last track written to
        // CustomDurationCache.
        if (XyObjUtils.isEmpty(musicEntity)){
            musicEntity = CustomDurationCache.getMusic();
        }
        updateName();
        // 积分
        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
    }


    /**
     * Saving here means leaving the screen, including through onMainEvent, keeps the current
     * track, length and fade for the next visit.
     */
    @Override
    public void finish() {
        saveCache();
        super.finish();
    }

    /**
     * Registers the activity as click listener on the time fields, the step buttons, save, music
     * select and music info. etFadeTime and tvMusicName get no listener.
     */
    @Override
    protected void initView() {
        tvStartMinute = findView(R.id.tv_start_minute, this);
        tvStartSecond = findView(R.id.tv_start_second, this);
        tvStartMillisecond = findView(R.id.tv_start_millisecond, this);
        etFadeTime = findView(R.id.et_fade_time);

        startMinuteAddIv = findView(R.id.iv_start_minute_plus, this);
        startMinuteReduceIv = findView(R.id.iv_start_minute_reduce, this);
        startSecondAddIv = findView(R.id.iv_start_second_plus, this);
        startSecondReduceIv = findView(R.id.iv_start_second_reduce, this);
        startMillisecondAddIv = findView(R.id.iv_start_millisecond_plus, this);
        startMillisecondReduceIv = findView(R.id.iv_start_millisecond_reduce, this);

        findView(R.id.tv_save, this);

        findView(R.id.lly_select_music, this);
        tvMusicName = findView(R.id.tv_music_name);
        findView(R.id.rly_music_info, this);
    }

    /**
     * A missing or null JSON string leaves musicEntity null, which onCreateActivity then replaces
     * from the cache.
     */
    @Override
    protected void initData() {
        String json = getIntent().getStringExtra("music");
        musicEntity = new Gson().fromJson(json, MusicEntity.class);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_start_millisecond:
            case R.id.tv_start_minute:
            case R.id.tv_start_second:
                inputTime();
                break;
            // Steps are one second, 50 ms and one minute. The result is clamped at 0, so pressing
            // minus at 00:00.000 stays at 0.
            case R.id.iv_start_second_reduce:
                setValue(-1000);
                break;
            case R.id.iv_start_second_plus:
                setValue(1000);
                break;
            case R.id.iv_start_millisecond_reduce:
                setValue(-50);
                break;
            case R.id.iv_start_millisecond_plus:
                setValue(50);
                break;
            case R.id.iv_start_minute_reduce:
                setValue(-60000);
                break;
            case R.id.iv_start_minute_plus:
                setValue(60000);
                break;
            case R.id.tv_save:
                save(null);
                break;
            case R.id.rly_music_info:
                // With no track chosen yet, tapping the track info does nothing.
                if (musicEntity == null){
                    return;
                }
                new MusicPlayPopupWindow(getActivity()).playByStr(musicEntity.getPath(), null);
                break;
            case R.id.lly_select_music:
                // Only the first selected file that MediaUtils turns into a non-empty MusicEntity
                // is used. The remaining files are ignored.
                File5Activity.selectMusic(getActivity(), multiFileEntity -> {
                    for (File5Entity fileEntity : multiFileEntity){
                        MusicEntity selected = MediaUtils.initMusic(fileEntity.getPath());
                        if (XyObjUtils.isNotEmpty(selected)){
                            musicEntity = selected;
                            updateName();
                            break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * The label changes only for a non-empty track, but the cache is written either way.
     */
    private void updateName(){
        if (XyObjUtils.isNotEmpty(musicEntity)){
            tvMusicName.setText(musicEntity.getName());
        }
        CustomDurationCache.setMusic(musicEntity);
    }

    /**
     * 按增量调整目标时长并刷新显示
     * @param value 增量（毫秒）
     */
    public void setValue(int value){
        // A delta of 0 just redraws the display and re-saves the cache with the current value.
        blackValue += value;
        if (blackValue < 0){
            blackValue = 0;
        }
        // Example: 125350 ms shows minutes 125350/1000/60 = 2, seconds 125/1000%60 → 125%60 = 5,
        // and milliseconds 125350%1000 = 350.
        tvStartMinute.setText(DateUtil.int2Str2(blackValue / 1000 / 60));
        tvStartSecond.setText(DateUtil.int2Str2(blackValue / 1000 % 60));
        tvStartMillisecond.setText(DateUtil.int2Str3(blackValue % 1000));
        CustomDurationCache.setCustomTime(blackValue);
    }

    private void inputTime() {
        MusicTimeEditorPopupWindow musicTimeEditorPopupWindow = new MusicTimeEditorPopupWindow(getActivity());
        // The popup starts at the current length, with 59999999 ms as the upper bound passed to
        // it. setValue(0) then refreshes the fields, saves to the cache and clamps negatives.
        musicTimeEditorPopupWindow.show("音乐目标长度", blackValue, 59999999, totalTime -> {
            ALog.e("返回的时长：{}", totalTime);
            blackValue = totalTime;
            setValue(0);
        });
    }

    /**
     * 保存音频
     * @param savePath 指定文件路径，为 null 时自动生成文件名后再保存
     */
    private void save(String savePath) {
        // Checks run in a fixed order and the first failure shows a toast and stops. An empty or
        // non-numeric fade field fails here.
        if (XyObjUtils.isEmpty(musicEntity)){
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_017));
            return;
        }
        int fade = 0;
        try {
            fade = Integer.parseInt(etFadeTime.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "淡入淡出时间格式错误");
            return;
        }
        // Integer division in the checks below means a length of 10001 allows a fade of at most
        // 5000.
        if (blackValue < 10000) {
            ToastUtils.showToast(getActivity(), "音乐的目标长度不能低于10秒");
            return;
        }
        if (fade < 0) {
            ToastUtils.showToast(getActivity(), "淡入淡出时间不能小于0");
            return;
        }
        if (fade > 10000) {
            ToastUtils.showToast(getActivity(), "淡入淡出时间不能大于10秒");
            return;
        }
        // Example: a 15000 ms target with an 8000 ms fade passes the range check but fails at
        // 15000/2 = 7500 < 8000. The source track is checked the same way.
        if ((musicEntity.getTime() / 2) < fade) {
            ToastUtils.showToast(getActivity(), "已导入音乐的长度不能低于淡入淡出时间的两倍");
            return;
        }
        if ((blackValue / 2) < fade) {
            ToastUtils.showToast(getActivity(), "音乐的目标长度不能低于淡入淡出时间的两倍");
            return;
        }
        // The null branch only fetches a name. Its callback calls save again with the path, so
        // every check runs a second time before the job starts.
        if (savePath == null) {
            AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
            autoNameHelper.getOrderAutoName("定制时长_", musicEntity.getName(), "wav",
                    path -> save(path));
        } else {
            UMengUtils.onTask("定制时长-开始");
            // 登记任务
            TaskCache.addTask(getActivity(), "定制时长");
            // 填充缓存
            saveCache();
            // 进度条
            if (percentPopupWindow == null) {
                // The same popup is reset to 0 of 100 and shown again on each run.
                percentPopupWindow = new Percent2PopupWindow(getActivity());
            }
            percentPopupWindow.setToastTxt(StrUtils.get(R.string.toast_044));
            percentPopupWindow.setPercent(0, 100);
            percentPopupWindow.show();
            // 保存
            CustomDurationHelper.CustomDurationBuilder customDurationBuilder = new CustomDurationHelper.CustomDurationBuilder();
            // Feeds the validated fade, blackValue, track and path to the builder. The listener
            // below moves the progress popup and clears the task registered above.
            customDurationBuilder.setActivity(getActivity())
                    .setFadeTime(fade)
                    .setCustomTime(blackValue)
                    .setInputMusic(musicEntity)
                    .setOutputPath(savePath)
                    .setOnFFmpegRunListener(new OnFFmpegRunListener() {
                        @Override
                        public void progress(int progress, int time) {
                            // The arguments are passed straight through as the popup's current and
                            // total values.
                            percentPopupWindow.setPercent(progress, time);
                        }

                        @Override
                        public void onError(String s) {
                            // On failure the popup is closed and the task entry is removed, so no
                            // output formatting happens.
                            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));
                            percentPopupWindow.dismiss();
                            UMengUtils.onTask("定制时长-失败");
                            // 移除任务
                            TaskCache.removeTask(getActivity());
                        }

                        @Override
                        public void onFinish() {
                            // The save path is given to AutoFormatHelper as both source and
                            // destination.
                            percentPopupWindow.dismiss();
                            AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                            autoFormatHelper.autoFormat("定制时长_", savePath, savePath);
                            UMengUtils.onTask("定制时长-成功");
                            // 移除任务
                            TaskCache.removeTask(getActivity());
                        }

                        @Override
                        public void onCancel() {
                            // Cancel only logs. It neither closes the popup nor removes the task
                            // entry.
                            ALog.e("任务取消");
                        }
                    })
                    .build()
                    .customStart();
        }
    }

    /**
     * The track and length are always stored. An unparsable fade is skipped, so the cache keeps
     * the previous fade.
     */
    private void saveCache(){
        // 音频
        CustomDurationCache.setMusic(musicEntity);
        // 时长
        CustomDurationCache.setCustomTime(blackValue);
        // 淡入淡出
        try {
            // The fade is parsed again from the text field because it is not kept in any field.
            CustomDurationCache.setFade(Integer.parseInt(etFadeTime.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Back removes the task entry before the default handling closes the screen, and that handling
     * goes through finish and saveCache.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 移除任务
            TaskCache.removeTask(getActivity());
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int emitType, Object data) {
        // Other event types are ignored. Going to the index closes this screen through finish,
        // which also saves the cache.
        if (emitType == BaseEvent.EVENT_GO_INDEX){
            // 关闭页面
            finish();
        }
    }
}
