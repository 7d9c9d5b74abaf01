/*
 * Stretches one audio file to a requested length by repeating it with crossfaded joins, and writes
 * the result as PCM, as MP3, or, for any other ending, as WAV. customStart runs step1, which
 * decodes the input to a 48 kHz stereo 16-bit PCM cache file. step2 plans the repeats and mixes
 * them on a background task. The finish handler then copies the PCM as it is, or hands it to step3
 * (WAV) or step4 (ffmpeg MP3). Every stage reports to the one caller listener, with progress
 * scaled so that each stage fills 1/numStep of the bar.
 */
package www.imxiaoyu.com.musiceditor.module.tool.duration.utils;

import android.app.Activity;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.utils.FFmpegUtils;
import www.imxiaoyu.com.musiceditor.core.utils.MixUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;

/**
 * 音频时长-自定义辅助器
 */
public class CustomDurationHelper {
    /**
     * 音频文件
     */
    private MusicEntity inputMusic;
    /**
     * 自定义时长
     */
    private long customTime;
    /**
     * 音频淡入淡出时间
     */
    private long fadeTime;
    /**
     * 输出路径
     */
    private String outputPath;
    /**
     * 监听器
     */
    private OnFFmpegRunListener onFFmpegRunListener;
    /**
     * 步骤数
     */
    private int numStep = 2;

