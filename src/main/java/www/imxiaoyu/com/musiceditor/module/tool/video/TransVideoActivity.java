/*
 * Screen that plays a stored video and extracts its sound into a new audio file. The chosen video
 * is kept in VideoToMusicCache rather than in a field. startThisActivity and the file picker write
 * to that cache, and initVideo reads it back to load the VideoView. The play and pause buttons
 * drive playback, while updateThread polls the player every 100 ms to move the seek bar. Saving
 * asks AutoNameHelper for an output path and runs the conversion in VideoToMusicUtils. On success
 * it passes the result to AutoFormatHelper, and TaskCache marks the task as running in the
 * meantime.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoToMusicUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.OutputSettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.VideoToMusicCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.view.OutputSettingsView;

public class TransVideoActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * 当前播放时间
     */
    private TextView tvPlay;
    /**
     * 总时长
     */
    private TextView tvAll;
    /**
     * 播放进度滑动块
     */
    private SeekBar sbPlay;
    /**
     * 视频名称
     */
    private TextView tvMusicName;
    /**
     * 播放器
     */
    private VideoView videoView;

    /**
     * 开始按钮
     */
    private Button btnPlay;

    /**
     * 暂停按钮
     */
    private Button btnPause;

    /**
     * Main-thread handler, so updateThread can update the seek bar and the player views directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    // 更新线程, 用于100ms之后更新seekbar进度
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            // It reschedules itself only while the video is playing. Once playback pauses or
            // completes the loop ends, and start() must post it again to resume updates.
            if (videoView.isPlaying()) {
                sbPlay.setProgress(videoView.getCurrentPosition());
                handler.postDelayed(updateThread, 100);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trans_video;
    }

    @Override
    protected void initData() {

    }

    /**
     * 初始化视频
     */
    private void initVideo(String path){

        try {
            videoView.setVideoPath(path);

            // The player's duration is only read once it is prepared, so the seek bar range and
            // the total-time label are set here rather than right after setVideoPath.
            videoView.setOnPreparedListener(player -> {
                sbPlay.setMax(videoView.getDuration());
                sbPlay.setProgress(0);
                tvAll.setText(DateUtil.int2mmss(videoView.getDuration()));

                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);

            });

            // Resetting progress to 0 makes the next start() play from the beginning, because
            // start() seeks to the seek bar position.
            videoView.setOnCompletionListener(player -> {
                pause();
                sbPlay.setProgress(0);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the shared cache rather than a field and returns silently when nothing is cached,
     * leaving the label and player untouched. The name label is only replaced when the cached name
     * is non-empty.
     */
    public void initVideo(){

        VideoEntity videoEntity = VideoToMusicCache.getVideo();

        if(XyObjUtils.isEmpty(videoEntity)){
            return;
        }
        if(StrUtils.isNotEmpty(videoEntity.getName())){
            tvMusicName.setText(videoEntity.getName());
        }

        initVideo(videoEntity.getPath());
    }

    @Override
    protected void initView() {
        RelativeLayout rlyOutputSettings = findView(R.id.rly_output_settings);
        OutputSettingsView.init(getActivity(), rlyOutputSettings);
        btnPlay = findView(R.id.btn_play, this);
        btnPause = findView(R.id.btn_pause, this);
        tvPlay = findView(R.id.tv_play);
        tvAll = findView(R.id.tv_all);
        sbPlay = findView(R.id.sb_play);
        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes refresh the elapsed-time label, whether they come from the user
                // dragging or from updateThread.
                tvPlay.setText(DateUtil.int2mmss(sbPlay.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the slider pauses playback and seeks to the position at touch start.
                // Releasing it does nothing, so the final slider position only takes effect when
                // start() seeks on the next play.
                pause();
                videoView.seekTo(sbPlay.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        videoView = findView(R.id.videoView);
        tvMusicName = findView(R.id.tv_music_name);
        findView(R.id.lly_select_music, this);
        findView(R.id.tv_save, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_save:
                // Both checks re-read the cache, so a video stored during an earlier launch is
                // still used here as long as its file exists.
                if(XyObjUtils.isEmpty(VideoToMusicCache.getVideo())){
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_083));
                    return;
                }
                if(MyFileUtils.isNotFile(VideoToMusicCache.getVideo().getPath())){
                    ToastUtils.showToast(getActivity(), "文件不存在");
                    return;
                }

                AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
                // The output name is built from the btn_047 label, an underscore and the video
                // name, with the format chosen in the output settings view. Conversion starts only
                // when the helper calls back with a path.
                autoNameHelper.getOrderAutoName(getString(R.string.btn_047)+"_",
                        VideoToMusicCache.getVideo().getName(),
                        OutputSettingsCache.getFormat(), path -> {

                            save(path);

                        });
                break;
            case R.id.lly_select_music:
                // Uses the first picked file that MediaUtils can read as a video and stops there.
                // Unreadable entries are skipped, and if none can be read the current video stays.
                File5Activity.selectVideo(getActivity(), entitys -> {
                    for (File5Entity entity:entitys) {
                        VideoEntity videoEntity = MediaUtils.initVideo(entity.getPath());
                        if(XyObjUtils.isNotEmpty(videoEntity)){
                            VideoToMusicCache.setVideo(videoEntity);
                            initVideo();
                            return;
                        }
                    }
                });

                break;
            case R.id.btn_play:
                start();
                break;
            case R.id.btn_pause:
                pause();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle(getString(R.string.btn_047));
        setTitleBack();
        setTitleMore();

        // Pauses any music played elsewhere in the app before this screen plays its own video.
        MusicPlayHelper.pause();

        RelativeLayout xmAd = findView(R.id.rly_xm_ad);
        ImageView ivAdClose = findView(R.id.iv_ad_close);
        AdUtils.showBannerAd(getActivity(), xmAd, ivAdClose, 17);

        UMengUtils.onOpenTool("视频转音频");

        // 初始化视频
        initVideo();
    }

    /**
     * 暂停
     */
    private void pause(){
        // With no cached video this shows a toast and leaves the buttons and the player as they
        // are.
        if(XyObjUtils.isEmpty(VideoToMusicCache.getVideo())){
            ToastUtils.showToast(getActivity(), "请先导入视频");
            return;
        }
        btnPlay.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.GONE);
        videoView.pause();
    }

    /**
     * 转音频
     */
    private void save(String outputPath){
        UMengUtils.onTask("视频转音频-开始");
        // Registers a running task before the conversion starts; in this class only the success
        // callback removes it again.
        TaskCache.addTask(getActivity(), "视频转音频");
        VideoToMusicUtils.toMusic(getActivity(),
                VideoToMusicCache.getVideo().getPath(),
                outputPath,
                VideoToMusicCache.getVideo().getDuration(),
                XyObjUtils.equals(OutputSettingsCache.getModel(), OutputSettingsCache.OutputModelEnum.STABLE),
                path -> {

                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    // The formatting helper receives outputPath as both its input path and its
                    // output path.
                    autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_047), outputPath,outputPath);

                    UMengUtils.onTask("视频转音频-成功");
                    TaskCache.removeTask(getActivity());
                });
    }

    /**
     * 播放
     */
    private void start(){

        if(XyObjUtils.isEmpty(VideoToMusicCache.getVideo())){
            ToastUtils.showToast(getActivity(), "请先导入视频");
            return;
        }

        if(MyFileUtils.isNotFile(VideoToMusicCache.getVideo().getPath())){
            ToastUtils.showToast(getActivity(), "文件不存在");
            return;
        }
        // Starts playback and then seeks to the slider position, so play resumes where the slider
        // was left, for example at 0 after completion.
        videoView.start();
        videoView.seekTo(sbPlay.getProgress());

        btnPlay.setVisibility(View.GONE);
        btnPause.setVisibility(View.VISIBLE);
        // Starts the seek bar polling loop, which updateThread keeps alive while the video plays.
        handler.postDelayed(updateThread, 100);
    }

    @Override
    public void onMainEvent(int flag, Object obj) {
        // Closes this screen when the app posts the go-to-index event.
        if(flag == BaseEvent.EVENT_GO_INDEX){
            finish();
        }
    }

    public static void startThisActivity(Activity activity, VideoEntity videoEntity){
        // A null or empty video leaves the cache unchanged, so the screen opens with whatever
        // video was cached before, if any.
        if(XyObjUtils.isNotEmpty(videoEntity)){
            VideoToMusicCache.setVideo(videoEntity);
        }
        activity.startActivity(new Intent(activity, TransVideoActivity.class));
    }
}
