/*
 * Extracts one channel of an audio input into its own output file by building an ffmpeg argument
 * list and handing it to FFmpegBase.runCmdByList. The Activity overload shows a ProgressPopup,
 * forwards progress to it, and dismisses it on cancel, finish or error. Only on finish does it
 * pass outputPath to the caller's listener; on error the message is shown as a toast.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：音乐立体音分离
 */
public class MusicStereoSeparationUtils {

    public static void separation(Activity activity,String inputPath, String outputPath, int taskId,boolean leftChannel, boolean isHq, OnStringListener listener) {
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.show();
        separation(inputPath, outputPath, taskId, leftChannel,isHq,new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                listener.callback(outputPath);
            }

            @Override
            public void onError(String msg) {
                progressPopupWindow.dismiss();
                ToastUtils.showToast(activity, msg);
            }

            @Override
            public void progress(int progress, int time) {
                progressPopupWindow.setPercent(progress,time);
            }
        });
    }

    public static void separation(String inputPath, String outputPath, int taskId,boolean leftChannel, boolean isHq, OnFFmpegRunListener listener){
        List<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(inputPath);

        // -map_channel takes input.stream.channel, so 0.0.0 picks channel 0 (left in a stereo
        // stream) of the first stream of the first input, and 0.0.1 picks channel 1.
        if (leftChannel) {
            commandList.add("-map_channel");
            commandList.add("0.0.0");
        } else {
            commandList.add("-map_channel");
            commandList.add("0.0.1");
        }

        // High quality forces a 320k bitrate, a 48000 Hz sample rate and two output channels, so
        // the single extracted channel is written out as two channels; without it ffmpeg uses its
        // defaults for the output format.
        if (isHq){
            int bitRate = 320;
            commandList.add("-ab");
            commandList.add(StrUtils.format("{}k",bitRate));
            commandList.add("-ar");
            commandList.add(String.valueOf(48000));
            commandList.add("-ac");
            commandList.add(String.valueOf(2));
        }

        // -y lets ffmpeg overwrite an existing file at outputPath instead of stopping to ask.
        commandList.add("-y");
        commandList.add(outputPath);

        FFmpegBase.runCmdByList(commandList, taskId, listener);

    }

}
