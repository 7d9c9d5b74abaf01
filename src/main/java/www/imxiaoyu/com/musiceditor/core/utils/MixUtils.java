/*
 * Mixes several raw PCM files into one by adding their samples at each file's offset. mixByPcm
 * turns start times and file sizes into frame counts and finds the frame where the last clip ends.
 * It then walks the output one 48000-frame block at a time. Each overlapping clip is read, scaled
 * per frame by gain for the fades, and summed into an int array. That array is clamped to 16 bits
 * and written back little-endian. Progress is reported after each block, and onFinish is called
 * once the inputs are closed.
 */
package www.imxiaoyu.com.musiceditor.core.utils;

import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

/**
 * 混音：把几段 PCM（48000Hz、双声道、16 位小端，与 FFmpegUtils 转出的 PCM 相同）按各自的起始时间叠加成一段 PCM
 */
public class MixUtils {

    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNELS = 2;
    /** 一帧（每个声道一个采样）的字节数 */
    private static final int FRAME_BYTES = CHANNELS * 2;
    /** 每次处理一秒 */
    private static final int BLOCK_FRAMES = SAMPLE_RATE;

    /**
     * 在当前线程混音。输出长度到最后结束的那段为止，叠加后超出 16 位范围的采样被削平。
     * @param inputList     输入 PCM 路径
     * @param startTimeList 每段的起始时间（毫秒），与 inputList 一一对应
     * @param isFade        每段开头淡入、结尾淡出
     * @param fadeTime      淡入淡出时间（毫秒）
     * @param outputPcm     输出 PCM 路径
     * @param listener      进度（已混合的毫秒数，总毫秒数），完成时 onFinish
     */
    public static void mixByPcm(List<String> inputList, List<Long> startTimeList, boolean isFade, long fadeTime,
                                String outputPcm, OnFFmpegRunListener listener) throws IOException {
        int count = inputList.size();
        long[] start = new long[count];
        long[] length = new long[count];
        long total = 0;
        for (int i = 0; i < count; i++) {
            // Milliseconds become frames by multiplying first: a start of 1500 ms becomes 72000
            // frames, and any fraction is truncated.
            start[i] = startTimeList.get(i) * SAMPLE_RATE / 1000;
            // A file of 192000 bytes is 48000 frames, one second; a trailing partial frame is
            // dropped.
            length[i] = new File(inputList.get(i)).length() / FRAME_BYTES;
            total = Math.max(total, start[i] + length[i]);
        }
        long fadeFrames = isFade ? fadeTime * SAMPLE_RATE / 1000 : 0;

        // Declared outside the try so that finally can close whichever files were opened before a
        // failure; slots never opened stay null.
        RandomAccessFile[] inputs = new RandomAccessFile[count];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPcm))) {
            for (int i = 0; i < count; i++) {
                inputs[i] = new RandomAccessFile(inputList.get(i), "r");
            }
            // Ints hold the sum so that several loud clips can add up past the 16-bit range before
            // the clamp.
            int[] sum = new int[BLOCK_FRAMES * CHANNELS];
            byte[] buffer = new byte[BLOCK_FRAMES * FRAME_BYTES];
            for (long pos = 0; pos < total; pos += BLOCK_FRAMES) {
                // The last block is shorter: a total of 120000 gives blocks at 0, 48000 and 96000,
                // the last one 24000 frames long.
                int frames = (int) Math.min(BLOCK_FRAMES, total - pos);
                Arrays.fill(sum, 0);
                for (int i = 0; i < count; i++) {
                    // Overlap of this block with the clip. With pos 48000, a 48000-frame block and
                    // a clip of 48000 frames starting at 72000, from is 72000 and to is 96000, so
                    // 24000 frames are read from the clip's own start.
                    long from = Math.max(pos, start[i]);
                    long to = Math.min(pos + frames, start[i] + length[i]);
                    if (from >= to) {
                        continue;
                    }
                    int n = (int) (to - from);
                    inputs[i].seek((from - start[i]) * FRAME_BYTES);
                    inputs[i].readFully(buffer, 0, n * FRAME_BYTES);
                    for (int f = 0; f < n; f++) {
                        long inClip = from - start[i] + f;
                        double gain = gain(inClip, length[i], fadeFrames);
                        for (int c = 0; c < CHANNELS; c++) {
                            int b = f * FRAME_BYTES + c * 2;
                            // Little-endian: the low byte is masked to stay positive, and the
                            // short cast restores the sign.
                            int sample = (short) ((buffer[b] & 0xff) | (buffer[b + 1] << 8));
                            sum[(int) (from - pos + f) * CHANNELS + c] += (int) (sample * gain);
                        }
                    }
                }
                for (int s = 0; s < frames * CHANNELS; s++) {
                    // Two samples of 30000 sum to 60000, which is written as 32767.
                    int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[s]));
                    // Reusing buffer for output is fine here, because every input of this block
                    // has already been summed.
                    buffer[s * 2] = (byte) v;
                    buffer[s * 2 + 1] = (byte) (v >> 8);
                }
                out.write(buffer, 0, frames * FRAME_BYTES);
                if (listener != null) {
                    // Both values are in milliseconds; after the 24000-frame block ending at
                    // 120000, this reports 2500 of 2500.
                    listener.progress((int) ((pos + frames) * 1000 / SAMPLE_RATE), (int) (total * 1000 / SAMPLE_RATE));
                }
            }
        } finally {
            for (RandomAccessFile input : inputs) {
                if (input != null) {
                    input.close();
                }
            }
        }
        // Reached only if no exception was thrown, and only after the inputs are closed.
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 一段里第 frame 帧的音量：开头 fadeFrames 帧从 0 升到 1，结尾 fadeFrames 帧从 1 降到 0
     */
    private static double gain(long frame, long length, long fadeFrames) {
        if (fadeFrames <= 0) {
            return 1;
        }
        double gain = 1;
        if (frame < fadeFrames) {
            gain = (double) frame / fadeFrames;
        }
        // Counts the frames after this one, so the last frame gets gain 0. In a clip shorter than
        // two fades, the smaller of the two ramps wins.
        long left = length - 1 - frame;
        if (left < fadeFrames) {
            gain = Math.min(gain, (double) left / fadeFrames);
        }
        return gain;
    }
}
