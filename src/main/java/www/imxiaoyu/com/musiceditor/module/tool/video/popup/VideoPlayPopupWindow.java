/*
 * Plays a video file in a popup with play and pause buttons, an elapsed-time label and a seek bar.
 * playVideo stores the path, sets up the VideoView and shows the popup. Once the video is
 * prepared, the seek bar maximum is set to its duration and playback starts. While the video
 * plays, updateThread reposts itself every 100 ms to copy the position onto the bar. It stops
 * rescheduling when playback stops, so start posts it again.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video.popup;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;

import www.imxiaoyu.com.musiceditor.R;

public class VideoPlayPopupWindow extends BasePopup {

    private VideoView videoView;
    private Button btnPlay;
    private Button btnPause;
    private TextView tvPlay;
    private TextView tvAll;
    private SeekBar sbPlay;

    private String inputVideo;

    Handler handler = new Handler();
    /**
     * The check for isPlaying ends the polling loop after a pause or completion, so no stray
     * callbacks remain.
     */
    Runnable updateThread = new Runnable(){
        public void run() {
            //获得视频现在播放位置并设置成播放进度条的值
            if (videoView.isPlaying()) {
                sbPlay.setProgress(videoView.getCurrentPosition());
                //每次延迟100毫秒再启动线程
                handler.postDelayed(updateThread, 100);
            }
        }
    };


    public VideoPlayPopupWindow(Activity context) {
        super(context);
    }

    private void initVideo(String inputVideo) {
        try {
            videoView.setVideoPath(inputVideo);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    sbPlay.setMax(videoView.getDuration());
                    sbPlay.setProgress(0);
                    tvAll.setText(DateUtil.int2mmss(videoView.getDuration()));

                    btnPlay.setVisibility(View.VISIBLE);
                    btnPause.setVisibility(View.GONE);

                    // Playback starts as soon as the video is prepared; the visibility lines above
                    // are then overridden by start.
                    start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    pause();
                    // Resetting to 0 makes the next start replay from the beginning, because start
                    // seeks to the bar's progress.
                    sbPlay.setProgress(0);
                }
            });
        } catch (Exception e) {

        }
    }

    private void pause() {
        btnPlay.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.GONE);
        videoView.pause();
    }

    private void start() {
        // Without a path from playVideo, the play button does nothing.
        if (TextUtils.isEmpty(inputVideo)) {
            return;
        }
        videoView.start();
        // Seeking to the bar's progress resumes from wherever the user dragged it while paused.
        videoView.seekTo(sbPlay.getProgress());
        btnPlay.setVisibility(View.GONE);
        btnPause.setVisibility(View.VISIBLE);
        handler.postDelayed(updateThread, 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_play;
    }

    @Override
    protected void initView() {
        videoView = findView(R.id.videoView);
        btnPlay = findView(R.id.btn_play, this);
        findView(R.id.rly_back, this);
        btnPause = findView(R.id.btn_pause, this);
        tvPlay = findView(R.id.tv_play);
        tvAll = findView(R.id.tv_all);
        sbPlay = findView(R.id.sb_play);
        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvPlay.setText(DateUtil.int2mmss(sbPlay.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始滑动
                pause();
                // 开始播放的位置
                videoView.seekTo(sbPlay.getProgress());
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play:
                start();
                break;
            case R.id.btn_pause:
                pause();
                break;
            case R.id.rly_back:
                dismissForAlpha();
                break;
            default:
                break;
        }
    }

    public void playVideo(String inputVideo) {
        ALog.e("播放视频：" + inputVideo);
        this.inputVideo = inputVideo;
        initVideo(inputVideo);
        showForAlpha();
    }

}
