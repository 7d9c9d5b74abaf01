/*
 * Stretches or trims an audio entry to a target length by repeating it with crossfades. custom
 * first decodes the entry to a uniquely named PCM file in the cache folder with
 * MusicFormatUtils.toPcm. Only when that finishes does step2 measure the PCM, plan overlapping
 * copies plus a shortened tail, and pass the plan to MusicMix2Utils.mixByPcmMain. Both stages
 * forward cancel and error straight to the caller's listener and share one progress scale, split
 * one fifth for decoding and four fifths for mixing. customByProgress wraps custom with a progress
 * popup that closes on every terminal callback.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 定制时长，主要用于导入音乐并进行定制时长处理
 */
public class CustomDurationUtils {

    /**
     * 按照目标时长处理音频
     * @param entity 处理的音频实体
     * @param outputPath 输出路径
     * @param cacheFolder 缓存路径
     * @param customTime 定制时长，单位毫秒
     * @param fadeTime 渐变时长，单位毫秒
     * @param onFFmpegRunListener 完成回调
     */
    public static void custom(MusicEntity entity, String outputPath, String cacheFolder, long customTime, long fadeTime, OnFFmpegRunListener onFFmpegRunListener) {
        String cachePcm = StrUtils.format("{}{}{}.pcm", cacheFolder, File.separator, UUID.randomUUID().toString());
        MusicFormatUtils.toPcm(entity, cachePcm, null, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String msg) {
                onFFmpegRunListener.onError(msg);
            }

            @Override
            public void onFinish() {
                step2(cachePcm, outputPath, cacheFolder, customTime, fadeTime, onFFmpegRunListener);
            }

            @Override
            public void progress(int current, int total) {
                // Decoding fills only the first fifth of the overall bar: with total 100 and
                // current 50, the caller sees 50 of 500, or 10%.
                onFFmpegRunListener.progress(current, total * 5);
            }
        });
    }

    /**
     * 按照目标时长处理音频，带进度条
     * @param activity
     * @param entity 处理的音频实体
     * @param outputPath 输出路径
     * @param cacheFolder 缓存路径
     * @param customTime 定制时长，单位毫秒
     * @param fadeTime 渐变时长，单位毫秒
     * @param onStringListener 完成回调
     */
    public static void customByProgress(Activity activity, MusicEntity entity, String outputPath, String cacheFolder, long customTime, long fadeTime, OnStringListener onStringListener) {
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        // A cancel only closes the popup; onStringListener is called only from onFinish, and it
        // receives the outputPath passed in here.
        custom(entity, outputPath, cacheFolder, customTime, fadeTime, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String msg) {
                progressPopupWindow.dismiss();
                ToastUtils.showToast(SystemUtils.context, StrUtils.format("处理失败:{}", msg));
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                onStringListener.callback(outputPath);
            }

            @Override
            public void progress(int current, int total) {
                progressPopupWindow.setPercent(current, total);
            }
        });
    }

    private static void step2(String pcmPath, String outputPath, String cacheFolder, long customTime, long fadeTime, OnFFmpegRunListener onFFmpegRunListener) {
        // pcm 为 48000Hz、双声道、16 位，由文件大小推算时长（毫秒）
        long duration = new File(pcmPath).length() / 48000L * 1000L / 2L / 2L;
        // The duration above is rounded down to a multiple of 250 ms, because the byte count is
        // divided by 48000 before it is scaled: 1,920,000 bytes gives 40 * 1000 / 4 = 10000 ms.
        // Each list entry places one PCM clip at startTime on the output timeline, with fade
        // lengths in milliseconds.
        List<MusicMix2Utils.MixInfoEntity> list = new ArrayList<>();
        long startTime = 0;
        // Whole copies start fadeTime before the previous copy ends, so neighbouring copies
        // overlap for the crossfade, and a copy is added only while it fits inside customTime.
        // Example: duration 10000, fadeTime 1000 and customTime 25000 give copies at 0 and 9000;
        // the next copy would end at 28000, so the loop stops with startTime 18000. Requiring
        // duration > fadeTime keeps startTime advancing on every pass.
        while (duration > fadeTime && startTime + duration <= customTime) {
            MusicMix2Utils.MixInfoEntity mixInfoEntity = new MusicMix2Utils.MixInfoEntity();
            mixInfoEntity.path = pcmPath;
            mixInfoEntity.startTime = startTime;
            mixInfoEntity.fadeStartTime = fadeTime;
            mixInfoEntity.fadeStopTime = fadeTime;
            list.add(mixInfoEntity);
            startTime += duration - fadeTime;
        }
        // This is the time still uncovered after the last whole copy: 25000 - 18000 = 7000 ms in
        // the example. A remainder no longer than the fade adds no clip unless no copy was added.
        long remainingTime = customTime - startTime;
        // If the PCM is longer than customTime, or no longer than the fade, no copy was added, so
        // the full customTime is cut as a single clip.
        if (remainingTime > fadeTime || list.isEmpty()) {
            String remainingPcm = StrUtils.format("{}{}{}.pcm", cacheFolder, File.separator, UUID.randomUUID().toString());
            // The byte count turns milliseconds back into 4-byte frames at 48000 Hz, and the
            // result is exact for whole milliseconds: 7000 ms gives 7000 * 48000 / 1000 * 4 =
            // 1,344,000 bytes.
            MyFileUtils.cutFile(pcmPath, remainingPcm, remainingTime * 48000L / 1000L * 2L * 2L);
            MusicMix2Utils.MixInfoEntity mixInfoEntity = new MusicMix2Utils.MixInfoEntity();
            mixInfoEntity.path = remainingPcm;
            mixInfoEntity.startTime = startTime;
            mixInfoEntity.fadeStartTime = fadeTime;
            mixInfoEntity.fadeStopTime = fadeTime;
            list.add(mixInfoEntity);
        }

        // The list always holds at least one clip at this point. Fades are cleared at the outer
        // edges, so only the joins between clips keep them; with a single clip, both fades are
        // zero.
        list.get(0).fadeStartTime = 0L;
        list.get(list.size() - 1).fadeStopTime = 0L;
        ALog.e("定制时长：{}", new Gson().toJson(list));
        MusicMix2Utils.mixByPcmMain(list, outputPath, cacheFolder, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String msg) {
                onFFmpegRunListener.onError(msg);
            }

            @Override
            public void onFinish() {
                onFFmpegRunListener.onFinish();
            }

            @Override
            public void progress(int current, int total) {
                // Mixing fills the last four fifths: with total 100, current 0 maps to 100 of 500
                // (20%) and current 100 maps to 500 of 500.
                onFFmpegRunListener.progress(current * 4 + total, total * 5);
            }
        });
    }

}
