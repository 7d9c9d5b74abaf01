/*
 * Applies a stereo surround effect to one audio file by running three ffmpeg passes in sequence:
 * startLeft and startRight each write a volume-modulated copy of the input to a cache WAV, and
 * vocalTractCompose merges them so the first copy feeds the left channel and the second the right.
 * The track comes from MusicStereoCache, filled by startThisActivity, or from the file picker, and
 * inputMusic validates it. The effect is set by two on-screen counters, the period (2 to 20) and
 * the depth (1 to 5). A single progress popup spans all three passes, and closing it sets
 * isStopped, which is checked only before the merge. Save asks AutoNameHelper for an output path
 * and registers a task; play writes to a cache WAV and opens a player.
 */
package www.imxiaoyu.com.musiceditor.module.tool.tract;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.MusicStereoCache;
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
 * 声道环绕
 */
public class VocalTractSurroundActivity extends BaseAppActivity implements View.OnClickListener {
    private static final String ACTIVITY_MUSIC = "ACTIVITY_MUSIC";

    /**
     * Current input track; null means no usable track, and save and play then only show a toast.
     */
    private MusicEntity musicEntity;//声音实体类

    private EditorPopupWindow editorPopupWindow;
    private Percent2PopupWindow percentPopupWindow;

    private TextView tvInputName;//音乐名称
    private TextView tvStartTime, tvRange;//开始时间，范围

