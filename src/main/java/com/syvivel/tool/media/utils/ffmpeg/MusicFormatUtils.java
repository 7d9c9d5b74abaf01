/*
 * Builds ffmpeg argument lists for audio conversion and hands them to FFmpegBase to run. convert
 * is the core path, and the short overload, convertByDefaultConfig and both convertByProgress
 * overloads all call into it. convertByProgress wraps the caller's listener so that a
 * ProgressPopup tracks progress and closes on finish, cancel or error. For .amr outputs, convert
 * first checks or fills sample rate, bit rate and channels, then appends only the options that
 * have values. The PCM helpers build one raw s16le command per MusicEntity, defaulting to 320k,
 * 48000 Hz and 2 channels, and run the batch through FFmpegBase.runCmdList.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 音乐格式转换类
 */
public class MusicFormatUtils {

    /**
     * 源文件转换成通用mp3/amr格式
     * 默认amr配置：12k比特率、8000采样率、1单声道
     * @param inputPath 原视频路径
     * @param outputPath 输出路径
     * @param duration 音频时长
     * @param listener 回调
     */
    public static void convert(String inputPath, String outputPath, int duration, OnFFmpegRunListener listener){
        // Passing null for sample rate, bit rate and channels means non-amr outputs get no -ab,
        // -ar or -ac options, while amr outputs get the amr defaults filled in by the overload
        // below.
        convert(inputPath, outputPath, duration, null, null, null, listener);
    }

    /**
     * 源文件转换成通用mp3/amr格式
     * 未指定的参数不传给ffmpeg；amr格式默认12k比特率、8000采样率、1单声道
     * @param inputPath 原视频路径
     * @param outputPath 输出路径
     * @param duration 音频时长
     * @param listener 回调
     */
    public static void convert(String inputPath, String outputPath, int duration, Integer sampleRate, Integer bitRate, Integer channels, OnFFmpegRunListener listener){
        // The suffix test is case-sensitive. The amr branch validates each given value and fills
        // in 8000 Hz, 12k and 1 channel where a value is null. It stops at the first mismatch with
        // onError, and ffmpeg is never run.
        boolean isAmr = outputPath.endsWith(".amr");
        if (isAmr) {    // amr格式限制：
            if (XyObjUtils.isNotEmpty(sampleRate)) {
                if (XyObjUtils.notEquals(sampleRate, 8000)) {
                    listener.onError("amr\u683c\u5f0f\u4ec5\u652f\u63018000\u91c7\u6837\u7387");
                    return;
                }
            }else{
                sampleRate = 8000;
            }
            if (XyObjUtils.isNotEmpty(bitRate)) {
                // The bounds are inclusive, so 5 and 12 pass while 4 or 13 are rejected; the value
                // is later written with a k suffix.
                if (bitRate < 5 || bitRate > 12) {
                    listener.onError("amr\u683c\u5f0f\u4ec5\u652f\u63015k\u523012k\u4e4b\u95f4\u7684\u6bd4\u7279\u7387");
                    return;
                }
            } else {
                bitRate = 12;
            }
            if (XyObjUtils.isNotEmpty(channels)) {
                if (XyObjUtils.notEquals(channels, 1)) {
                    listener.onError("amr\u683c\u5f0f\u4ec5\u652f\u6301\u5355\u58f0\u9053");
                    return;
                }
            }else{
                channels = 1;
            }
        }

        // 构建命令
        List<String> cmds = new ArrayList<>();
        cmds.add("ffmpeg");
        cmds.add("-i");
        cmds.add(inputPath);

        // 比特率
        if (XyObjUtils.isNotEmpty(bitRate)) {
            cmds.add("-ab");
            cmds.add(StrUtils.format("{}k", bitRate));
        }
        // 采样率
        if (XyObjUtils.isNotEmpty(sampleRate)) {
            cmds.add("-ar");
            cmds.add(String.valueOf(sampleRate));
        }
        // 通道
        if (XyObjUtils.isNotEmpty(channels)) {
            cmds.add("-ac");
            cmds.add(String.valueOf(channels));
        }

        // A .pcm target has no container, so raw signed 16-bit little-endian output is forced
        // through both the format option and the codec option.
        if(outputPath.endsWith(".pcm")){
            cmds.add("-f");
            cmds.add("s16le");
            cmds.add("-acodec");
            cmds.add("pcm_s16le");
        }

        // -y goes right before the output path so an existing file is overwritten without ffmpeg
        // stopping at a prompt.
        cmds.add("-y");
        cmds.add(outputPath);

        // 执行转换
        FFmpegBase.runCmdByList(cmds, duration, listener);
    }


