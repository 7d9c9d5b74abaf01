/*
 * Joins several audio files by first decoding each one to raw PCM, so inputs in different formats
 * can be merged. compose checks every entry, reserves one cache PCM path per entry, and calls
 * MusicFormatUtils.toPcmOfList with 48000, 320 and 2. When decoding finishes, an XyObservable task
 * merges the PCM files and wraps them in a 48000 Hz, 2-channel, 16-bit WAV.
 * MusicFormatUtils.convert then writes outputPath. Each stage forwards cancel and error to the
 * caller's listener, and the Activity overload adds a progress popup and a failure toast.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 安定模式，多个音频合成一条
 */
public class MusicComposeByStabilizeUtils {

    /**
     * 合成音频，带进度条
     * @param activity
     * @param allList 需要合成的音乐文件列表
     * @param outputPath 输出路径
     * @param cacheFolder 缓存路径
     * @param listener 完成回调，需在页面中监听，注意销毁问题
     */
    public static void compose(Activity activity, List<MusicEntity> allList, String outputPath, String cacheFolder, OnStringListener listener) {
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.show();
        compose(allList, outputPath, cacheFolder, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopup.dismiss();
                listener.callback(outputPath);
            }

            @Override
            public void onError(String msg) {
                progressPopup.dismiss();
                ToastUtils.showToast(activity, StrUtils.format("合成失败：{}", msg));
            }

            @Override
            public void progress(int current, int total) {
                progressPopup.setPercent(current, total);
            }
        });
    }

    /**
     * 合成
     *
     * @param allList             输出音乐文件列表
     * @param outputPath          合成的输出路径
     * @param cacheFolder         缓存路径
     * @param onFFmpegRunListener 完成回调
     */
    public static void compose(List<MusicEntity> allList, String outputPath, String cacheFolder, OnFFmpegRunListener onFFmpegRunListener) {
        // listPath lines up with allList by index, so the i-th decoded PCM goes to listPath.get(i)
        // and the merge keeps the input order.
        List<String> listPath = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            // The first empty entry or missing file stops the process with its 1-based position
            // before any decoding starts; unlike the normal mode, there is no minimum entry count.
            if (XyObjUtils.isEmpty(allList.get(i)) || MyFileUtils.isNotFile(allList.get(i).getPath())) {
                onFFmpegRunListener.onError(StrUtils.format("合成失败，第{}首音乐，文件不存在", i + 1));
                return;
            }
            listPath.add(MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "pcm"));
        }

        //单独转换为pcm文件
        //每个索引作为一个文件导出
        MusicFormatUtils.toPcmOfList(allList, listPath, null, 48000,
                320, 2, new OnFFmpegRunListener() {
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
                        // Both intermediate paths are made unique inside cacheFolder from random
                        // UUIDs through getNoRepeatPath. They are fixed before the task starts, so
                        // run and finish use the same files.
                        String allPcm = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "pcm");
                        String allWav = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "wav");
                        XyObservable.addTaskNotFinish(new XyCallBack() {
                            @Override
                            public void error(String msg) {
                                onFFmpegRunListener.onError(msg);
                            }

                            @Override
                            public void run() {
                                // The WAV step reads the merged file, so merging must come first.
                                // If either step throws, setError reports the IOException text and
                                // the return skips setFinish.
                                try {
                                    //合并所有的pcm
                                    MyFileUtils.mergeFiles(listPath, allPcm);
                                    //转wav
                                    new PcmToWavUtils(48000, 2, 16).convertToWave(allPcm, allWav);
                                } catch (IOException e) {
                                    setError(e.toString());
                                    return;
                                }

                                setFinish();
                            }

                            // The WAV header uses the same 48000 rate and 2 channels as decoding,
                            // so it describes the merged samples. The measured WAV duration
                            // becomes the progress total for the final conversion.
                            @Override
                            public void finish(String result) {
                                //转换为指定格式文件输出
                                MusicFormatUtils.convert(allWav, outputPath, MediaUtils.getDurationByPath(allWav), 48000, 320, 2, new OnFFmpegRunListener() {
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
                                        // The final conversion is reported as the upper half of
                                        // the bar: with total 100, current 0 shows 100 of 200
                                        // (50%) and current 100 shows 200 of 200.
                                        onFFmpegRunListener.progress(current+total, total * 2);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void progress(int current, int total) {
                        // Decoding is reported over the first third: current equal to total shows
                        // about 33%. The merge reports no progress, so the bar resumes at 50% once
                        // conversion reports.
                        onFFmpegRunListener.progress(current, total * 3);
                    }
                });

    }
}
