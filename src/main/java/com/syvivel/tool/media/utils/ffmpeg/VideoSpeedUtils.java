package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：视频加减速
 */
public class VideoSpeedUtils {

    /**
     * 视频加减速
     * @param inputPath   原文件地址
     * @param outputPath  目标文件地址
     * @param duration    视频时长，毫秒
     * @param speed       音频速度百分比，100 为原速
     * @param speedVideo  画面时间戳倍数百分比，100 为原速，200 为慢一倍
     * @param crf         输出质量，数值越大文件越小
     */
    public static void speed(String inputPath, String outputPath, long duration,
                             int speed, int speedVideo, int crf,
                             OnFFmpegRunListener onFFmpegRunListener) {
        // A missing input reports "文件不存在" to the listener, if one is given, and never starts
        // ffmpeg.
        if (!MyFileUtils.isFile(inputPath)) {
            if (XyObjUtils.isNotEmpty(onFFmpegRunListener)) {
                onFFmpegRunListener.onError("文件不存在");
            }
            return;
        }
        List<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(inputPath);
        // speedVideo 200 doubles each frame's time stamp, so the picture plays at half speed.
        commandList.add("-vf");
        commandList.add(StrUtils.format("setpts={}*PTS", speedVideo / 100f));
        commandList.add("-af");
        commandList.add(StrUtils.format("atempo={}", speed / 100f));
        commandList.add("-crf");
        commandList.add(String.valueOf(crf));
        commandList.add("-y");
        commandList.add(outputPath);

        // Progress runs over the output's length, which the time stamp factor stretches.
        FFmpegBase.runCmdByList(commandList, (int) (duration * speedVideo / 100), onFFmpegRunListener);
    }
}
