/*
 * Runs a video-to-audio conversion for the TransVideoActivity that owns this presenter. The caller
 * sets inputVideo, then calls startSound, which builds an ffmpeg argument list, records a running
 * task and shows a progress toast before handing the command to FFmpeg.runCmd. The listener drives
 * the rest: progress updates the toast, and error, finish and cancel each dismiss the toast and
 * remove the task record. On finish the output file is also passed to AutoFormatHelper.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video;

import android.app.Activity;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppPresenter;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;

public class TransVideoPresenter extends BaseAppPresenter {

    private TransVideoActivity transVideoActivity;

    private String inputVideo;


    public String getInputVideo() {
        return inputVideo;
    }

    public void setInputVideo(String inputVideo) {
        this.inputVideo = inputVideo;
    }


    public TransVideoPresenter(Activity activity) {
        super(activity);
        // The cast requires the activity passed in to be a TransVideoActivity; any other activity
        // throws ClassCastException here.
        transVideoActivity = (TransVideoActivity) getActivity();
    }

    @Override
    public void onCreate() {


    }

    /**
     * 视频转音频
     * @param isDirection 为 true 时不指定采样率、码率和声道
     * @param outputVideo 输出文件地址
     */
    public void startSound(boolean isDirection, String outputVideo) {
        UMengUtils.onTask("视频转音频-开始");

        TaskCache.addTask(getActivity(), "视频转音频");
        // Shows a placeholder progress of 0 out of 10 until ffmpeg reports real times.
        transVideoActivity.showTextToast(0, 10);

        String cmd;
        if (isDirection) {
            // "!!" separates arguments so the string can be split into an argument array, keeping
            // paths with spaces whole. For example, "ffmpeg!!-i!!a b.mp4!!c.mp3" splits into
            // ffmpeg, -i, "a b.mp4" and c.mp3.
            cmd = StringUtils.format("ffmpeg!!-i!!{}!!{}", inputVideo, outputVideo);
        } else {
            // Forces a 44100 Hz sample rate, a 320k bitrate and two channels instead of letting
            // ffmpeg choose.
            cmd = StringUtils.format("ffmpeg!!-i!!{}!!-ar!!44100!!-ab!!320k!!-ac!!2!!{}", inputVideo, outputVideo);
        }

        ALog.e("运行的命令" + cmd);

        String[] command = cmd.split("!!");

        // The duration is divided by 1000 with integer division before runCmd uses it as the
        // expected length. For example, 90500 becomes 90.
        long videoLength = MusicUtil.getDurationByPath(inputVideo) / 1000;

        FFmpeg.runCmd(getActivity(), command, videoLength, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {

            }

            @Override
            public void progress(int stepTime, int totalTime) {
                transVideoActivity.showTextToast(stepTime, totalTime);
            }

            @Override
            public void onError(String msg) {
                transVideoActivity.dismissTextToast();

                UMengUtils.onTask("视频转音频-失败");
                TaskCache.removeTask(getActivity());

            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void onFinish() {
                transVideoActivity.dismissTextToast();

                AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                // The output path is passed as both arguments, so the auto-format step works on
                // the converted file itself.
                autoFormatHelper.autoFormat(StringUtils.get(R.string.btn_047), outputVideo, outputVideo);
                UMengUtils.onTask("视频转音频-成功");
                TaskCache.removeTask(getActivity());


            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
                transVideoActivity.dismissTextToast();
                TaskCache.removeTask(getActivity());
            }
        });


    }
}
