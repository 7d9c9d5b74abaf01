/*
 * Reverses audio by running ffmpeg with the areverse filter, keeping every input stream (-map 0)
 * and copying any video stream unchanged (-c:v copy). The command overwrites outputPath and is
 * passed to FFmpegBase.runCmdByList with tackId and the listener as given.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：音乐倒放组件
 */
public class MusicUpendUtils {

    public static void upend(String inputPath, String outputPath, int tackId, OnFFmpegRunListener listener){
        List<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(inputPath);
        commandList.add("-map");
        commandList.add("0");
        commandList.add("-c:v");
        commandList.add("copy");
        commandList.add("-af");
        commandList.add("areverse");
        commandList.add("-y");
        commandList.add(outputPath);

        FFmpegBase.runCmdByList(commandList, tackId, listener);
    }

}
