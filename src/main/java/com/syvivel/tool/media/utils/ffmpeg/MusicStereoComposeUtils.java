/*
 * Places one audio file in the left channel and another in the right channel of a single stereo
 * output. The public compose validates its inputs and, depending on ModelEnum, may first send one
 * side to CustomDurationUtils.custom with a target length. That writes a WAV into cacheDir, and
 * the private compose is then entered with that WAV in place of the original side. The private
 * compose converts each present side to PCM through MusicFormatUtils.toPcmOfList.
 * composeTowFileByPcm then interleaves the two PCM files in a background task, wraps the result as
 * a 48000 Hz 16-bit stereo WAV, and converts it once more when the output path does not end in
 * wav. Each stage's progress is rescaled so that later stages fill later parts of one overall bar.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MusicStereoComposeUtils {

    /**
     * Only used when both sides are present. NOT keeps each side's own length, SHORT_MODEL targets
     * the shorter time, and LONG_MODEL targets the longer one, as getAllTime decides.
     */
    public enum ModelEnum {
        /** 不需要补齐 */
        NOT,
        /** 长模式 */
        LONG_MODEL,
        /** 短模式 */
        SHORT_MODEL
    }

    /**
     * 单独合成(进度浮窗)
     * @param activity
     * @param musicLeft 左声道(为空时不插音乐 默认静音)
     * @param musicRight 右声道(为空时不插音乐 默认静音)
     * @param outputPath 输出文件
     * @param cacheDir 缓存文件夹
     * @param me 模式
     * @param onStringListener
     */
    public static void compose(Activity activity, MusicEntity musicLeft, MusicEntity musicRight, String outputPath, String cacheDir,
                               ModelEnum me, OnStringListener onStringListener) {
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.show();
        MusicStereoComposeUtils.compose(musicLeft, musicRight, outputPath, cacheDir, me, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopup.dismiss();
                // onStringListener is called without a null check, so callers must pass one.
                onStringListener.callback(outputPath);
            }

            @Override
            public void onError(String message) {
                progressPopup.dismiss();
                ToastUtils.showToast(activity, message);
            }

            @Override
            public void progress(int current, int all) {
                progressPopup.setPercent(current, all);
            }
        });
    }

    /**
     * 单独合成 支持： MP3 WAV等
     * 左右声道分别放入两个音乐，按模式补齐时长后合并
     * @param musicLeft 左声道(为空时不插音乐 默认静音)
     * @param musicRight 右声道(为空时不插音乐 默认静音)
     * @param outputPath 输出文件
     * @param cacheDir 缓存文件夹
     * @param me 模式
     * @param onFFmpegRunListener
     */
    public static void compose(MusicEntity musicLeft, MusicEntity musicRight, String outputPath, String cacheDir, ModelEnum me,
                               OnFFmpegRunListener onFFmpegRunListener) {
        // At least one side is required. An absent side contributes zero bytes during
        // interleaving, which is silence in its channel.
        if(XyObjUtils.isEmpty(musicLeft) && XyObjUtils.isEmpty(musicRight)) {
            onFFmpegRunListener.onError("音乐不能全部为空");
            return;
        }
        // Only existence is checked here; the file length is not.
        if(XyObjUtils.isNotEmpty(musicLeft) && MyFileUtils.isNotFile(musicLeft.getPath())) {
            onFFmpegRunListener.onError("左声道文件不存在");
            return;
        }
        if(XyObjUtils.isNotEmpty(musicRight) && MyFileUtils.isNotFile(musicRight.getPath())) {
            onFFmpegRunListener.onError("右声道文件不存在");
            return;
        }
        // allTime is the target length. When only one side is given, it is that side's time.
        long allTime = getAllTime(musicLeft, musicRight, me);
        ALog.e("总时长：{}", allTime);
        if(XyObjUtils.isNotEmpty(musicLeft)) {
            ALog.e("左边时长：{}", musicLeft.getTime());
        }
        if(XyObjUtils.isNotEmpty(musicRight)) {
            ALog.e("右边时长：{}", musicRight.getTime());
        }
        // In NOT mode the shorter side simply runs out early, and its channel is silent for the
        // rest of the output.
        if(XyObjUtils.equals(me, ModelEnum.NOT)) {
            // 不需要进行补齐时长 直接合成
            compose(musicLeft, musicRight, outputPath, cacheDir, onFFmpegRunListener);
        } else if(XyObjUtils.isEmpty(musicLeft) || XyObjUtils.isEmpty(musicRight)) {
            // 其中一个是空，直接合成
            compose(musicLeft, musicRight, outputPath, cacheDir, onFFmpegRunListener);
        } else {
            // 有一个时长不等于总时长就进行定制
            boolean isDurationLeft = false;
            // Holds the side to be adjusted; isDurationLeft records which channel it belongs to.
            MusicEntity musicEntity = null;
            if(XyObjUtils.isNotEmpty(musicLeft)) {
                // allTime always equals one of the two times, so at least one side matches and at
                // most one side is picked here.
                if (XyObjUtils.notEquals(musicLeft.getTime(), (int) allTime)) {
                    // 左边需要定制时长
                    ALog.e("左边需要定制时长");
                    musicEntity = musicLeft;
                    isDurationLeft = true;
                }
            }
            if(XyObjUtils.isNotEmpty(musicRight)) {
                if (XyObjUtils.notEquals(musicRight.getTime(), (int) allTime)) {
                    // 右边需要定制时长
                    ALog.e("右边需要定制时长");
                    musicEntity = musicRight;
                    isDurationLeft = false;
                }
            }
            // Equal times leave nothing to adjust.
            if(XyObjUtils.isEmpty(musicEntity)) {
                // 时长相等 不需要补齐
                ALog.e("两边相等,直接合并");
                compose(musicLeft, musicRight, outputPath, cacheDir, onFFmpegRunListener);
                return;
            }
            // A random UUID name keeps concurrent runs from overwriting each other's cache files.
            String durationWavFile = StrUtils.format("{}{}{}.wav", cacheDir, File.separator, UUID.randomUUID().toString());
            boolean finalIsDurationLeft = isDurationLeft;
            CustomDurationUtils.custom(musicEntity, durationWavFile, cacheDir, allTime, 2000L, new OnFFmpegRunListener() {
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
                    // 进行合并，进行递归
                    if(finalIsDurationLeft) {
                        // MediaUtils.initMusic wraps the adjusted WAV as an entity. It then goes
                        // to the private compose, so no second length check runs.
                        MusicStereoComposeUtils.compose(MediaUtils.initMusic(durationWavFile), musicRight, outputPath, cacheDir, onFFmpegRunListener);
                    } else {
                        MusicStereoComposeUtils.compose(musicLeft, MediaUtils.initMusic(durationWavFile), outputPath, cacheDir, onFFmpegRunListener);
                    }
                }

                @Override
                public void progress(int current, int all) {
                    // The adjustment stage fills the first quarter of the bar: current / (all × 4)
                    // goes from 0 to 25%.
                    onFFmpegRunListener.progress(current, all * 4);
                }
            });
        }
    }

    private static void compose(MusicEntity musicLeft, MusicEntity musicRight, String outputPath, String cacheDir, OnFFmpegRunListener onFFmpegRunListener) {
        // The two lists stay index-aligned, with each present side adding its entity and its PCM
        // path together. An absent side leaves its PCM path null, and composeTowFileByPcm treats
        // that as silence.
        List<MusicEntity> musicEntityList = new ArrayList<>();
        List<String> convertOutPathList = new ArrayList<>();
        String leftPcmPath = null;
        if(XyObjUtils.isNotEmpty(musicLeft)) {
            musicEntityList.add(musicLeft);
            leftPcmPath = StrUtils.format("{}{}{}.pcm", cacheDir, File.separator, UUID.randomUUID().toString());
            convertOutPathList.add(leftPcmPath);
        }
        String rightPcmPath = null;
        if(XyObjUtils.isNotEmpty(musicRight)) {
            musicEntityList.add(musicRight);
            rightPcmPath = StrUtils.format("{}{}{}.pcm", cacheDir, File.separator, UUID.randomUUID().toString());
            convertOutPathList.add(rightPcmPath);
        }
        String finalLeftPcmPath = leftPcmPath;
        String finalRightPcmPath = rightPcmPath;
        // The arguments 48000 and 1 match the 48000 Hz, two-byte-per-sample, per-channel layout
        // that composeTowFileByPcm interleaves.
        MusicFormatUtils.toPcmOfList(musicEntityList, convertOutPathList, null,
            Integer.valueOf(48000), Integer.valueOf(320), Integer.valueOf(1), new OnFFmpegRunListener() {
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
                    // 合成音乐
                    composeTowFileByPcm(finalLeftPcmPath, finalRightPcmPath, outputPath, cacheDir, new OnFFmpegRunListener() {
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
                        public void progress(int current, int all) {
                            // The merge stage maps onto 50–100%. Halfway through (current = all /
                            // 2) the value is (all + 2 × all) / (4 × all) = 75%.
                            onFFmpegRunListener.progress(current * 2 + all * 2, all * 4);
                        }
                    });
                }

                @Override
                public void progress(int current, int all) {
                    // PCM conversion fills 25–50% of the bar. When no length adjustment ran, the
                    // bar therefore starts at 25%.
                    onFFmpegRunListener.progress(current + all, all * 4);
                }
            });
    }

    /**
     * 合并两个单声道pcm文件为一个双声道文件
     * @param fileLeft 左声道pcm
     * @param fileRight 右声道pcm
     * @param outputPath 输出文件，不是wav时再转换一次
     * @param cacheDir 缓存目录
     * @param onFFmpegRunListener
     */
    private static void composeTowFileByPcm(String fileLeft, String fileRight, String outputPath, String cacheDir, OnFFmpegRunListener onFFmpegRunListener) {
        // outPcm receives the interleaved stereo samples before the WAV header is added.
        String outPcm = StrUtils.format("{}{}{}.pcm", cacheDir, File.separator, UUID.randomUUID().toString());
        // For WAV output the header is written straight to outputPath, and no final conversion
        // runs.
        String cacheWav = outputPath;
        boolean isWav = true;
        // The suffix test is case-sensitive, so a path such as out.WAV goes through the extra
        // conversion.
        if (!outputPath.endsWith("wav")) {
            // 不等于wav
            cacheWav = StrUtils.format("{}{}{}.wav", cacheDir, File.separator, UUID.randomUUID().toString());
            isWav = false;
        }
        final String finalCacheWav = cacheWav;
        final boolean finalIsWav = isWav;
        XyObservable.addTaskNotFinish(new XyCallBack() {

            @Override
            public void run() {
                InputStream inputStream_left = null;
                InputStream inputStream_right = null;
                OutputStream outputStream_final = null;
                try {
                    // The output length is the longer of the two PCM files. A missing file counts
                    // as 0, and if both are 0 the task fails.
                    long length = 0;
                    if(MyFileUtils.isFile(fileLeft)) {
                        length = new File(fileLeft).length();
                    }
                    long rightLength = 0;
                    if(MyFileUtils.isFile(fileRight)) {
                        rightLength = new File(fileRight).length();
                    }
                    if(rightLength > length) {
                        length = rightLength;
                    }
                    if(length == 0) {
                        setError("未知错误");
                        return;
                    }

                    if(MyFileUtils.isFile(fileLeft)) {
                        inputStream_left = new FileInputStream(fileLeft);
                    }
                    if(MyFileUtils.isFile(fileRight)) {
                        inputStream_right = new FileInputStream(fileRight);
                    }

                    outputStream_final = new FileOutputStream(outPcm);

                    long need_length = length;
                    // Each step copies up to 4096 bytes per channel and writes twice that to the
                    // output.
                    int block_size = 4096;
                    long cur_length = 0;

                    ALog.e("开始合并文件");
                    while (cur_length < need_length) {
                        ALog.e("一直在合并文件：{}/{}/{}", cur_length, need_length, block_size);
                        ALog.e("一直在合并文件：{}/{}", (cur_length / block_size), (need_length / block_size));
                        setProgress((cur_length / block_size), (need_length / block_size), 0L);
                        int finalLength;
                        // The last block is trimmed to what remains. For need_length 10000 the
                        // blocks are 4096, 4096 and 1808.
                        if (cur_length + block_size > need_length) {
                            finalLength = (int) (need_length - cur_length);
                        } else {
                            finalLength = block_size;
                        }
                        // The arrays are newly allocated each block, so any byte not read stays
                        // zero. The shorter or absent side therefore becomes silence.
                        byte[] one = new byte[finalLength];
                        byte[] sec = new byte[finalLength];
                        byte[] buff = new byte[finalLength * 2];
                        ALog.e("文件合2");
                        if(XyObjUtils.isNotEmpty(inputStream_left)) {
                            inputStream_left.read(one);// 左
                        }
                        if(XyObjUtils.isNotEmpty(inputStream_right)) {
                            inputStream_right.read(sec);// 右
                        }
                        ALog.e("文件合1");
                        // 16位采样交错写入：左2字节 + 右2字节
                        for (int i = 0; i < finalLength * 2 * 2; i += 4) {
                            // Each pass takes one 2-byte sample from each side. At i = 0,
                            // one[0..1] and sec[0..1] fill buff[0..3]; at i = 4, one[2..3] and
                            // sec[2..3] fill buff[4..7].
                            if (i < finalLength * 2) {
                                buff[i + 0] = one[i / 2 + 0];
                                buff[i + 1] = one[i / 2 + 1];
                                buff[i + 2] = sec[i / 2 + 0];
                                buff[i + 3] = sec[i / 2 + 1];
                            }
                        }
                        ALog.e("文件合3");
                        // writer to file
                        outputStream_final.write(buff);
                        // cur_length counts bytes per channel, so the finished PCM is twice
                        // need_length.
                        cur_length += finalLength;
                        ALog.e("文件合4");
                    }
                    outputStream_final.flush();
                    outputStream_final.close();
                    if(XyObjUtils.isNotEmpty(inputStream_left)) {
                        inputStream_left.close();
                    }
                    if(XyObjUtils.isNotEmpty(inputStream_right)) {
                        inputStream_right.close();
                    }
                    // 把合并好的文件，转wav
                    ALog.e("文件合并完成，转wav");
                    // The header declares 48000 Hz, 2 channels and 16 bits, matching the
                    // interleaved layout written above.
                    PcmToWavUtils pcmToWavUtils = new PcmToWavUtils(48000, 2, 16);
                    pcmToWavUtils.convertToWave(outPcm, finalCacheWav);

                    // The WAV path passed here is the value that finish receives.
                    setFinish(finalCacheWav);
                } catch (Exception e) {
                    ALog.e("开始合并出错了：{}", e.toString());
                    // Streams are closed quietly before the exception is rethrown wrapped as a
                    // RuntimeException.
                    MyFileUtils.closeQuietly(outputStream_final);
                    MyFileUtils.closeQuietly(inputStream_left);
                    MyFileUtils.closeQuietly(inputStream_right);
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void finish(String value) {
                if(finalIsWav) {
                    onFFmpegRunListener.onFinish();
                } else {
                    // 不等于wav 再转换一次
                    MusicFormatUtils.convert(finalCacheWav, outputPath, MediaUtils.getDurationByPath(finalCacheWav), new OnFFmpegRunListener() {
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
                        public void progress(int current, int all) {
                            // The final conversion fills the second half of this method's range:
                            // (current + all) / (all × 2).
                            onFFmpegRunListener.progress(current + all, all * 2);
                        }
                    });
                }
            }

            @Override
            public void error(String msg) {
                onFFmpegRunListener.onError(msg);
            }

            @Override
            public void progress(long current, long all, long duration) {
                // For non-WAV output, interleaving reports only the first half of this method's
                // range, leaving the rest for the conversion.
                if(finalIsWav) {
                    onFFmpegRunListener.progress((int) current, (int) all);
                } else {
                    onFFmpegRunListener.progress((int) current, (int) (all * 2));
                }
            }
        });
    }

    /**
     * 获取总时长
     * @param musicLeft 左声道
     * @param musicRight 右声道
     * @param me 模式
     * @return 总时长
     */
    private static long getAllTime(MusicEntity musicLeft, MusicEntity musicRight, ModelEnum me) {
        // Requires at least one non-empty side, which the public compose checks first. For
        // example, left 30000 and right 45000 give 30000 in SHORT_MODEL and 45000 otherwise.
        long allTime;
        if(XyObjUtils.isEmpty(musicLeft)) {
            allTime = musicRight.getTime();
        } else if(XyObjUtils.isEmpty(musicRight)) {
            allTime = musicLeft.getTime();
        } else if(XyObjUtils.equals(me, ModelEnum.SHORT_MODEL)){
            allTime = musicLeft.getTime() > musicRight.getTime() ? musicRight.getTime() : musicLeft.getTime();
        } else {
            allTime = musicLeft.getTime() > musicRight.getTime() ? musicLeft.getTime() : musicRight.getTime();
        }
        return allTime;
    }
}
