/*
 * Cuts a time range out of an audio file in one of two ways: an ffmpeg command with optional
 * fade-in and fade-out filters, or converting the whole track to raw PCM and copying the matching
 * byte range. cut checks its arguments, builds the argument list and runs it through FFmpegBase.
 * When the run ends, it re-reads the output with MediaUtils.initMusic to decide between calling
 * back and showing a failure popup. cutToPcm converts the track into a temporary cache file with
 * MusicFormatUtils.toPcm, turns milliseconds into byte offsets and passes that range to cutFile,
 * which copies the bytes on a background task. cutToPcmByProgress wraps cutToPcm with a progress
 * popup.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MusicCutUtils {

    /**
     * 剪切音乐
     * @param activity 上下文
     * @param music 需要剪切的音乐
     * @param outputPath 导出文件路径
     * @param copyCode 是否直接复制编码（wav除外）
     * @param startTime 开始时间
     * @param stopTime 结束时间
     * @param fadeInDuration 淡入时长
     * @param fadeOutDuration 淡出时长
     * @param onStringListener 回调
     */
    public static void cut(Activity activity, MusicEntity music, String outputPath,
                           boolean copyCode, int startTime, int stopTime,
                           int fadeInDuration, int fadeOutDuration,
                           OnStringListener onStringListener){
        // Times are in milliseconds. An empty or reversed range is rejected with a toast before
        // any popup is shown, so the listener is never called in this case.
        if(startTime >= stopTime){
            ToastUtils.showToast(activity,"剪切失败，开始时间大于结束时间");
            return;
        }
        // Both a missing path and a zero-length file stop the cut here, since either would make
        // ffmpeg fail or produce an empty output.
        if(!MyFileUtils.isFile(music.getPath()) || new File(music.getPath()).length() <= 0L){
            ToastUtils.showToast(activity,"剪切失败，文件不存在或已失效");
            return;
        }
        // The two fades must fit inside the clip. For example, start 10000 and stop 15000 give a
        // 5000 ms clip, so fades of 3000 and 2500 (sum 5500) are rejected.
        if(fadeInDuration + fadeOutDuration > 0 && fadeInDuration + fadeOutDuration > stopTime - startTime){
            ToastUtils.showToast(activity,"剪切失败，剪辑时间不能小于淡入淡出时间之和");
            return;
        }

        //显示进度
        ProgressPopup percentPopupWindow = new ProgressPopup(activity);
        percentPopupWindow.setToastTxt("正在剪切");
        percentPopupWindow.show();

        //开始剪切
        String start = MusicTimeUtils.intToFfmpeg(startTime);
        // The clip length in milliseconds is used twice: as the -t duration and as the expected
        // length that runCmd receives for progress.
        int newTimeInt = stopTime - startTime;
        String newTime = MusicTimeUtils.intToFfmpeg(newTimeInt);
        List<String> values = new ArrayList<>();
        values.add("ffmpeg");
        values.add("-i");
        values.add(music.getPath());
        values.add("-ss");
        values.add(start);
        values.add("-t");
        values.add(newTime);
        // Fade times are converted from milliseconds to seconds as floats. For example, stopTime
        // 15000 with fadeOut 3000 starts the fade-out at 12 seconds and lasts 3 seconds.
        if(fadeInDuration > 0 && fadeOutDuration > 0){
            //同时淡入淡出
            values.add("-af");
            values.add(StrUtils.format("afade=t=in:st={}:d={},afade=t=out:st={}:d={}",
                    startTime / 1000f,
                    fadeInDuration / 1000f,
                    (stopTime - fadeOutDuration) / 1000f,
                    fadeOutDuration / 1000f));
        }else if(fadeInDuration > 0){
            //淡入
            values.add("-af");
            values.add(StrUtils.format("afade=t=in:st={}:d={}",
                    startTime / 1000f,
                    fadeInDuration / 1000f));
        }else if(fadeOutDuration > 0){
            //淡出
            values.add("-af");
            values.add(StrUtils.format("afade=t=out:st={}:d={}",
                    (stopTime - fadeOutDuration) / 1000f,
                    fadeOutDuration / 1000f));
        }
        // The suffix test is case-sensitive on the whole path, so with copyCode set and no fade,
        // only paths ending exactly in "wav" are re-encoded.
        if(copyCode && fadeInDuration <= 0 && fadeOutDuration <= 0 && !music.getPath().endsWith("wav")){
            // Stream copy is only requested when no fade is set, because the -af filter cannot be
            // applied to copied streams.
            values.add("-c");
            values.add("copy");
        }
        values.add("-y");
        values.add(outputPath);
        // The clip length is passed as the duration, so the progress reported to the popup is
        // measured against the clip and not against the whole track.
        FFmpegBase.runCmd(
                values.toArray(new String[values.size()]),
                newTimeInt, new OnFFmpegRunListener() {
                    @Override
                    public void progress(int progress, int total) {
                        //设置进度
                        percentPopupWindow.setPercent(progress, total);
                    }

                    @Override
                    public void onCancel() {
                        percentPopupWindow.dismiss();//隐藏
                        ALog.e("任务取消");
                    }

                    // An error or cancel only closes the popup. onStringListener is called only on
                    // a verified success in onFinish.
                    @Override
                    public void onError(String message) {
                        percentPopupWindow.dismiss();//隐藏
                    }

                    @Override
                    public void onFinish() {
                        percentPopupWindow.dismiss();//隐藏
                        // A finished ffmpeg run is not trusted on its own. The output is probed
                        // again, and success needs a non-empty entity, a positive duration, a
                        // positive size and an existing file before the path is handed back.
                        MusicEntity musicEntity = MediaUtils.initMusic(outputPath);
                        ALog.e("剪切结果：" + new Gson().toJson(musicEntity));
                        if(XyObjUtils.isEmpty(musicEntity) ||
                                musicEntity.getTime() <= 0 ||
                                musicEntity.getSize() <= 0L ||
                                !MyFileUtils.isFile(outputPath)){
                            //剪切失败
                            ToastPopup toastPopup = new ToastPopup(activity);
                            toastPopup.setContent("剪切失败","检测到剪切失败，您可以点击“格式化音乐”按钮或者是转换一下音乐格式之后再重新剪切（可以是任意格式，反正转换一下就好）。");
                            toastPopup.show();
                            return;
                        }
                        onStringListener.callback(outputPath);
                    }
                });
    }

    /**
     * 剪切文件
     * @param input 原文件
     * @param output 输出文件
     * @param start 开始字节位置
     * @param length 剪切的字节长度
     * @param onFFmpegRunListener 回调
     */
    private static void cutFile(String input, String output, long start, long length,
                               OnFFmpegRunListener onFFmpegRunListener) {
        //创建异步执行
        XyObservable.addTaskNotFinish(new XyCallBack() {
            // Runs on a task added through XyObservable. It reports through setError, setProgress
            // and setFinish, and the finish, error and progress overrides below forward to
            // onFFmpegRunListener when it is non-null.
            @Override
            public void run() {
                //执行剪切
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    if(!MyFileUtils.isFile(input)){
                        setError("文件不存在");
                        return;
                    }
                    // Opening the output with FileOutputStream creates or truncates it before any
                    // bytes are copied.
                    inputStream = new FileInputStream(input);
                    outputStream = new FileOutputStream(output);
                    // The input is positioned at the start byte. Each later read continues from
                    // there.
                    inputStream.skip(start);
                    int n;
                    int sum = 0;
                    while (true){
                        // Each read uses a fresh 200 KB buffer (1024 * 200 = 204800 bytes).
                        byte[] bytes = new byte[1024 * 200];
                        int len = inputStream.read(bytes);
                        if(len == -1){
                            break;
                        }
                        // Progress is reported before sum is increased, so it shows the bytes
                        // copied before this chunk, measured against length.
                        setProgress(sum, length, 0);
                        sum += len;
                        // The chunk that crosses the limit is written only up to the limit. With
                        // length 300000 and 204800-byte reads, the second read writes 300000 - 204800
                        // = 95200 bytes.
                        if(sum > length) {
                            //只写入剩余所需的字节
                            n = (int) (length - (sum - len));
                            outputStream.write(bytes,0,n);
                            break;
                        }else{
                            n = len;
                        }
                        outputStream.write(bytes,0,n);
                    }
                    // The streams are closed here so that the file length read next includes all
                    // flushed data. The finally block closes them again quietly on every path.
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    long outLen = new File(output).length();
                    // Up to 1000 bytes short is still accepted. For example, with length 300000 an
                    // output of 299500 bytes passes and one of 298000 fails.
                    if(outLen < length - 1000){
                        ALog.e("剪切失败，文件剪切失败");
                        setError("文件剪切失败");
                        return;
                    }
                    setFinish();
                }catch (Exception e){
                    setError(e.toString());
                }finally {
                    MyFileUtils.closeQuietly(outputStream);
                    MyFileUtils.closeQuietly(inputStream);
                }
            }
            @Override
            public void finish(String result) {
                if(XyObjUtils.isNotEmpty(onFFmpegRunListener)){
                    onFFmpegRunListener.onFinish();
                }
            }
            @Override
            public void error(String error) {
                if(XyObjUtils.isNotEmpty(onFFmpegRunListener)){
                    onFFmpegRunListener.onError(error);
                }
            }
            @Override
            public void progress(long current, long max, long n) {
                if(XyObjUtils.isNotEmpty(onFFmpegRunListener)){
                    // The long byte counts are cast to int for the listener's progress signature.
                    onFFmpegRunListener.progress((int)current,(int)max);
                }
            }
        });
    }

    /**
     * 剪切音乐为pcm裸流
     * @param music 需要剪切的音乐
     * @param outputPcmPath 导出文件路径
     * @param cacheDir 缓存目录
     * @param startTime 开始时间
     * @param stopTime 结束时间
     * @param onFFmpegRunListener 回调
     */
    public static void cutToPcm(MusicEntity music, String outputPcmPath,
                                String cacheDir,
                                int startTime, int stopTime,
                                OnFFmpegRunListener onFFmpegRunListener){
        // The intermediate PCM file gets a random UUID name inside cacheDir. Each terminal
        // callback below deletes it.
        String cachePcm = StrUtils.format("{}{}{}.pcm",cacheDir,File.separator,UUID.randomUUID().toString());
        // The whole track is converted first. The third argument is passed as null, and the time
        // range is applied afterwards on the raw bytes.
        MusicFormatUtils.toPcm(music,cachePcm,null, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                new File(cachePcm).delete();
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String message) {
                new File(cachePcm).delete();
                onFFmpegRunListener.onError(message);
            }

            @Override
            public void onFinish() {
                ALog.e("转换成PCM成功");
                //计算映射字节码（48000采样率，16位，双声道）
                long startByte = startTime * 48000L / 1000L * 2L * 2L;
                long byteCount = (stopTime - startTime) * 48000L / 1000L * 2L * 2L;
                //计算正式剪切
                long allByteCount = new File(cachePcm).length();
                // The byte count is clamped to the end of the converted file. For example, start
                // 288000 and count 400000 in a 500000-byte file become a count of 212000.
                if(startByte + byteCount > allByteCount){
                    byteCount = allByteCount - startByte;
                }
                ALog.e("开始：{}；持续：{}；文件总大小：{}",startByte,byteCount,allByteCount);
                cutFile(cachePcm, outputPcmPath, startByte, byteCount, new OnFFmpegRunListener() {
                    @Override
                    public void onCancel() {
                        new File(cachePcm).delete();
                        onFFmpegRunListener.onCancel();
                    }

                    @Override
                    public void onError(String message) {
                        new File(cachePcm).delete();
                        onFFmpegRunListener.onError(message);
                    }

                    @Override
                    public void onFinish() {
                        new File(cachePcm).delete();
                        onFFmpegRunListener.onFinish();
                    }

                    @Override
                    public void progress(int progress, int total) {
                        // The copy stage is shown as (progress + total) / (total * 2), so it
                        // starts at half.
                        onFFmpegRunListener.progress(progress + total, total * 2);
                    }
                });
            }

            @Override
            public void progress(int progress, int total) {
                // The conversion stage is shown against three times its total, so reaching its own
                // total shows as one third.
                onFFmpegRunListener.progress(progress, total * 3);
            }
        });
    }

    /**
     * 剪切音乐为pcm裸流，显示进度条
     * @param activity 上下文
     * @param music 需要剪切的音乐
     * @param startTime 开始时间
     * @param stopTime 结束时间
     * @param cacheDir 缓存目录
     * @param onStringListener 回调
     */
    public static void cutToPcmByProgress(Activity activity, MusicEntity music,
                                          int startTime, int stopTime,
                                          String cacheDir, OnStringListener onStringListener){
        //显示进度
        ProgressPopup progressPopup = new ProgressPopup(activity);
        // The popup starts at 0 of 1 so it shows an empty bar before the first progress callback
        // arrives.
        progressPopup.setPercent(0,1);
        progressPopup.showForAlpha();
        // The final PCM is written into cacheDir too. Its path is what onStringListener receives
        // on finish, and it is not deleted here.
        String outputPcmPath = StrUtils.format("{}{}{}.pcm",cacheDir,File.separator,UUID.randomUUID().toString());
        cutToPcm(music, outputPcmPath, cacheDir,startTime, stopTime, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }
            @Override
            public void onError(String message) {
                // Errors and cancels only close the popup, so onStringListener is not called.
                progressPopup.dismiss();
            }
            @Override
            public void onFinish() {
                progressPopup.dismiss();
                onStringListener.callback(outputPcmPath);
            }
            @Override
            public void progress(int progress, int total) {
                progressPopup.setPercent(progress,total);
            }
        });
    }
}
