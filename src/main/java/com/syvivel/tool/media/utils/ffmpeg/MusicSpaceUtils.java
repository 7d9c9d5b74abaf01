/*
 * Renders a silent audio file of a given length by running an ffmpeg command through
 * FFmpegBase.runCmdByList. The input is the lavfi source aevalsrc=0, whose output samples are all
 * zero. The popup variant shows a ProgressPopup, feeds it progress, and dismisses it on cancel,
 * finish or error. The millisecond time sets both the ffmpeg -t duration and the total used for
 * progress.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

public class MusicSpaceUtils {

    /**
     *  生成空白MP3
     * @param time 毫秒
     * @param outPath 输出路径
     * @param onFFmpegRunListener
     */
    public static void getSpaceByMp3(int time, String outPath, OnFFmpegRunListener onFFmpegRunListener) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-f");
        cmd.add("lavfi");
        cmd.add("-i");
        cmd.add("aevalsrc=0");
        cmd.add("-t");
        // The millisecond value is converted by MusicTimeUtils.intToFfmpeg into the time string
        // that ffmpeg expects after -t.
        cmd.add(MusicTimeUtils.intToFfmpeg(time));
        cmd.add("-q:a");
        // When the output is an MP3, -q:a picks a VBR level on the encoder's 0–9 scale, where 9
        // gives the smallest files.
        cmd.add("9");
        cmd.add("-y");
        cmd.add(outPath);
        // The raw millisecond time is passed as the total that ffmpeg's progress is measured
        // against.
        FFmpegBase.runCmdByList(cmd, time, onFFmpegRunListener);
    }

    /**
     *  生成空白MP3(进度浮窗)
     */
    public static void getSpaceByMp3OfPopup(Activity activity, int time, String outPath, OnStringListener onStringListener) {
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        getSpaceByMp3(time, outPath, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                // A missing string listener only skips the callback; the popup has already been
                // dismissed.
                if(XyObjUtils.isNotEmpty(onStringListener)) {
                    onStringListener.callback(outPath);
                }
            }

            @Override
            public void onError(String message) {
                progressPopupWindow.dismiss();
                // On failure the ffmpeg message is shown as a toast, and the string listener is
                // not called.
                ToastUtils.showToast(activity, message);
            }

            @Override
            public void progress(int current, int all) {
                progressPopupWindow.setPercent(current, all);
            }
        });
    }

}
