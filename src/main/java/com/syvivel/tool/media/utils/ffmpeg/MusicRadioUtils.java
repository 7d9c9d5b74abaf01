/*
 * Gives audio a low-fidelity radio sound by converting it to a temporary mono AMR file at 8000 Hz
 * and then converting that back to dest at 48000 Hz with 2 channels. The second conversion starts
 * only from the first one's onFinish. The temp file is deleted on cancel or error of either pass
 * and after the second pass finishes. The Activity overload wraps this in a progress popup and
 * shows a toast on error.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.io.File;
import java.util.UUID;

public class MusicRadioUtils {
    //收音效果，先转为低采样率的AMR，再转回目标格式
    public static void radio(Activity activity, String source, String dest, String cacheFolder, long duration, OnStringListener onStringListener) {
        // The popup is dismissed on every outcome; dest is handed back only on success and only
        // when a listener was supplied.
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        //收音效果处理
        radio(source, dest, cacheFolder, duration, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                if(XyObjUtils.isNotEmpty(onStringListener)) {
                    onStringListener.callback(dest);
                }
            }

            @Override
            public void onError(String str) {
                progressPopupWindow.dismiss();
                ToastUtils.showToast(activity, str);
            }

            @Override
            public void progress(int currentTime, int totalTime) {
                progressPopupWindow.setPercent(currentTime, totalTime);
            }
        });
    }
    //收音效果，先转为低采样率的AMR，再转回目标格式
    public static void radio(String source, String dest, String cacheFolder, long duration, OnFFmpegRunListener onFFmpegRunListener) {
        //临时文件
        String tmpFile = StrUtils.format("{}{}{}.amr", cacheFolder, File.separator, UUID.randomUUID().toString());
        // First pass to a temp AMR under cacheFolder at 8000 with 1 channel. duration is given to both
        // passes.
        MusicFormatUtils.convert(source, tmpFile, (int) duration, 8000, 12, 1, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                new File(tmpFile).delete();
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String str) {
                new File(tmpFile).delete();
                onFFmpegRunListener.onError(str);
            }

            @Override
            public void onFinish() {
                //转回目标格式
                MusicFormatUtils.convert(tmpFile, dest, (int) duration, 48000, 320, 2, new OnFFmpegRunListener() {
                    @Override
                    public void onCancel() {
                        new File(tmpFile).delete();
                        onFFmpegRunListener.onCancel();
                    }

                    @Override
                    public void onError(String str) {
                        new File(tmpFile).delete();
                        onFFmpegRunListener.onError(str);
                    }

                    @Override
                    public void onFinish() {
                        // The temp AMR is removed once dest is written, before the caller is told
                        // of success.
                        new File(tmpFile).delete();
                        onFFmpegRunListener.onFinish();
                    }

                    @Override
                    public void progress(int currentTime, int totalTime) {
                        // The second pass fills the second half: (c + t) / 2t runs from 0.5 to
                        // 1.0.
                        onFFmpegRunListener.progress(currentTime+totalTime, totalTime*2);
                    }
                });
            }

            @Override
            public void progress(int currentTime, int totalTime) {
                // The first pass fills the first half: c / 2t reaches 0.5 when c = t.
                onFFmpegRunListener.progress(currentTime, totalTime*2);
            }

        });
    }
}
