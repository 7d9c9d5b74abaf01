/*
 * Turns a raw recording into finished WAV files and also re-encodes existing audio with volume and
 * fade settings. save converts the recorded PCM to a plain WAV, then builds a background-music PCM
 * cut to the recording's length, then calls mix2Pcm to mix the two and write the final WAV. Both
 * stages share one progress popup held in a field. The first stage fills the bar from 0 to half
 * and the mix fills the second half. fadeAndDb is independent: it builds one FFmpeg command per
 * input and runs them as a batch behind its own popup.
 */
package www.imxiaoyu.com.musiceditor.module.tool.recording.utils;

import android.app.Activity;

import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.common.impl.OnStringListListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.util.Pcm2WavUtils;
import www.imxiaoyu.com.musiceditor.core.utils.MixUtils;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.duration.utils.CustomDurationHelper;

/**
 * @Description 录音助手
 */
public class RecordHelper extends BaseHelper {

    /**
     * Created by save and reused by mix2Pcm's callbacks, so mix2Pcm is only valid after save has
     * set it.
     */
    private Percent2PopupWindow percent2PopupWindow;

    public RecordHelper(Activity activity) {
        super(activity);
    }

    /**
     * 混音2个Pcm
     * @param inputPcm1    输入音乐1
     * @param inputPcm2    输入音乐2
     * @param outputWav    输出音乐
     * @param fadeTime      淡入淡出时间
     * @param onStringListener  回调
     */
    private void mix2Pcm(String inputPcm1, String inputPcm2, String outputWav, long fadeTime, OnStringListener onStringListener) {

        ALog.e("\u6df7\u97f3inputPcm1:{}", new File(inputPcm1).length());
        ALog.e("\u6df7\u97f3inputPcm2:{}", new File(inputPcm2).length());

        // 输出的pcm
        String cachePcm = StrUtils.format("{}{}{}.pcm", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());

        // Both inputs start at offset 0 ms, so the recording and the background are aligned from
        // their first sample.
        final List<String> inputList = List.of(inputPcm1, inputPcm2);
        final List<Long> startTimeList = List.of(0L, 0L);

        XyObservable.addTask(new XyCallBack() {

            // Set by the mix listener's onError or by an IOException, then read after mixByPcm
            // returns and again in finish; volatile makes a write from another thread visible to
            // those reads.
            private volatile boolean failed;

            @Override
            public void run() {
                // 合成混音
                try {
                    // Mixes the two PCMs into cachePcm, passing fadeTime through. Mix progress is
                    // forwarded to this task's progress with speed 0, and errors only raise failed
                    // instead of ending the task.
                    MixUtils.mixByPcm(inputList, startTimeList, true, fadeTime, cachePcm,
                            new OnFFmpegRunListener() {
                                @Override
                                public void progress(int pro, int allTime) {
                                    setProgress(pro, allTime, 0L);
                                }

                                @Override
                                public void onError(String error) {
                                    failed = true;
                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );

                    // After a failed mix, the WAV conversion is skipped; finish then reports the
                    // error instead of calling back.
                    if (failed) {
                        return;
                    }
                    ALog.e("\u4fdd\u5b58\u6700\u7ec8\u7ed3\u679ccachePcm:{}", new File(cachePcm).length());
                    // Writes 48000 Hz, 2-channel, 16-bit WAV, the same format save assumes when it
                    // derives duration from the byte count.
                    new Pcm2WavUtils().convertPcm2Wav(cachePcm, outputWav,
                            48000, 2, 16);
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
            }

            // Maps mix progress onto the second half of the bar. For example, progress 30 of
            // allTime 100 becomes 130 of 200, which is 65%.
            @Override
            public void progress(long progress, long allTime, long speed) {
                // 混音是第二阶段，进度接在前一半之后
                percent2PopupWindow.setPercent((int) progress + (int) allTime, (int) allTime * 2);
            }

            @Override
            public void error(String error) {
                percent2PopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), "\u672a\u77e5\u9519\u8bef");
            }

            @Override
            public void finish(String obj) {
                percent2PopupWindow.dismiss();
                // finish decides the outcome: with failed set it only shows a toast, otherwise it
                // hands outputWav to the caller.
                if (failed) {
                    ToastUtils.showToast(getActivity(), "\u672a\u77e5\u9519\u8bef");
                    return;
                }
                onStringListener.callback(outputWav);
            }
        });
    }

    /**
     * 调整音量，淡入淡出
     */
    public void fadeAndDb(List<String> start, List<String> output, List<Integer> fadeTime,
                          List<Integer> db, OnStringListListener onStringListListener) {
        // 每个文件一条命令
        List<FFmpegCmdEntity> list = new ArrayList<>();
        // Sum of all input durations in milliseconds. It is divided by 1000 below to give the
        // popup's total in seconds.
        int allTime = 0;
        // start drives the loop, so output, fadeTime and db are indexed in parallel and must each
        // have at least start.size() entries.
        for (int i = 0; i < start.size(); i++) {
            // 输入音乐
            String musicPath = start.get(i);

            // 时长
            int duration = MediaUtils.getDurationByPath(musicPath);
            allTime += duration;

            // 创建
            FFmpegCmdEntity entity = new FFmpegCmdEntity();
            // Per-command total in whole seconds: integer division turns 5500 ms into 5.
            entity.setAllTime(duration/1000);

            // 拼接cmd
            List<String> cmdList = new ArrayList<>();
            cmdList.add("ffmpeg");

            // 设置输入文件
            cmdList.add("-i");
            cmdList.add(start.get(i));

            String fadeString = null;
            // Fades only when fadeTime is non-null and positive. The fade-in runs from 0 for
            // fadeTime, and the fade-out starts fadeTime before the end. For duration 10000 and
            // fadeTime 2000, it fades in over 0–2 s and out over 8–10 s.
            if (XyObjUtils.isNotEmpty(fadeTime.get(i)) && fadeTime.get(i) > 0) {
                fadeString = StrUtils.format("afade=t=in:st={}:d={},afade=t=out:st={}:d={}",
                        0f, (fadeTime.get(i)/1000f), (duration - fadeTime.get(i)) / 1000f, fadeTime.get(i)/1000f);
            }

            String dbString = null;
            // db is a percentage of the original volume: 80 gives volume=0.8 and 150 gives 1.5.
            // Null, zero or negative values add no volume filter.
            if (XyObjUtils.isNotEmpty(db.get(i)) && db.get(i) > 0) {
                dbString = StrUtils.format("volume={}", DoubleUtils.round(db.get(i)/100.0, 2));
            }

            // 是否有值
            if (StrUtils.isNotEmpty(dbString) || StrUtils.isNotEmpty(fadeString)) {
                // Volume comes first and the fades follow, comma-joined into one filter chain,
                // such as "volume=0.8,afade=...,afade=...". With neither set, -af is omitted
                // entirely.
                cmdList.add("-af");
                String allVolumeCmd = "";
                if (StrUtils.isNotEmpty(dbString)) {
                    allVolumeCmd = StrUtils.format("{}{}", allVolumeCmd, dbString);
                }
                if (StrUtils.isNotEmpty(fadeString)) {
                    if (StrUtils.isNotEmpty(allVolumeCmd)) {
                        allVolumeCmd = StrUtils.format("{},", allVolumeCmd);
                    }
                    allVolumeCmd = StrUtils.format("{}{}", allVolumeCmd, fadeString);
                }

                cmdList.add(allVolumeCmd);
            }

            // 设置比特率
            cmdList.add("-ab");
            // Every output is re-encoded at 320 kbit/s, 48000 Hz and 2 channels; -y overwrites an
            // existing output file.
            cmdList.add(StrUtils.format("{}k", 320));

            // 设置采样率
            cmdList.add("-ar");
            cmdList.add(String.valueOf(48000));

            // 设置通道
            cmdList.add("-ac");
            cmdList.add(String.valueOf(2));

            cmdList.add("-y");

            // 设置输出文件
            cmdList.add(output.get(i));

            // 设置命令行
            entity.setFfmpegCmd(cmdList.toArray(new String[0]));
            list.add(entity);
        }

        final int finalAllTime = allTime / 1000;

        // pop
        final Percent2PopupWindow percent2PopupWindow = new Percent2PopupWindow(getActivity());
        percent2PopupWindow.setToastTxt("\u6b63\u5728\u51c6\u5907\u80cc\u666f\u97f3\u4e50");
        percent2PopupWindow.showForAlpha();

        // 执行命令
        FFmpegBase.runCmdList(list, new OnFFmpegRunListener() {
            @Override
            public void progress(int pro, int allTime) {
                // The percent is measured against the summed duration of all inputs, not the
                // listener's allTime.
                percent2PopupWindow.setPercent(pro, finalAllTime);
            }

            @Override
            public void onError(String error) {
                percent2PopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), "\u672a\u77e5\u9519\u8bef");
            }

            @Override
            public void onFinish() {
                percent2PopupWindow.dismiss();
                // Without a listener the files are still written and the popup closed. The
                // callback receives the same output list that was passed in.
                if (XyObjUtils.isEmpty(onStringListListener)) {
                    return;
                }
                onStringListListener.callback(output);
            }

            @Override
            public void onCancel() {
                percent2PopupWindow.dismiss();
            }
        });
    }

    /**
     * 单个文件调整音量，淡入淡出
     */
    public void fadeAndDbByOne(String start, String output, Integer fadeTime,
                          Integer db, OnStringListListener onStringListListener) {
        // List.of throws NullPointerException on null elements, so fadeTime and db must be
        // non-null here even though fadeAndDb itself tolerates nulls.
        fadeAndDb(List.of(start),
                List.of(output),
                List.of(fadeTime),
                List.of(db), onStringListListener);
    }

    /**
     *
     * @param cachePcm  录音生成的Pcm文件
     * @param useMixEntity  混音的封装数据
     * @param srcWav 保存最原始pcm转Wav
     * @param outputWav 加入背景音乐后的输出
     * @param fadeTime 淡入淡出时间
     * @param onStringListener 回调
     */
    public void save(String cachePcm, MusicEntity useMixEntity, String srcWav,
                     String outputWav, int fadeTime, OnStringListener onStringListener) {
        // Stored in the field so mix2Pcm can keep updating and finally dismiss the same popup.
        percent2PopupWindow = new Percent2PopupWindow(getActivity());
        percent2PopupWindow.setToastTxt("\u6b63\u5728\u52a0\u5165\u80cc\u666f\u97f3\u4e50");
        percent2PopupWindow.setPercent(0, 100);
        percent2PopupWindow.showForAlpha();

        // run keeps an untouched WAV copy of the recording in srcWav. Only after that does finish
        // start the background stage, which still reads the original cachePcm.
        XyObservable.addTask(new XyCallBack() {

            @Override
            public void run() {
                // 先转Wav
                new Pcm2WavUtils().convertPcm2Wav(cachePcm, srcWav,
                        48000, 2, 16);
            }

            @Override
            public void finish(String obj) {
                String tempPcm = StrUtils.format("{}{}{}.pcm", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());

                // 录音生成的Pcm的时长（48000Hz，双声道，16位）
                long duration = new File(cachePcm).length() / 48000L * 1000L / 2L / 2L;
                // 按录音时长生成背景音乐pcm
                new CustomDurationHelper.CustomDurationBuilder()
                        .setActivity(getActivity())
                        .setCustomTime((int) duration)
                        .setFadeTime(fadeTime)
                        .setInputMusic(useMixEntity)
                        .setOutputPath(tempPcm)
                        .setOnFFmpegRunListener(new OnFFmpegRunListener() {
                            @Override
                            public void progress(int pro, int allTime) {
                                // The first stage fills only the first half of the bar: pro 50 of
                                // allTime 100 shows 50 of 200.
                                percent2PopupWindow.setPercent(pro, allTime * 2);
                            }

                            @Override
                            public void onError(String error) {
                                percent2PopupWindow.dismiss();
                                ToastUtils.showToast(getActivity(), "\u672a\u77e5\u9519\u8bef");
                            }

                            @Override
                            public void onFinish() {
                                // Once the background PCM matches the recording's length, it is
                                // mixed under the recording using the same fade time.
                                mix2Pcm(cachePcm, tempPcm, outputWav, fadeTime, onStringListener);
                            }

                            @Override
                            public void onCancel() {
                                percent2PopupWindow.dismiss();
                            }
                        })
                        .build()
                        .customStart();
            }
        });
    }
}
