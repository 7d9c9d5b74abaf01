/*
 * Converts part of a video to a GIF. -ss startTime and -t duration come before -i, so they apply
 * to the input and only that span is read. quality sets the output frame rate, the output format
 * follows outPath's extension, and mDuration is passed to runCmdByList.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：视频转GIF图
 */
public class VideoToGifUtils {

    public static void toGif(String inputPath, String startTime, String duration, long mDuration, String quality, String outPath, OnFFmpegRunListener onFFmpegRunListener){
        // 视频生成命令
        List<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-ss");
        commandList.add(startTime);
        commandList.add("-t");
        commandList.add(duration);
        commandList.add("-i");
        commandList.add(inputPath);
        commandList.add("-r");
        commandList.add(quality);
        commandList.add("-y");
        commandList.add(outPath);

        FFmpegBase.runCmdByList(commandList, (int)mDuration, onFFmpegRunListener);
    }

}
