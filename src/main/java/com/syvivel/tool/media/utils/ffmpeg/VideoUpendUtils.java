package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：视频倒放
 */
public class VideoUpendUtils {

    /**
     * 视频倒放
     * @param inputPath         原文件地址
     * @param outputPath        目标文件地址
     * @param reverseVideo      是否倒放视频
     * @param muteAudio         是否静音视频
     * @param reverseAudio      是否倒放音频
     * @param quantizer         输出质量，可为null
     */
    public static void upend(String inputPath, String outputPath,
                             long duration,
                             boolean reverseVideo,
                             boolean muteAudio,
                             boolean reverseAudio,
                             Integer quantizer,
                             OnFFmpegRunListener onFFmpegRunListener){
        List<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(inputPath);
        // The reverse filter holds the whole clip before emitting frames, so memory grows with
        // clip length.
        if (reverseVideo) {
            commandList.add("-vf");
            commandList.add("reverse");
        }
        if (muteAudio) {
            // If reverseAudio is also set, areverse is skipped: the output audio is silent
            // either way, and a second -af would replace volume=0.
            commandList.add("-af");
            commandList.add("volume=0");
        } else if (reverseAudio) {
            commandList.add("-af");
            commandList.add("areverse");
        }

        if(XyObjUtils.isNotEmpty(quantizer)){
            // Skipped when quantizer is null.
            commandList.add("-q");
            commandList.add(String.valueOf(quantizer));
        }

        commandList.add("-y");
        commandList.add(outputPath);

        FFmpegBase.runCmdByList(commandList, (int)duration, onFFmpegRunListener);
    }

}
