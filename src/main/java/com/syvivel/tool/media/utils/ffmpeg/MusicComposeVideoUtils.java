/*
 * Combines a video file with a separate audio file in one ffmpeg command.
 * composeVideoAndMusicOfNormal checks that both files exist, re-encodes the first input's video
 * with libx264 and the second input's audio as AAC, and reports progress against totalTime.
 * composeVideoAndMusicByProgress wraps it with a popup that starts at 0 and closes on every
 * terminal callback.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 合成视频工具
 */
public class MusicComposeVideoUtils {

    /**
     * 合成视频:将mp4和mp3合并成带音频的mp4，带进度条
     * @param activity
     * @param audioPath 音频文件路径
     * @param videoPath 视频文件路径
     * @param outputPath 合成输出路径
     * @param totalTime 合成视频音长，毫秒单位
     * @param isMute 是否消音，当前未使用
     * @param onStringListener 完成回调，需在页面中监听，注意销毁问题
     */
    public static void composeVideoAndMusicByProgress(Activity activity, String audioPath, String videoPath, String outputPath, int totalTime, boolean isMute, OnStringListener onStringListener) {
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.setPercent(0,1);
        progressPopup.showForAlpha();
        composeVideoAndMusicOfNormal(audioPath, videoPath, outputPath, totalTime, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }

            @Override
            public void onError(String msg) {
                // An error only closes the popup; no toast is shown and onStringListener is not
                // called.
                progressPopup.dismiss();
            }

            @Override
            public void progress(int current, int total) {
                progressPopup.setPercent(current,total);
            }

            @Override
            public void onFinish() {
                progressPopup.dismiss();
                onStringListener.callback(outputPath);
            }
        });
    }

    /**
     * 合成视频:将mp4和mp3合并成带音频的mp4
     * @param audioPath 音频文件路径
     * @param videoPath 视频文件路径
     * @param outputPath 合成输出路径
     * @param totalTime 合成视频音长，毫秒单位
     * @param onFFmpegRunListener 完成回调
     */
    public static void composeVideoAndMusicOfNormal(String audioPath, String videoPath, String outputPath, int totalTime, OnFFmpegRunListener onFFmpegRunListener){
        // The audio check runs first, so when both files are missing only the audio message is
        // reported.
        if (!MyFileUtils.isFile(audioPath)) {
            onFFmpegRunListener.onError("音频文件不存在");
            return;
        }
        if (!MyFileUtils.isFile(videoPath)) {
            onFFmpegRunListener.onError("视频文件不存在");
            return;
        }

        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(videoPath); //mp4

        cmd.add("-i");
        cmd.add(audioPath); //mp3

        cmd.add("-c:v");
        cmd.add("libx264");

        cmd.add("-c:a");
        cmd.add("aac");

        // 映射第一个输入的视频流
        cmd.add("-map");
        // The explicit maps leave out any audio track in the video file and any video stream in
        // the audio file, such as embedded cover art.
        cmd.add("0:v");

        // 映射第二个输入的音频流
        cmd.add("-map");
        cmd.add("1:a");

        cmd.add("-y");
        cmd.add(outputPath); //mp4

        // totalTime is in milliseconds and serves only as the progress total. The command sets no
        // duration limit, so ffmpeg's defaults for the two mapped streams decide the output
        // length.
        FFmpegBase.runCmdByList(cmd, totalTime, onFFmpegRunListener);
    }


}
