/*
 * Extracts the audio of a video into outputPath with ffmpeg, and the output format follows
 * outputPath's extension. The core toMusic returns early with onError when inputPath is not a
 * file; otherwise it builds the command and runs it through FFmpegBase.runCmdByList, with duration
 * as the second argument. The Activity overload shows a ProgressPopup, forwards progress to it and
 * dismisses it on cancel, finish or error. Finish passes outputPath to onStringListener when it is
 * set, and errors, including the missing-file one, are shown as a toast.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：提取视频中的音频
 */
public class VideoToMusicUtils {

    public static void toMusic(Activity activity, String inputPath, String outputPath, long duration, boolean highQuality, OnStringListener onStringListener) {
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        toMusic(inputPath, outputPath, duration, highQuality, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                if(XyObjUtils.isNotEmpty(onStringListener)){
                    onStringListener.callback(outputPath);
                }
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


    public static void toMusic(String inputPath, String outputPath,long duration, boolean highQuality, OnFFmpegRunListener listener){
        // A missing input is reported without starting ffmpeg; with a null listener the call just
        // returns and nothing is reported.
        if (!MyFileUtils.isFile(inputPath)){
            if(XyObjUtils.isNotEmpty(listener)){
                listener.onError("文件不存在");
            }
            return;
        }

        List<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(inputPath);

        // With highQuality the sample rate and channel count are fixed at 48000 Hz and 2; without
        // it none of the three options is set and ffmpeg uses its defaults for the output format.
        if (highQuality){
            int rate = 48000;
            commandList.add("-ar");
            commandList.add(String.valueOf(rate));
            commandList.add("-ab");
            // Bitrate is 320k, the highest standard MP3 bitrate.
            commandList.add(StrUtils.format("{}k", 320));
            commandList.add("-ac");
            commandList.add(String.valueOf(2));
        }

        commandList.add("-y");
        commandList.add(outputPath);

        FFmpegBase.runCmdByList(commandList, (int)duration, listener);

    }

}