    /**
     * 第一步
     */
    private void step1() {
        // 随机文件
        String outputPcm = MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".pcm";
        // The PCM goes to a fresh random cache name, and only onFinish moves on to step2 with that
        // path. Cancel and error go straight to the caller, so no later step runs.
        FFmpegUtils.formatMusicListToPcm(getActivity(), inputMusic, outputPcm, null, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String error) {
                onFFmpegRunListener.onError(error);
            }

            @Override
            public void onFinish() {
                // 第二步
                step2(outputPcm);
            }

            @Override
            public void progress(int current, int max) {
                // Decoding is stage one: its max is multiplied by numStep, so it fills the first
                // half of the caller's bar (or the first third for MP3).
                onFFmpegRunListener.progress(current, max * numStep);
            }
        });
    }

    /**
     * 第二步
     *
     * @param cacheOutputPcm
     */
    private void step2(String cacheOutputPcm) {
        // 获取媒体时长（48000Hz、双声道、16位）
        long mediaTime = new File(cacheOutputPcm).length() * 1000 / 48000 / 2 / 2;
        // 求出最大能放多少次
        long total = mediaTime;
        // mediaTime is the byte length × 1000 / (48000 samples × 2 channels × 2 bytes), in ms, so
        // 1,920,000 bytes gives 10,000 ms. Each pass of the loop below adds one more copy,
        // starting fadeTime before the previous copy ends so that the two overlap.
        int numMediaMax = 0;
        long mixTime = 0;
        List<Long> spliceStartTime = new ArrayList<>();
        // The first copy always starts at 0, and each added copy appends its start.
        spliceStartTime.add(mixTime);
        // Example: mediaTime 10000, fadeTime 2000, customTime 25000. Pass 1 gives numMediaMax 1,
        // start 8000 and total 18000. Pass 2 gives 2, start 16000 and total 26000, which ends the
        // loop with starts [0, 8000, 16000]. If customTime is not longer than the file, the loop
        // ends at once with numMediaMax 0 and mixTime 0.
        while (true) {
            // 是否满足要求
            if (total >= customTime) {
                break;
            }
            // This is checked only once another copy is needed. If mediaTime is not above
            // fadeTime, each pass would add zero or a negative step and total could never reach
            // customTime.
            if (mediaTime <= fadeTime) {
                onFFmpegRunListener.onError("音频时长不足，无法拼接");
                return;
            }
            numMediaMax++;
            mixTime = mixTime + (mediaTime - fadeTime);
            spliceStartTime.add(mixTime);
            total = total + (mediaTime - fadeTime);
        }
        // 计算剩余时间
        long remainTime = customTime - mixTime;

        // 开始混音
        List<String> inputList = new ArrayList<>();
        // 添加原文件
        for (int i = 0; i < numMediaMax; i++) {
            // Full copies are added once per loop pass. In the example, remainTime is 25000 -
            // 16000 = 9000 ms, which is left for the tail below.
            inputList.add(cacheOutputPcm);
        }
        // 剩余时间大于淡出时长
        if (remainTime > fadeTime) {
            // 如果剩余时长满足淡出要求，则新增
            String cutOutputPcm = MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".pcm";
            // The tail length is converted back to bytes with the same 48000 × 2 × 2 layout: 9000
            // ms gives 1,728,000 bytes. The tail is added only when it is longer than fadeTime,
            // and the cut runs on the calling thread before the mix task is queued.
            long cutPos = remainTime * 48000 / 1000 * 2 * 2;
            // 切割
            MyFileUtils.cutFile(cacheOutputPcm, cutOutputPcm, cutPos);
            // 加入列表
            inputList.add(cutOutputPcm);
        }

        // The mix goes to another random cache file. The finish handler chooses the final format
        // from the ending of outputPath.
        String outputPcm = MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".pcm";
        // 异步线程
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void finish(String result) {
                // 如果格式是pcm
                if (outputPath.endsWith("pcm")) {
                    // 直接复制文件
                    MyFileUtils.copyFile(outputPcm, outputPath);
                    // 完成
                    onFFmpegRunListener.onFinish();
                    return;
                }
                // 如果格式是mp3
                if (outputPath.endsWith("mp3")) {
                    // 第四步
                    step4(outputPcm);
                    // MP3 goes through ffmpeg in step4, and any other ending that is not pcm is
                    // written as WAV by step3.
                    return;
                }
                // 第3步
                step3(outputPcm);
            }

            @Override
            public void error(String error) {
                onFFmpegRunListener.onError(error);
            }

            @Override
            public void run() {
                // The mix listener forwards progress and errors. An error it reports, or an
                // exception thrown from mixByPcm, is reported through setError.
                try {
                    ALog.e("淡入淡出时间：{}", fadeTime);
                    // 直接通过pcm混音
                    MixUtils.mixByPcm(inputList, spliceStartTime, true, fadeTime, outputPcm, new OnFFmpegRunListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(String error) {
                            setError(error);
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void progress(int current, int max) {
                            setProgress(current, max, 0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.e("混音失败：{}", e.toString());
                    setError(StrUtils.format("混音失败：{}", e.toString()));
                }
            }

            @Override
            public void progress(long progress, long max, long extra) {
                // Mixing is stage two: adding max places it after decoding, and the total is max ×
                // numStep. For example, progress 50 of 100 with numStep 2 reports 150 of 200. The
                // int cast applies to max before the multiply.
                onFFmpegRunListener.progress((int) (progress + max), (int) max * numStep);
            }

        });
    }

    /**
     * 第三步
     *
     * @param cacheOutputPcm
     */
    private void step3(String cacheOutputPcm) {
        // 转为Wav文件
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void finish(String result) {
                // 完成
                onFFmpegRunListener.onFinish();
            }

            @Override
            public void error(String error) {
                onFFmpegRunListener.onError(error);
            }

            @Override
            public void run() {
                // 将Pcm转为Wav
                PcmToWavUtils pcmToWavUtils = new PcmToWavUtils(48000, 2, 16);
                // The WAV header uses the same 48000 Hz, 2-channel, 16-bit layout that every
                // earlier step assumes. An IOException is passed to setError.
                try {
                    // 输出文件
                    pcmToWavUtils.convertToWave(cacheOutputPcm, outputPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    setError(e.toString());
                }
            }
        });
    }

    /**
     * 第四步
     *
     * @param cacheOutputPcm
     */
    private void step4(String cacheOutputPcm) {
        // Raw PCM has no header, so ffmpeg is given the rate, channel count and sample format
        // before -i. The output encoder follows from the extension of outputPath, and -y
        // overwrites any existing file.
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-ar");
        cmd.add(String.valueOf(48000));
        cmd.add("-ac");
        cmd.add(String.valueOf(2));
        cmd.add("-f");
        cmd.add("s16le");
        cmd.add("-acodec");
        cmd.add("pcm_s16le");
        // 输入文件
        cmd.add("-i");
        cmd.add(cacheOutputPcm);
        // 输出文件
        cmd.add("-y");
        cmd.add(outputPath);
        FFmpegBase.runCmd(cmd.toArray(new String[cmd.size()]), (int) customTime, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                // 取消
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String error) {
                // 失败
                onFFmpegRunListener.onError(error);
            }

            @Override
            public void onFinish() {
                // 完成
                onFFmpegRunListener.onFinish();
            }

            @Override
            public void progress(int current, int max) {
                // Encoding is the third stage: adding 2 × max puts its progress after decoding and
                // mixing, out of max × numStep with numStep 3 on this path.
                onFFmpegRunListener.progress(current + max * 2, max * numStep);
            }
        });
    }

    /**
     * 开始自定义
     */
    public void customStart() {
        // 如果格式是mp3
        if (outputPath.endsWith("mp3")) {
            // numStep must be set before step1 runs, because every progress report scales by it.
            // MP3 adds the ffmpeg stage. outputPath and the listener must already be set, since
            // endsWith on null throws.
            numStep = 3;
        }
        // 第一步
        step1();
    }

    /**
     * Only step1 reads this, to pass it to the PCM conversion.
     */
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public long getCustomTime() {
        return customTime;
    }

    public long getFadeTime() {
        return fadeTime;
    }

    public MusicEntity getInputMusic() {
        return inputMusic;
    }

    public OnFFmpegRunListener getOnFFmpegRunListener() {
        return onFFmpegRunListener;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The value is in milliseconds, since step2 compares it with mediaTime in ms. The int
     * parameter is widened into the long field.
     */
    public void setCustomTime(int customTime) {
        this.customTime = customTime;
    }

    public void setFadeTime(int fadeTime) {
        this.fadeTime = fadeTime;
    }

    public void setInputMusic(MusicEntity inputMusic) {
        this.inputMusic = inputMusic;
    }

    public void setOnFFmpegRunListener(OnFFmpegRunListener listener) {
        this.onFFmpegRunListener = listener;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }


    /**
     * Each builder creates one helper up front and its setters write into it. build returns that
     * same instance every time.
     */
    public static class CustomDurationBuilder {
        private final CustomDurationHelper durationHelper;

        public CustomDurationBuilder() {
            this.durationHelper = new CustomDurationHelper();
        }

        public CustomDurationHelper build() {
            return durationHelper;
        }

        public CustomDurationBuilder setActivity(Activity activity) {
            this.durationHelper.setActivity(activity);
            return this;
        }

        public CustomDurationBuilder setCustomTime(int customTime) {
            this.durationHelper.setCustomTime(customTime);
            return this;
        }

        public CustomDurationBuilder setFadeTime(int fadeTime) {
            this.durationHelper.setFadeTime(fadeTime);
            return this;
        }

        public CustomDurationBuilder setInputMusic(MusicEntity inputMusic) {
            this.durationHelper.setInputMusic(inputMusic);
            return this;
        }

        public CustomDurationBuilder setOnFFmpegRunListener(OnFFmpegRunListener listener) {
            this.durationHelper.setOnFFmpegRunListener(listener);
            return this;
        }

        public CustomDurationBuilder setOutputPath(String outputPath) {
            this.durationHelper.setOutputPath(outputPath);
            return this;
        }

    }
}