    /**
     * 源文件按320k比特率、48000采样率、2双声道进行转换
     * 输出amr格式时因采样率不符会回调错误
     * @param inputPath 输入路径
     * @param outputPath 输出路径
     * @param listener 回调监听
     */
    public static void convertByDefaultConfig(String inputPath, String outputPath, OnFFmpegRunListener listener){
        // The duration is read from the input file itself. With an .amr output, the 48000 sample
        // rate fails the amr check, so onError fires and nothing runs.
        convert(inputPath, outputPath, MediaUtils.getDurationByPath(inputPath), 48000, 320, 2, listener);
    }


    /**
     * 原视频转换成通用音频
     * @param inputPath 原视频路径
     * @param outputPath 输出路径
     * @param duration 视频时长
     * @param listener 回调
     */
    public static void convertByProgress(Activity activity, String inputPath, String outputPath, int duration, OnStringListener listener) {
        convertByProgress(activity, inputPath, outputPath, duration, null, null, null, listener);
    }

    /**
     * 原视频转换成通用音频
     * @param inputPath 原视频路径
     * @param outputPath 输出路径
     * @param duration 视频时长
     * @param listener 回调
     */
    public static void convertByProgress(Activity activity, String inputPath, String outputPath, int duration,
                                         Integer sampleRate, Integer bitRate, Integer channels, OnStringListener listener) {

        // The popup is shown before conversion starts, and every listener path below dismisses it.
        // Validation failures in convert also arrive through onError, so they close it too.
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        convert(inputPath, outputPath, duration, sampleRate, bitRate, channels, new OnFFmpegRunListener() {
            @Override
            public void progress(int progress, int max) {
                progressPopupWindow.setPercent(progress, max);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                // Only a successful finish reaches the caller's listener, which receives the
                // output path; cancel and error end inside this wrapper.
                listener.callback(outputPath);
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String errorMessage) {
                progressPopupWindow.dismiss();
                // Errors are shown as a toast through the context held by SystemUtils rather than
                // the activity, with the error message appended.
                ToastUtils.showToast(SystemUtils.context, StrUtils.format("\u5904\u7406\u5931\u8d25:{}", errorMessage));
            }
        });
    }




    //=================转换PCM格式=================
    /**
     * 音频转PCM原始格式
     * @param entity 输入音乐实体
     * @param outputPath 输出音乐路径
     */
    public static void toPcm(MusicEntity entity, String outputPath, Integer volume, OnFFmpegRunListener listener){
        // Wraps the single input in one-element lists. A null volume becomes a null list, which
        // the batch method fills with 100. The null rate and channel arguments take the 48000,
        // 320k and 2 defaults.
        toPcmOfList(Collections.singletonList(entity),
                Collections.singletonList(outputPath),
                XyObjUtils.isNotEmpty(volume) ? Collections.singletonList(volume) : null,
                null,
                null,
                null, listener);
    }

    /**
     * 音频转PCM原始格式
     * @param entity 输入音乐实体
     * @param outputPath 输出音乐路径
     * @param bitRate 比特率，默认320
     * @param sampleRate 采样率，默认48000
     * @param channels 通道数，默认2
     */
    public static void toPcmOfList(MusicEntity entity, String outputPath, Integer bitRate, Integer sampleRate, Integer channels, Integer compressionLevel, Integer volumeBoost, OnFFmpegRunListener listener){
        // A missing input or output only logs and returns, so the listener gets no callback.
        if (XyObjUtils.isEmpty(entity) || XyObjUtils.isEmpty(outputPath)) {
            ALog.e("\u8f93\u5165\u8def\u5f84\u6216\u8005\u8f93\u51fa\u8def\u5f84\u4e3a\u7a7a");
            return;
        }
        if (XyObjUtils.isEmpty(bitRate)) {
            bitRate = 320;
        }
        if (XyObjUtils.isEmpty(sampleRate)) {
            sampleRate = 48000;
        }
        if (XyObjUtils.isEmpty(channels)) {
            channels = 2;
        }

        List<FFmpegCmdEntity> cmds = new ArrayList<>();
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        // 输入文件路径
        cmd.add("-i");
        cmd.add(entity.getPath());
        // 设置比特率、采样率和通道数
        cmd.add("-ab");
        cmd.add(StrUtils.format("{}k", bitRate));
        cmd.add("-ar");
        cmd.add(String.valueOf(sampleRate));
        cmd.add("-ac");
        cmd.add(String.valueOf(channels));
        // 指定输出格式为PCM
        cmd.add("-f");
        cmd.add("s16le");
        cmd.add("-acodec");
        cmd.add("pcm_s16le");
        // 输出文件路径
        cmd.add("-y");
        cmd.add(outputPath);
        // The argument list becomes one FFmpegCmdEntity paired with the entity's time value, and
        // this one-element list is run as a batch.
        cmds.add(new FFmpegCmdEntity(cmd.toArray(new String[cmd.size()]), entity.getTime()));
        FFmpegBase.runCmdList(cmds, listener);
    }

