/*
 * Applies fade-in, fade-out or both to a whole track with ffmpeg's afade filter. fadeInAndOut
 * turns millisecond durations into second strings, works out where the fade-out starts from the
 * track length, adds optional high-quality and raw PCM output options, and runs the command
 * through FFmpegBase with the track length as the duration. fadeInAndOutByProgress wraps it with a
 * progress popup and passes the output path on finish.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

public class MusicFadeUtils {
    /**
     * 淡入淡出
     * @param hq 是否高质量导出
     * @param music 音乐
     * @param output 输出文件
     * @param fadeIn 淡入时长毫秒
     * @param fadeOut 淡出时长毫秒
     * @param onFFmpegRunListener 回调
     */
    public static void fadeInAndOut(boolean hq, MusicEntity music, String output, long fadeIn, long fadeOut,
                                     OnFFmpegRunListener onFFmpegRunListener){
        // A missing file is reported through onError without a null check on the listener, and
        // ffmpeg is not started.
        if(!MyFileUtils.isFile(music.getPath())){
            onFFmpegRunListener.onError("文件不存在");
            return;
        }
        List<String> commands = new ArrayList<>();
        boolean hasFadeIn = fadeIn > 0;
        boolean hasFadeOut = fadeOut > 0;
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(music.getPath());
        commands.add("-af");

        int fadeOutInt = (int)fadeOut;
        // The fade-out starts fadeOut milliseconds before the end of the track. For example, a
        // 200000 ms track with a 5000 ms fade-out starts it at 195000 ms.
        int syTime = music.getTime() - fadeOutInt;
        ALog.e("结束时间："+fadeOutInt+";计算好的音量："+syTime+";音乐的时间："+music.getTime());
        //淡出开始时间（秒，保留两位小数）
        String fadeOutStart = (syTime / 1000) + "." + (syTime % 1000 / 100) + "" + (syTime % 1000 % 100 / 10);
        // Durations are rounded to three decimals in seconds. For example, 1500 ms gives 1.5.
        String fadeInLength = String.valueOf(DoubleUtils.round(fadeIn / 1000d,3));//淡入时长
        String fadeOutLength = String.valueOf(DoubleUtils.round(fadeOut / 1000d,3));//淡出时长
        // When neither fade is positive, the else branch still adds a fade-out, starting at the
        // full track length with duration 0.
        if(hasFadeIn && hasFadeOut){
            commands.add(StrUtils.format("afade=t=in:ss=0:d={},afade=t=out:st={}:d={}",fadeInLength,fadeOutStart,fadeOutLength));
        }else if(hasFadeIn){
            commands.add(StrUtils.format("afade=t=in:ss=0:d={}",fadeInLength));
        }else{
            commands.add(StrUtils.format("afade=t=out:st={}:d={}",fadeOutStart,fadeOutLength));
        }

        if(hq){
            //高质量
            commands.add("-ar");
            commands.add("48000");//设置采样率
            commands.add("-ab");
            commands.add("320k");//设置音频比特率
            commands.add("-ac");
            commands.add("2");//设置通道
        }

        // A .pcm output is written as headerless signed 16-bit little-endian samples, because the
        // extension alone does not select a format.
        if(output.endsWith(".pcm")){
            commands.add("-f");
            commands.add("s16le");
            commands.add("-acodec");
            commands.add("pcm_s16le");
        }
        commands.add("-y");
        commands.add(output);
        // The track length in milliseconds is the duration that progress is measured against.
        FFmpegBase.runCmdByList(commands, music.getTime(), onFFmpegRunListener);
    }

    /**
     * 淡入淡出，显示进度条
     * @param activity 上下文
     * @param hq 是否高质量导出
     * @param music 音乐
     * @param output 输出文件
     * @param fadeIn 淡入时长毫秒
     * @param fadeOut 淡出时长毫秒
     * @param onStringListener 回调
     */
    public static void fadeInAndOutByProgress(Activity activity, boolean hq, MusicEntity music,
                                              String output,
                                              long fadeIn, long fadeOut,
                                              OnStringListener onStringListener){
        //显示进度
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.setPercent(0,1);
        progressPopup.showForAlpha();
        // Errors and cancels only close the popup. onStringListener receives output only on
        // finish.
        fadeInAndOut(hq, music, output, fadeIn, fadeOut, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }
            @Override
            public void onError(String message) {
                progressPopup.dismiss();
            }
            @Override
            public void onFinish() {
                progressPopup.dismiss();
                onStringListener.callback(output);
            }
            @Override
            public void progress(int progress, int total) {
                progressPopup.setPercent(progress,total);
            }
        });
    }
}
