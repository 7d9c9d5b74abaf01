/*
 * Filters audio through an ffmpeg band-pass filter so that only a chosen frequency band is kept.
 * The listener-based denoise checks the input and the band, turns the low and high bounds into a
 * centre frequency and a width in Hz, and runs the command through FFmpegBase. An optional
 * high-quality flag fixes the sample rate, bitrate and channel count. The Activity overload wraps
 * it with a progress popup and a toast on error.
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

public class MusicDenoiseUtils {
    /**
     * On finish, output is passed to onStringListener if it is non-empty. On error, the message is
     * shown as a toast and the popup is closed.
     */
    public static void denoise(Activity activity, String input,
                               String output,
                               long time,
                               int lowFrequency,
                               int highFrequency,
                               boolean hq,
                               OnStringListener onStringListener){
        //显示进度
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();

        denoise(input, output, time, lowFrequency, highFrequency, hq, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }
            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                if(XyObjUtils.isNotEmpty(onStringListener)){
                    onStringListener.callback(output);
                }
            }
            @Override
            public void onError(String message) {
                progressPopupWindow.dismiss();
                ToastUtils.showToast(activity,message);
            }
            @Override
            public void progress(int progress, int total) {
                progressPopupWindow.setPercent(progress,total);
            }
        });
    }

    /**
     * 降噪
     * 原理：它仅仅传递包含在指定频带内的频率。
     * @param input 输入文件路径
     * @param output 输出文件路径
     * @param time 输入文件时长
     * @param lowFrequency 噪音频段
     * @param highFrequency 噪音频段
     * @param onFFmpegRunListener 回调
     */
    public static void denoise(String input, String output, long time,
                               int lowFrequency,
                               int highFrequency,
                               boolean hq,
                               OnFFmpegRunListener onFFmpegRunListener){
        // The listener is called without a null check here, so the listener-based denoise needs a
        // non-null listener for a missing input or a bad band.
        if(MyFileUtils.isNotFile(input)){
            onFFmpegRunListener.onError("文件不存在");
            return;
        }
        // Equal bounds are rejected too, since they would give a zero width.
        if(highFrequency <= lowFrequency){
            onFFmpegRunListener.onError("结束赫兹不能低于开始赫兹");
            return;
        }
        if(!MyFileUtils.isFile(input)){
            if(XyObjUtils.isNotEmpty(onFFmpegRunListener)){
                onFFmpegRunListener.onError("文件不存在");
            }
            return;
        }
        // The band becomes a centre and a width. For example, low 300 and high 3000 give width
        // 2700 and centre 1350 + 300 = 1650. Integer division drops half a hertz when the width is
        // odd.
        int width = highFrequency - lowFrequency;
        int frequency = (width / 2) + lowFrequency;
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(input);
        commands.add("-filter");
        // width_type=h makes the width count in hertz, which matches the subtraction above.
        commands.add(StrUtils.format("bandpass=frequency={}:width_type=h:width={}",frequency,width));
        // High quality fixes the output at 48000 Hz, 320 kbit/s and two channels. Otherwise
        // ffmpeg's defaults for the output format apply.
        if(hq){
            commands.add("-ar");
            commands.add(String.valueOf(48000));
            commands.add("-ab");
            commands.add(StrUtils.format("{}k",320));
            commands.add("-ac");
            commands.add(String.valueOf(2));
        }
        commands.add("-y");
        commands.add(output);
        FFmpegBase.runCmdByList(commands, (int)time, onFFmpegRunListener);
    }

}