    /**
     * Set by the progress popup's dismiss listener and cleared at the start of each run;
     * vocalTractCompose reads it to skip the merge and delete both intermediates.
     */
    private boolean isStopped = false;
    /**
     * Track duration copied at run start; the progress bar total is three times this value, one
     * share per ffmpeg pass.
     */
    private int musicTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vocal_tract_surround;
    }

    @Override
    public void onMainEvent(int what, Object obj) {
        if (what == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }

    @Override
    protected void initData() {
        // Takes whatever MusicStereoCache holds; inputMusic validates it later.
        musicEntity = MusicStereoCache.getMusic();
    }

    @Override
    protected void initView() {
        findView(R.id.lly_select_music, this);
        findView(R.id.rly_music_info, this);
        findView(R.id.tv_save, this);
        findView(R.id.tv_play, this);

        tvInputName = findView(R.id.tv_music_name);

        tvStartTime = findView(R.id.tv_start_time);
        tvRange = findView(R.id.tv_range);
        findView(R.id.iv_start_time_plus, this);
        findView(R.id.iv_start_time_minus, this);
        findView(R.id.iv_range_plus, this);
        findView(R.id.iv_range_minus, this);
    }

    /**
     * Shows the track name only if the path is an existing file with an accepted extension;
     * otherwise it clears musicEntity so save and play refuse to run.
     */
    public void inputMusic() {
        if (musicEntity == null) {
            return;
        }
        if (TextUtils.isEmpty(musicEntity.getPath()) || !MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getContext(), getString(R.string.toast_066));
            musicEntity = null;
            return;
        }
        String inputPath = musicEntity.getPath();
        // The suffix check is case-sensitive, so "song.MP3" is rejected and only the five
        // lowercase extensions pass.
        if (!inputPath.endsWith(".mp3") && !inputPath.endsWith(".m4a") && !inputPath.endsWith(".wav") && !inputPath.endsWith(".flac") && !inputPath.endsWith(".wma")) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent(StrUtils.get(R.string.toast_186));
            toastPopup.show();
            musicEntity = null;
            return;
        }
        tvInputName.setText(musicEntity.getName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_select_music: {
                // Only the first selected entry that MediaUtils.initMusic can load is used, and
                // the rest are ignored. A failed initMusic leaves musicEntity as it was.
                File5Activity.selectMusic(getActivity(), entitys -> {
                    for (File5Entity entity : entitys) {
                        MusicEntity picked = MediaUtils.initMusic(entity.getPath());
                        if (XyObjUtils.isNotEmpty(picked)) {
                            musicEntity = picked;
                            inputMusic();
                            break;
                        }
                    }
                });
                break;
            }
            case R.id.rly_music_info: {
                if (musicEntity != null) {
                    MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                    musicPlayPopupWindow.playByStr(musicEntity.getPath(), null);
                }
                break;
            }
            case R.id.tv_save: {
                doSurround(false);
                break;
            }
            case R.id.tv_play: {
                doSurround(true);
                break;
            }
            case R.id.iv_start_time_plus: {
                // The period counter is parsed from its own text and held between 2 and 20
                // seconds; for example 20 plus one stays 20.
                int times = Integer.parseInt(tvStartTime.getText().toString()) + 1;
                if (times > 20) {
                    times = 20;
                }
                tvStartTime.setText(times + "");
                break;
            }
            case R.id.iv_start_time_minus: {
                int times = Integer.parseInt(tvStartTime.getText().toString()) - 1;
                if (times < 2) {
                    times = 2;
                }
                tvStartTime.setText(times + "");
                break;
            }
            case R.id.iv_range_plus: {
                // The depth counter stays between 1 and 5; startLeft and startRight add 4 to it,
                // so the gain swing they use runs from 0.5 to 0.9.
                int times = Integer.parseInt(tvRange.getText().toString()) + 1;
                if (times >= 5) {
                    times = 5;
                }
                tvRange.setText(times + "");
                break;
            }
            case R.id.iv_range_minus: {
                int times = Integer.parseInt(tvRange.getText().toString()) - 1;
                if (times <= 1) {
                    times = 1;
                }
                tvRange.setText(times + "");
                break;
            }
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.btn_044));
        setTitleBack();
        setTitleMore();

        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 14);

        // Posted to the view's queue so validation and the toast or popup it may show run after
        // the current creation work.
        getView().post(new Runnable() {
            @Override
            public void run() {
                inputMusic();
            }
        });

        UMengUtils.onOpenTool("立体环绕");
        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back drops this screen's task registration before normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开始环绕
     */
    private void doSurround(boolean isPlay) {
        ALog.e("开始处理环绕");
        // With no valid track, neither path starts any ffmpeg work.
        if (musicEntity == null) {
            ToastUtils.showToast(getContext(), StrUtils.get(R.string.toast_017));
            return;
        }

        // Preview writes to a throwaway cache WAV and does not register a task.
        if (isPlay) {
            startSurround(isPlay, MyPathConfig.getCachePathBySuffix("wav"));
            return;
        }

        // The output name is built from the tool title plus "_", the track name and the input's
        // extension; the three passes start only when the helper calls back with the path.
        AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
        autoNameHelper.getOrderAutoName(StrUtils.get(R.string.btn_044) + "_", musicEntity.getName(), MyFileUtils.getPrefix(musicEntity.getPath()), new OnStringListener() {
            @Override
            public void callback(String path) {
                UMengUtils.onTask("立体声环绕-开始");

                TaskCache.addTask(getActivity(), "立体声环绕");

                startSurround(isPlay, path);
            }
        });

    }

    /**
     * 开始时间
     */
    private int getStartTime() {
        return Integer.parseInt(tvStartTime.getText().toString());
    }

    /**
     * 删除中间缓存文件
     */
    private void deleteCacheFile(String... paths) {
        for (String p : paths) {
            new File(p).delete();
        }
    }

    /**
     * 开始处理环绕
     *
     * @param path 输出路径
     */
    private void startSurround(boolean isPlay, String path) {
        // Captured once so all three progress callbacks scale against the same total.
        musicTime = musicEntity.getTime();

        if (percentPopupWindow == null) {
            percentPopupWindow = new Percent2PopupWindow(getActivity());
            // The popup is reused across runs, so this listener is attached only once; it fires on
            // any dismissal, including the dismissals in the error and finish handlers.
            percentPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isStopped = true;
                }
            });
        }
        percentPopupWindow.setPercent(0, 100);
        percentPopupWindow.show();
        // Reset after showing the popup because the previous run's dismissal left the flag true.
        isStopped = false;

        startLeft(isPlay, path);
    }

    /**
     * 开始导出左边声道
     */
    private void startLeft(boolean isPlay, String path) {
        // Gain formula with period T = start time, a = (range + 4) / 10 and b = 1 - a: during the
        // first T seconds of each 2T cycle the gain falls linearly from a + b = 1.0 to b, then it
        // rises back. Example: T = 5 and range 3 give a = 0.7 and b = 0.3, so the gain is 1.0 at t
        // = 0, 0.65 at t = 2.5 and 0.3 just before t = 5.
        int startTime = Integer.parseInt(tvStartTime.getText().toString());
        int soundRange = Integer.parseInt(tvRange.getText().toString()) + 4;
        float t1 = startTime;
        float t2 = soundRange / 10f;
        float t3 = (10 - soundRange) / 10f;
        // A random UUID name keeps intermediate files from concurrent or repeated runs apart.
        String cachePath = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + ".wav";

        String cmdStr = "!!-y!!" + cachePath;
        ALog.e("命令行1：" + cmdStr);
        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(musicEntity.getPath());
        list.add("-filter");
        // eval=frame makes ffmpeg re-evaluate the expression on every frame, so the gain follows t
        // instead of staying at its t = 0 value.
        list.add(StrUtils.format("volume='if(lt(mod(t/{},2),1),(1.0-mod(t,{})/{})*{}+{},mod(t,{})/{}*{}+{})':eval=frame", t1, t1, t1, t2, t3, t1, t1, t2, t3));
        list.add("-y");
        list.add(cachePath);
        // The track duration is passed as the expected length so progress can be reported against
        // it.
        FFmpegBase.runCmd(list.toArray(new String[]{}), musicEntity.getTime(), new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                ALog.e("任务取消");
                deleteCacheFile(cachePath);
            }

            @Override
            public void onError(String errorMessage) {
                percentPopupWindow.dismiss();
                deleteCacheFile(cachePath);
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));

                UMengUtils.onTask("立体声环绕-失败");

                //清除任务
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onFinish() {
                // The second pass starts only after the first succeeds, and it carries the first
                // file's path so later cleanup can remove both.
                startRight(isPlay, path, cachePath);
            }

            @Override
            public void progress(int progress, int totalProgress) {
                // First pass fills the first third of the bar; for example musicTime 60 gives a
                // total of 180.
                percentPopupWindow.setPercent(progress, musicTime * 3);
            }
        });
    }

    /**
     * 开始处理右声道
     */
    private void startRight(boolean isPlay, String path, String cachePathLeft) {
        // Same parameters as startLeft, re-read from the counters; the branches of the expression
        // are swapped, so this copy is quiet where the left copy is loud. With T = 5 and range 3
        // it starts at 0.3 and reaches 1.0 just before t = 5.
        int startTime = Integer.parseInt(tvStartTime.getText().toString());
        int soundRange = Integer.parseInt(tvRange.getText().toString()) + 4;
        float t1 = startTime;
        float t2 = soundRange / 10f;
        float t3 = (10 - soundRange) / 10f;
        String cachePath = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + ".wav";

        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(musicEntity.getPath());
        list.add("-filter");
        list.add(StrUtils.format("volume='if(lt(mod(t/{},2),1),mod(t,{})/{}*{}+{},(1.0-mod(t,{})/{})*{}+{})':eval=frame", t1, t1, t1, t2, t3, t1, t1, t2, t3));
        list.add("-y");
        list.add(cachePath);

        ALog.e("命令行2：{}", list);
        FFmpegBase.runCmd(list.toArray(new String[]{}), musicEntity.getTime(), new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                ALog.e("任务取消");
                // Both intermediates are deleted here because the first one already exists when
                // this pass is cancelled.
                deleteCacheFile(cachePathLeft, cachePath);
            }

            @Override
            public void onError(String errorMessage) {
                deleteCacheFile(cachePathLeft, cachePath);
                percentPopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));

                UMengUtils.onTask("立体声环绕-失败");

                //清除任务
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onFinish() {
                // Wrapping the intermediates as MusicEntity only serves to pass their paths on to
                // the merge.
                MusicEntity musicEntityLeft = MediaUtils.initMusic(cachePathLeft);
                MusicEntity musicEntityRight = MediaUtils.initMusic(cachePath);

                vocalTractCompose(isPlay, path, musicEntityLeft, musicEntityRight);
            }

            @Override
            public void progress(int progress, int totalProgress) {
                // Offset by musicTime so this pass fills the middle third; with musicTime 60,
                // progress 30 shows 90 of 180.
                percentPopupWindow.setPercent(musicTime + progress, musicTime * 3);
            }
        });
    }

    /**
     * 进行声道合成
     *
     * @param path             合成文件输出目录
     * @param musicEntityLeft  左边道声
     * @param musicEntityRight 右声道
     */
    private void vocalTractCompose(boolean isPlay, String path, MusicEntity musicEntityLeft, MusicEntity musicEntityRight) {
        // This is the only point where closing the popup stops the chain; the two earlier passes
        // run to completion first, and their output is removed here.
        if (isStopped) {
            deleteCacheFile(musicEntityLeft.getPath(), musicEntityRight.getPath());
            return;
        }
        ALog.e("开始声道合成9");
        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(musicEntityLeft.getPath());
        list.add("-i");
        list.add(musicEntityRight.getPath());

        list.add("-filter_complex");
        // amerge stacks the inputs' channels in order, so with two-channel intermediates c0 and c1
        // come from the first file and c2 and c3 from the second. pan then sums each pair into one
        // output channel, which puts the first gain curve on the left and the opposite curve on
        // the right.
        list.add("[0:a][1:a]amerge=inputs=2,pan=stereo|c0<c0+c1|c1<c2+c3[aout]");

        list.add("-map");
        list.add("[aout]");
        list.add("-y");
        list.add(path);
        FFmpegBase.runCmd(list.toArray(new String[]{}), musicEntity.getTime(), new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                ALog.e("任务取消");
                deleteCacheFile(musicEntityLeft.getPath(), musicEntityRight.getPath());
            }

            @Override
            public void onError(String errorMessage) {
                deleteCacheFile(musicEntityLeft.getPath(), musicEntityRight.getPath());
                percentPopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));

                UMengUtils.onTask("立体声环绕-失败");

                //清除任务
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onFinish() {

                // The intermediates are removed before the result is handled; the output at path
                // is kept.
                deleteCacheFile(musicEntityLeft.getPath(), musicEntityRight.getPath());
                percentPopupWindow.dismiss();

                // Preview plays the cache output directly, while save passes the file to
                // AutoFormatHelper with the same path as both arguments and then clears the task
                // added in doSurround.
                if (isPlay) {
                    MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                    musicPlayPopupWindow.playByStr(path, null);
                } else {
                    AutoFormatHelper autoFollowHelper = new AutoFormatHelper(getActivity());
                    autoFollowHelper.autoFormat(StrUtils.get(R.string.btn_044), path, path);

                    UMengUtils.onTask("立体声环绕-成功");

                    //清除任务
                    TaskCache.removeTask(getActivity());
                }
            }

            @Override
            public void progress(int progress, int totalProgress) {
                // Last pass fills the final third, offset by two track lengths.
                percentPopupWindow.setPercent(musicTime * 2 + progress, musicTime * 3);
            }
        });
    }

    /**
     * 开启音频处理
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity) {
        // An empty entity does not overwrite the cache, so the screen opens with the previously
        // stored track, if any.
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            MusicStereoCache.setMusic(musicEntity);
        }

        Intent intent = new Intent(activity, VocalTractSurroundActivity.class);
        activity.startActivity(intent);
    }

}
