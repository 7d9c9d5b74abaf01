/*
 * Re-encodes a video to another size, frame rate or format by building an ffmpeg command and
 * running it through FFmpegBase.runCmdByList, with duration as the second argument. size, quality
 * and quantizer each add their option only when present, and an output path ending in .3gp adds a
 * fixed set of codec options. The Activity overload shows a ProgressPopup, updates it on progress
 * and dismisses it on cancel, finish or error. Finish passes outputPath to onStringListener when
 * it is set, and error messages are shown as a toast.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：视频分辨率转换
 */
public class VideoFormatUtils {

    public static void convert(Activity activity, String inputPath, String outputPath, long duration, String size, Integer quality, Integer quantizer, OnStringListener onStringListener) {
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        convert(inputPath, outputPath, duration, size, quality, quantizer, new OnFFmpegRunListener() {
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
                ALog.e("返回进度：{}、{}", progress, time);
                progressPopupWindow.setPercent(progress, time);
            }
        });
    }

    public static void convert(String inputPath, String outputPath, long duration, String size, Integer quality, Integer quantizer, OnFFmpegRunListener onFFmpegRunListener) {
        List<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(inputPath);

        if (StrUtils.isNotEmpty(size)){
            // 设置-vf参数
            commandList.add("-vf");
            // size is given as WIDTHxHEIGHT and rewritten for the scale filter, e.g. 1280x720
            // becomes scale=1280:720; every x in the string is replaced.
            commandList.add(StrUtils.format("scale={}",size.replaceAll("x",":")));
        }

        // 帧频率，数值越大转出的视频越大
        if(XyObjUtils.isNotEmpty(quality)){
            // quality is used as the output frame rate (-r), not as a quality level.
            commandList.add("-r");
            commandList.add(String.valueOf(quality));
        }

        // 3gp格式的编码参数
        if(outputPath.endsWith(".3gp")){
            commandList.add("-acodec");
            commandList.add("aac");
            commandList.add("-ab");
            commandList.add("64k");
            commandList.add("-vcodec");
            commandList.add("mpeg4");
            commandList.add("-b:v");
            commandList.add("400k");
            commandList.add("-r");
            commandList.add("23.976");
        }

        // 视频质量，数值越大转出的视频越小，清晰度越低
        if(XyObjUtils.isNotEmpty(quantizer)){
            // -q without a stream specifier applies the same quantizer to every encoded stream.
            commandList.add("-q");
            commandList.add(String.valueOf(quantizer));
        }

        commandList.add("-y");
        commandList.add(outputPath);

        FFmpegBase.runCmdByList(commandList, (int)duration, onFFmpegRunListener);
    }


}
