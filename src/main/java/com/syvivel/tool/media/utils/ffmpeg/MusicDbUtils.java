/*
 * Changes the loudness of an audio file with ffmpeg's volume filter, by a dB offset, a linear
 * factor or both. The listener-based db checks the input, builds the command and runs it through
 * FFmpegBase. The Activity overload wraps that call with a progress popup, passes the output path
 * on success and shows the error message as a toast.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;
import android.text.TextUtils;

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

public class MusicDbUtils {

    /**
     * Result of the Activity variant: success receives the output path.
     */
    public interface DbCallBack extends OnStringListener {
        void success(String newPath);

        /**
         * The default method lets a DbCallBack be passed wherever an OnStringListener is expected,
         * with callback forwarding straight to success.
         */
        @Override
        default void callback(String newPath) {
            success(newPath);
        }
    }

    /**
     * Shows a popup, delegates to the listener-based db, and on finish passes output to
     * onStringListener if it is non-empty. Errors are shown as a toast.
     */
    public static void db(Activity activity, String input,
                          String output,
                          long time,
                          String packDb,
                          String packVolume,
                          OnStringListener onStringListener){
        //显示进度
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();

        db(input, output, time, packDb, packVolume,new OnFFmpegRunListener() {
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
     * 添加db、音量
     * @param input 文件路径
     * @param output 文件路径
     * @param time 文件时间
     * @param packDb 音量调整db
     * @param packVolume 音量大小比例
     * @param onFFmpegRunListener 回调
     */
    public static void db(String input, String output, long time,
                          String packDb, String packVolume,
                          OnFFmpegRunListener onFFmpegRunListener){
        // A missing input is reported through onError only when a listener exists. Either way
        // ffmpeg is not started.
        if(!MyFileUtils.isFile(input)){
            if(XyObjUtils.isNotEmpty(onFFmpegRunListener)){
                onFFmpegRunListener.onError("文件不存在");
            }
            return;
        }
        /*
        ffmpeg -i input.mp3 -af volume=-5dB output.mp3
        ffmpeg -i input.mp3 -af volume=2 output.wav
        ffmpeg -i input.mp4 -af volume=-10dB output.mp4
        */
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(input);
        List<String> filters = new ArrayList<>();
        // When both are given, the filters are chained in order. For example, packDb "-5" and
        // packVolume "2" give "volume=-5dB,volume=2".
        if(StrUtils.isNotEmpty(packDb)){
            filters.add(StrUtils.format("volume={}dB",packDb));
        }
        if(StrUtils.isNotEmpty(packVolume)){
            filters.add(StrUtils.format("volume={}",packVolume));
        }
        // With neither value set, no -af option is added and the command just writes input to
        // output without an audio filter.
        if(!filters.isEmpty()){
            commands.add("-af");
            commands.add(TextUtils.join(",", filters));
        }
        commands.add("-y");
        commands.add(output);
        // time is cast to int and used as the expected duration for progress.
        FFmpegBase.runCmdByList(commands, (int)time, onFFmpegRunListener);
    }
}
