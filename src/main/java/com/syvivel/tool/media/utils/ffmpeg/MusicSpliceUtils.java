/*
 * Joins several audio files into one output in two ways. spliceByFade overlaps each pair of
 * neighbouring clips by a fixed fade length and passes the resulting layout to MusicMix2Utils.mix.
 * spliceByNormal appends the files end to end with ffmpeg's concat filter. Each has an Activity
 * overload that shows a ProgressPopup, forwards progress to it, dismisses it on every outcome, and
 * reports the output path through OnStringListener. Input checks report through the same onError
 * callback as a failed run, and they return before any command starts.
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
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSpliceUtils {

    /**
     * 拼接列表(渐变)(进度浮窗)
     * @param activity 上下文
     * @param musicList 音乐列表
     * @param outputPath 输出文件
     * @param cacheDir 缓存文件夹
     * @param fadeStartTime 渐变的开始时间(毫秒) 每个片段长度至少为它的两倍
     * @param onStringListener
     */
    public static void spliceByFade(Activity activity, List<MusicEntity> musicList, String outputPath, String cacheDir, long fadeStartTime, OnStringListener onStringListener) {
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        spliceByFade(musicList, outputPath, cacheDir, fadeStartTime, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                // onStringListener is called without a null check here, so callers must pass one.
                onStringListener.callback(outputPath);
            }

            @Override
            public void onError(String message) {
                progressPopupWindow.dismiss();
                // An empty message dismisses the popup without showing a toast.
                if(StrUtils.isNotEmpty(message)) {
                    ToastUtils.showToast(activity, message);
                }
            }

            @Override
            public void progress(int current, int all) {
                progressPopupWindow.setPercent(current, all);
            }
        });
    }

    /**
     * 拼接列表(渐变)
     * @param musicList 音乐列表
     * @param outputPath 输出文件
     * @param cacheDir 缓存文件夹
     * @param fadeStartTime 渐变的开始时间(毫秒) 每个片段长度至少为它的两倍
     * @param onFFmpegRunListener
     */
    public static void spliceByFade(List<MusicEntity> musicList, String outputPath, String cacheDir, long fadeStartTime, OnFFmpegRunListener onFFmpegRunListener) {
        // A null or empty list also lands here, so at least two clips are required.
        if(XyObjUtils.isEmpty(musicList) || musicList.size() < 2) {
            onFFmpegRunListener.onError("合成失败,音乐不能低于两首");
            return;
        }
        for (int i = 0 ; i < musicList.size() ; i ++) {
            // The empty branch means the clip passed: the file must exist and be non-empty.
            // Otherwise the 1-based index is reported.
            if(MyFileUtils.isFile(musicList.get(i).getPath()) && new File(musicList.get(i).getPath()).length() > 0) {

            } else {
                onFFmpegRunListener.onError(StrUtils.format("合成失败,第{}个片段文件不存在或已失效", i + 1));
                return;
            }
            // With a positive fade, each clip must last at least twice the fade so that its
            // fade-in and fade-out both fit. For example, a fade of 3000 ms rejects a 5000 ms clip
            // (5000 / 2 = 2500 < 3000), and the message asks for 6 seconds.
            if(fadeStartTime > 0 && (musicList.get(i).getTime() / 2) < fadeStartTime) {
                onFFmpegRunListener.onError(StrUtils.format("合成失败,第{}个片段的长度不能低于{}秒", i + 1, (int) ((fadeStartTime * 2) / 1000)));
                return;
            }
        }
        long nextStartTime = 0;
        List<MusicMix2Utils.MixInfoEntity> mixInfoEntityList = new ArrayList<>();
        // Builds one mix entry per clip, with its start offset on the shared timeline and its fade
        // lengths.
        for (int i = 0 ; i < musicList.size() ; i ++) {
            MusicMix2Utils.MixInfoEntity mixInfoEntity = new MusicMix2Utils.MixInfoEntity();
            mixInfoEntity.path = musicList.get(i).getPath();
            if(i != 0) {
                // 第一个跳过
                mixInfoEntity.fadeStartTime = fadeStartTime;
            }
            if(i != (musicList.size() - 1)) {
                // 最后一个跳过
                mixInfoEntity.fadeStopTime = fadeStartTime;
            }
            // Each clip starts fadeStartTime before the previous one ends, so the fade-out and the
            // next fade-in overlap. For example, clips of 10000, 8000 and 12000 ms with a 2000 ms
            // fade start at 0, 8000 and 14000, and the mix ends at 26000. That is the sum minus (n
            // - 1) × fade.
            mixInfoEntity.startTime = nextStartTime;
            mixInfoEntityList.add(mixInfoEntity);
            nextStartTime = nextStartTime + musicList.get(i).getTime() - fadeStartTime;
        }
        // The rendering itself is done by MusicMix2Utils.mix, which receives cacheDir and the
        // listener unchanged.
        MusicMix2Utils.mix(mixInfoEntityList, outputPath, cacheDir, onFFmpegRunListener);
    }

    /**
     * 合成(在末尾直接拼接)(进度浮窗) MP3 WAV等
     * @param activity 上下文
     * @param musicList 需要合成(在末尾直接拼接)的列表
     * @param outputPath 输出地址
     * @param onStringListener
     */
    public static void spliceByNormal(Activity activity, List<MusicEntity> musicList, String outputPath, OnStringListener onStringListener){
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        spliceByNormal(musicList, outputPath, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                onStringListener.callback(outputPath);
            }

            @Override
            public void onError(String message) {
                progressPopupWindow.dismiss();
                if(StrUtils.isNotEmpty(message)) {
                    ToastUtils.showToast(activity, message);
                }
            }

            @Override
            public void progress(int current, int all) {
                progressPopupWindow.setPercent(current, all);
            }
        });
    }

    /**
     * 合成(在末尾直接拼接) MP3 WAV等
     * ffmpeg -i 1.mp3 -i 2.mp3 -filter_complex "[0:a][1:a]concat=n=2:v=0:a=1[a]" -map "[a]" -ar 48000 -b:a 320k -ac 2 -y 3.mp3
     * @param musicList 需要合成(在末尾直接拼接)的列表
     * @param outputPath 输出地址
     * @param onFFmpegRunListener
     */
    public static void spliceByNormal(List<MusicEntity> musicList, String outputPath, OnFFmpegRunListener onFFmpegRunListener) {
        // Unlike spliceByFade, a single file is accepted here.
        if(XyObjUtils.isEmpty(musicList)) {
            onFFmpegRunListener.onError("音频不能为空");
            return;
        }
        long allTime = 0;
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        String tmpStr = "";
        for (int i = 0 ; i < musicList.size() ; i ++) {
            // Only existence is checked here; a zero-length file is not rejected.
            if(!MyFileUtils.isFile(musicList.get(i).getPath())) {
                onFFmpegRunListener.onError(StrUtils.format("合成失败，第{}个文件不存在", i + 1));
                return;
            }
            cmd.add("-i");
            cmd.add(musicList.get(i).getPath());
            // The summed clip times become the progress total for the ffmpeg run.
            allTime = allTime + musicList.get(i).getTime();
            // Builds the input label chain. For three files it gives "[0:a][1:a][2:a]", and the
            // filter becomes "[0:a][1:a][2:a]concat=n=3:v=0:a=1[a]": one audio output and no
            // video.
            tmpStr = StrUtils.format("{}[{}:a]", tmpStr, i);
        }
        String filter_complex = StrUtils.format("{}concat=n={}:v=0:a=1[a]", tmpStr, musicList.size());
        cmd.add("-filter_complex");
        cmd.add(filter_complex);
        cmd.add("-map");
        cmd.add("[a]");
        // The output is always encoded at 48000 Hz, 320k and two channels, whatever the input
        // formats are.
        cmd.add("-ar");
        cmd.add(String.valueOf(48000));
        cmd.add("-b:a");
        cmd.add(StrUtils.format("{}k", 320));
        cmd.add("-ac");
        cmd.add(String.valueOf(2));
        cmd.add("-y");
        cmd.add(outputPath);
        // The long total is narrowed to int for FFmpegBase's progress total.
        FFmpegBase.runCmdByList(cmd, (int) allTime, onFFmpegRunListener);
    }

}