    /**
     * 将一堆音乐处理成PCM原始格式
     * @param entities 音乐实体
     * @param outputPaths 输出路径
     * @param volumes 输出音量，默认100
     * @param sampleRate 采样率，推荐48000
     * @param bitRate 比特率，推荐320
     * @param channels 通道数，推荐2
     */
    public static void toPcmOfList(List<MusicEntity> entities, List<String> outputPaths, List<Integer> volumes, Integer sampleRate, Integer bitRate, Integer channels, OnFFmpegRunListener listener){
        ALog.e("\u5f00\u59cb\u6279\u91cf\u5c06\u97f3\u4e50\u683c\u5f0f\u5316\u6210PCM\u683c\u5f0f\uff0c\u4ee5\u4fbf\u4e8e\u4e0b\u4e00\u6ce2\u5904\u7406");

        // Empty inputs, or fewer output paths than entities, only log and return without any
        // listener callback. Extra output paths are ignored because the loop runs over entities.
        if (XyObjUtils.isEmpty(entities) || XyObjUtils.isEmpty(outputPaths)) {
            ALog.e("\u8f93\u5165\u8def\u5f84\u6216\u8005\u8f93\u51fa\u8def\u5f84\u4e3a\u7a7a");
            return;
        }
        if (outputPaths.size() < entities.size()) {
            ALog.e("\u8f93\u51fa\u8def\u5f84\u548c\u8f93\u5165\u8def\u5f84\u5bf9\u4e0d\u4e0a");
            return;
        }
        if (XyObjUtils.isEmpty(bitRate)) {
            bitRate = 320;
        }
        if (XyObjUtils.isEmpty(sampleRate)) {
            sampleRate = 48000;
        }
        if (XyObjUtils.isEmpty(channels)) {
            channels = 2;
        }
        // A missing volume list becomes 100 for every entity, which the loop treats as unchanged,
        // so no filter is added. A supplied list needs at least as many entries as there are
        // entities, because each index i is read.
        if(XyObjUtils.isEmpty(volumes)){
            volumes = new ArrayList<>();
            for (MusicEntity entity : entities) {
                volumes.add(100);
            }
        }

        List<FFmpegCmdEntity> cmds = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            // 构建FFmpeg命令
            List<String> cmd = new ArrayList<>();
            cmd.add("ffmpeg");
            // 输入文件路径
            cmd.add("-i");
            cmd.add(entities.get(i).getPath());
            // 设置比特率、采样率和通道数
            cmd.add("-ab");
            cmd.add(StrUtils.format("{}k", bitRate));
            cmd.add("-ar");
            cmd.add(String.valueOf(sampleRate));
            cmd.add("-ac");
            cmd.add(String.valueOf(channels));
            // 指定输出格式为PCM
            cmd.add("-f");
            cmd.add("s16le");
            cmd.add("-acodec");
            cmd.add("pcm_s16le");
            // 如果有音量调整，添加音量调整参数
            if (XyObjUtils.isNotEmpty(volumes) && XyObjUtils.isNotEmpty(volumes.get(i)) && volumes.get(i) != 100) {
                cmd.add("-af");
                cmd.add(StrUtils.format("volume={}", DoubleUtils.round(volumes.get(i) / 100.0, 2)));
            }
            // 输出文件路径
            cmd.add("-y");
            cmd.add(outputPaths.get(i));
            // Each command carries its own entity's time value, and the whole list is submitted in
            // a single runCmdList call after the loop.
            cmds.add(new FFmpegCmdEntity(cmd.toArray(new String[cmd.size()]), entities.get(i).getTime()));
        }
        FFmpegBase.runCmdList(cmds, listener);
    }


}
