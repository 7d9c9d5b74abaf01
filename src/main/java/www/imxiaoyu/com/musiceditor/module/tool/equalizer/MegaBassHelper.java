/*
 * Holds static transforms on 16-bit little-endian PCM, given as byte or short arrays, most of
 * which change the array passed in and return it. It also has test, which chains steps into one
 * job. test has FFmpeg decode a source file to a temporary PCM file. In a task queued with
 * XyObservable, it then runs scaleSamplesInRange over 96000-byte chunks into a second temporary
 * file, builds newMusicPath from that and passes the path to the listener. A popup tracks
 * progress, with the decode filling its first half and the chunk pass its second.
 */
package www.imxiaoyu.com.musiceditor.module.tool.equalizer;

import android.app.Activity;

import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.utils.FFmpegUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;

public class MegaBassHelper extends BaseHelper {
    private static final float GAIN_DB = 6.0f;
    private static final float CUTOFF_FREQUENCY_HZ = 100.0f;
    private static final int FREQUENCY_RESOLUTION = 23;
    private static final int WINDOW_SIZE_SAMPLES = 2048;
    /**
     * Frames start every 1024 samples, half a window, so away from the two ends each sample falls
     * in exactly two frames.
     */
    private static final int OVERLAP_SAMPLES = WINDOW_SIZE_SAMPLES / 2;
    private static final float[] WINDOW_COEFFICIENTS = new float[WINDOW_SIZE_SAMPLES];

    static {
        for (int i = 0; i < WINDOW_SIZE_SAMPLES; i++) {
            // Builds Hann-shaped weights over i = 0..2047: 0 at both ends and about 1 in the
            // middle; dividing by 2047 makes the curve symmetric.
            WINDOW_COEFFICIENTS[i] = (float) (0.5 * (1 - Math.cos(2 * Math.PI * i / (WINDOW_SIZE_SAMPLES - 1))));
        }
    }

    public MegaBassHelper(Activity activity) {
        // test later uses getActivity() for the popup and the FFmpeg call.
        super(activity);
    }

    /**
     * Works in place and returns the same array. Each entry is one sample: 2048 entries give
     * numFrames 1. Fewer than 2048 entries give no frames, so the array comes back unchanged.
     */
    public static short[] applyBassBoost(short[] audioBytes) {
        int numSamples = audioBytes.length;
        int i, k, m, q;

        // With 5000 samples, 5000 / 1024 = 4, so there are 3 frames starting at 0, 1024 and 2048;
        // the last ends at 4096, and samples 4096 to 4999 are left as they came in.
        int numFrames = (numSamples / OVERLAP_SAMPLES) - 1;
        short[] output = new short[numSamples];
        // a and b weight the first pass below, c and d the second.
        double[] a = {1.0, -1.1503619779329685e-05, -1.0};
        double[] b = {0.9999770619010852, -1.9999541238021705, 0.9999770619010852};
        double[] c = {1.0, -1.6210650087761953, 0.7265425280053612};
        double[] d = {0.8632712640026806, -1.7265425280053612, 0.8632712640026806};
        // x holds the last two inputs of the first pass and y those of the second.
        double[] x = {0.0, 0.0};
        double[] y = {0.0, 0.0};
        double[] frame = new double[WINDOW_SIZE_SAMPLES];
        // Holds one accumulator per input sample; every frame covering a sample adds its share
        // here before the final write-back.
        double[] sum = new double[numSamples];
        for (i = 0; i < numFrames; i++) { // loop over audio frames
            k = i * OVERLAP_SAMPLES;

            // Apply window function to input frame
            for (m = 0; m < WINDOW_SIZE_SAMPLES; m++) {
                // The window and the filters cover [k, k + 2048). Each frame is windowed into its
                // own buffer and overlap-added into sum, so the input is not rewritten here.
                if (k + m < numSamples) {
                    frame[m] = WINDOW_COEFFICIENTS[m] * audioBytes[k + m];
                }
            }

            // Apply first biquad filter to input frame
            for (m = 0; m < WINDOW_SIZE_SAMPLES; m++) {
                // x and y keep their history across frames; the window is near zero at both
                // ends, so the carried values barely affect the next frame.
                q = k + m;
                if (q >= numSamples) {
                    break;
                }
                double input_sample = frame[m];
                // Both the b terms and the subtracted a terms read x, the earlier inputs of this
                // pass, so t is built from frame values only.
                double t = (b[0] * input_sample + b[1] * x[0] + b[2] * x[1] - a[1] * x[0] - a[2] * x[1]);
                x[1] = x[0];
                x[0] = input_sample;
                frame[m] = t;
            }

            // Apply second biquad filter to input frame
            for (m = 0; m < WINDOW_SIZE_SAMPLES; m++) {
                q = k + m;
                if (q >= numSamples) {
                    break;
                }
                double input_sample = frame[m];
                // Has the same shape as the first pass with d and c, but it is fed by the first
                // pass's output, so y holds first-pass results.
                double t = (d[0] * input_sample + d[1] * y[0] + d[2] * y[1] - c[1] * y[0] - c[2] * y[1]);
                y[1] = y[0];
                y[0] = input_sample;
                frame[m] = t;
            }

            // Apply output gain to modified audio frame
            for (m = 0; m < WINDOW_SIZE_SAMPLES; m++) {
                q = k + m;
                if (q >= numSamples) {
                    break;
                }
                // Each frame scales by 10^(6/20) ≈ 1.995; the overlapping windows add up to about
                // 1, so each sample is scaled once.
                sum[q] += frame[m] * Math.pow(10, GAIN_DB / 20);
            }
        }
        // Results are clamped to the short range; samples past the last frame stay as they were.
        for (q = 0; numFrames > 0 && q < (numFrames + 1) * OVERLAP_SAMPLES; q++) {
            // A sum of 40000.0 becomes 32767 rather than wrapping; the cast then drops any
            // fraction toward zero.
            audioBytes[q] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[q]));
        }
        return audioBytes;
    }


    /**
     * 将 byte 数组转换为 short 数组
     *
     * @param bytes 字节数组
     * @return short 数组
     */
    public static short[] bytesToShorts(byte[] bytes) {
        // Each short takes two bytes, and an odd final byte is left out. In little-endian order,
        // {0x34, 0x12} becomes 0x1234 (4660).
        short[] shorts = new short[bytes.length / 2];
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // 根据实际情况选择字节序
        byteBuffer.asShortBuffer().get(shorts);
        return shorts;
    }

    /**
     * 将 short 数组转换为 byte 数组
     *
     * @param shorts short 数组
     * @return 字节数组
     */
    public static byte[] shortsToBytes(short[] shorts) {
        // Reverses bytesToShorts with the same byte order, so a round trip returns the same bytes
        // for any even-length input.
        ByteBuffer byteBuffer = ByteBuffer.allocate(shorts.length * 2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // 根据实际情况选择字节序
        for (short s : shorts) {
            byteBuffer.putShort(s);
        }
        return byteBuffer.array();
    }

    /**
     * Decodes the bytes as little-endian 16-bit samples, smooths them with the private float
     * lowPassFilter at 48000 Hz, and writes the results back into byteArray, which it also
     * returns. The length must be even, since an odd length makes the last pair read past the end.
     * An empty array fails inside lowPassFilter.
     */
    public static byte[] diyin(byte[] byteArray) {
        // 将字节数组转换为浮点数数组
        float[] audioData = new float[byteArray.length/2];
        for (int i = 0; i < byteArray.length; i += 2) {
            // Takes the high byte from i + 1 and the low byte from i; the short cast restores the
            // sign, so {0x00, 0x80} gives −32768.
            short sample = (short) ((byteArray[i + 1] & 0xFF) << 8 | (byteArray[i] & 0xFF));
            audioData[i/2] = sample;
        }

        // 应用低通滤波器
        float[] filteredData = lowPassFilter(audioData, 48000);

        // 应用增益控制
        float gain = 1.0f;
        for (int i = 0; i < filteredData.length; i++) {
            // A gain of 1.0 leaves every value as it is.
            filteredData[i] *= gain;
        }

        // 将浮点数数组转换回字节数组
        for (int i = 0; i < byteArray.length; i += 2) {
            // Each filtered value is a weighted average of inputs in −32768..32767, so it stays in
            // range and the cast only drops the fraction toward zero.
            short sample = (short) filteredData[i / 2];
            byteArray[i] = (byte) (sample & 0xFF);
            byteArray[i + 1] = (byte) ((sample >> 8) & 0xFF);
        }

        return byteArray;
    }


    /**
     * Each output moves a fraction alpha of the way from the previous output toward the current
     * input, and the first output copies the first input. An empty array throws on that copy. It
     * returns a new array and leaves audioData untouched.
     */
    private static float[] lowPassFilter(float[] audioData, float sampleRate) {
        int n = audioData.length;
        float[] filteredData = new float[n];
        // At 48000 Hz, dt ≈ 2.083e-5, so alpha below ≈ 2.083e-5 / 8.166e-4 ≈ 0.0255 and each
        // output keeps about 97.4% of the previous one.
        float dt = 1.0f / sampleRate;
        // 0.0007957747f 为时间常数 RC，即 1 / (2π × 200Hz)
        float alpha = dt / (0.0007957747f + dt);

        filteredData[0] = audioData[0];
        for (int i = 1; i < n; i++) {
            filteredData[i] = alpha * audioData[i] + (1.0f - alpha) * filteredData[i - 1];
        }

        return filteredData;
    }

    /**
     * 调整增益
     *
     * @return 调整后的PCM音频
     */
    public static byte[] gainControl(byte[] audioData, int min, int max, double gainInDb, int bitDepth) {
        // 计算增益的线性系数
        double gain = Math.pow(10.0, gainInDb / 20.0);

        // 计算指定大小范围的数据在PCM数据中的位置
        int dataPointCount = audioData.length / 2;
        // These are sample indexes: with 1000 bytes (500 samples), bitDepth 16, min 0 and max 4
        // they are 0 and 4 × 500 × 2 / 16 = 250. Both ends are included, so 251 samples are
        // scaled. endIndex must stay below 500 here, or the loop reads past the array.
        int startIndex = (min * dataPointCount * 2) / bitDepth;
        int endIndex = (max * dataPointCount * 2) / bitDepth;

        // 遍历指定范围内的PCM数据点，调整其增益
        for (int i = startIndex; i <= endIndex; i++) {
            // 获取当前数据点的增益和相位信息
            int sampleL = audioData[i * 2];
            int sampleR = audioData[i * 2 + 1];
            // The byte pair is one little-endian signed 16-bit sample; the scaled value is
            // clamped to the short range.
            double mag = (short) ((sampleL & 0xFF) | (sampleR << 8));

            // 调整当前数据点的增益
            mag *= gain;
            // A gainInDb of 6 gives a factor of about 1.995, turning 20000 into about 39905, which
            // is clamped here to 32767.
            mag = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mag));

            // 转换回PCM数据点
            audioData[i * 2] = (byte) ((int) mag & 0xFF);
            // (int) drops the fraction; the low byte goes first, matching how the pair was read.
            audioData[i * 2 + 1] = (byte) (((int) mag >> 8) & 0xFF);
        }
        return audioData;
    }


    /**
     * Walks the data in 4-byte steps. At each step it reads twelve little-endian shorts from that
     * offset (24 bytes, so the windows overlap), may scale some of them, and writes them back in
     * place.
     */
    public static byte[] increasePCMHighsVolume(byte[] pcmData, double increaseDB) {

        int sampleRate = 48000;
        int minFreq = 20;
        int maxFreq = sampleRate / 2;
        int numFrequencies = 12;
        double freqStep = (double) maxFreq / numFrequencies;
        // freqStep = 24000 / 12 = 2000, so cutoffFreqIndex = (int) (20 / 2000) = 0. The scaling
        // loop starts at j = 7, and its j <= cutoffFreqIndex test then fails, so each short is
        // written back as read.
        int cutoffFreqIndex = (int) (minFreq / freqStep);
        for (int i = 0; i < pcmData.length; i += 4) {
            double[] sampleValues = new double[numFrequencies];
            for (int j = 0; j < numFrequencies; j++) {
                int index = i + (j * 2);
                // Offsets that would run past the end stay 0.0 and are skipped again on the write
                // below.
                if (index + 2 <= pcmData.length) {
                    sampleValues[j] = ByteBuffer.wrap(Arrays.copyOfRange(pcmData, index, index + 2))
                            .order(ByteOrder.LITTLE_ENDIAN).getShort();
                }
            }
            for (int j = 7; j <= cutoffFreqIndex && j < numFrequencies; j++) {
                sampleValues[j] *= increaseDB;
            }

            for (int j = 0; j < numFrequencies; j++) {
                int index = i + (j * 2);
                if (index + 2 <= pcmData.length) {
                    byte[] shortBytes = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                            .putShort((short) sampleValues[j]).array();
                    System.arraycopy(shortBytes, 0, pcmData, i + (j * 2), 2);
                }
            }
        }

        return pcmData;
    }




    /**
     * 对音频数据进行一阶低通滤波
     *
     * @param data    待滤波的音频数据
     * @param cutoff  截止频率
     * @param fs      采样率
     */
    public static byte[] lowPassFilter(byte[] data, int cutoff, int fs) {
        int n = data.length / 2;
        double dt = 1.0 / fs;
        // With cutoff 200 and fs 48000, rc ≈ 7.958e-4 and alpha ≈ 0.0255. A cutoff of 0 makes rc
        // infinite and alpha 0, so every later sample is set to the first one.
        double rc = 1.0 / (2 * Math.PI * cutoff);
        double alpha = dt / (rc + dt);
        double[] filtered = new double[n];
        // Needs at least two bytes, and the first sample is never rewritten. Each pair is read
        // as one little-endian signed 16-bit sample.
        filtered[0] = (short) ((data[0] & 0xFF) | (data[1] << 8));
        for (int i = 1; i < n; i++) {
            short sample = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
            // filtered keeps full precision, so the fraction the short cast drops below does not
            // build up from sample to sample.
            filtered[i] = filtered[i - 1] + alpha * (sample - filtered[i - 1]);
            short out = (short) filtered[i];
            data[2 * i] = (byte) (out & 0xFF);
            data[2 * i + 1] = (byte) ((out >> 8) & 0xFF);
        }
        return data;
    }

    /**
     * Scales only samples whose value lies in [minRange, maxRange]; the rest, including negatives
     * when minRange is positive, pass through. With test's 80, 800 and 0.1, 500 becomes 50, 85
     * becomes 8 after truncation, and 900 and −500 are kept. An odd length makes the last pair
     * read past the end.
     */
    private static byte[] scaleSamplesInRange(byte[] audioData, int minRange, int maxRange, float ratio) {
        for (int i = 0; i < audioData.length; i += 2) {
            // 将两个字节转换为 16 位的有符号整数
            short sample = (short) ((audioData[i] & 0xFF) | (audioData[i + 1] << 8));
            // 判断采样值是否在指定范围内
            if (sample >= minRange && sample <= maxRange) {
                // 按比例缩放采样值
                sample = (short) (sample * ratio);
            }
            // 将 16 位的有符号整数转换回两个字节
            audioData[i] = (byte) (sample & 0xFF);
            audioData[i + 1] = (byte) ((sample >> 8) & 0xFF);
        }
        return audioData;
    }

    public void test(String originMusicPath, String newMusicPath, OnStringListener onStringListener) {
        // Random UUID names keep jobs from sharing cache files: the first file receives the
        // decoded PCM and the second the processed PCM.
        String tmpMusicPath = StringUtils.format("{}{}{}.pcm", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());
        String tmpMusicPath1 = StringUtils.format("{}{}{}.pcm", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());

        Percent2PopupWindow percent2PopupWindow = new Percent2PopupWindow(getActivity());
        percent2PopupWindow.setToastTxt("超重低音");
        // Starts at 0 of 1 so the popup shows zero before the first progress callback.
        percent2PopupWindow.setPercent(0, 1);
        percent2PopupWindow.showForAlpha();

        FFmpegUtils.formatMusicListToPcm(
                getActivity(),
                Arrays.asList(MusicUtil.initMusicEntity(originMusicPath)),
                Arrays.asList(tmpMusicPath),
                null,
                new OnFFmpegRunListener() {
                    @Override
                    public void beforeStart() {

                    }

                    @Override
                    public void beforeStop() {

                    }

                    @Override
                    public void onError(String error) {
                        percent2PopupWindow.dismiss();
                        // Only the first temporary file can exist here, and the listener is not
                        // called.
                        new File(tmpMusicPath).delete();
                    }

                    @Override
                    public void onCancel() {
                        percent2PopupWindow.dismiss();
                        new File(tmpMusicPath).delete();
                    }

                    @Override
                    public void progress(int index, int total) {
                        // Doubling the total maps the decode onto the first half of the bar: index
                        // 5 of 10 shows 5/20, or 25%.
                        percent2PopupWindow.setPercent(index, 2 * total);
                    }

                    @Override
                    public void onFinish() {
                        // Runs the chunk pass as a queued task; finish then closes the popup and
                        // decides on the callback.
                        XyObservable.addTask(new XyCallBack() {
                            // Set by run on an IOException and read in finish; volatile keeps the
                            // write visible if the two run on different threads.
                            private volatile boolean failed;

                            @Override
                            public void run() {
                                try {
                                    // Counts whole 96000-byte chunks, the same size read per loop
                                    // pass, so progress rises by one per chunk; 960000 bytes give
                                    // 10.
                                    int originMusicDuration = (int) (new File(tmpMusicPath).length() / 96000);
                                    try (InputStream inputStream = new FileInputStream(tmpMusicPath);
                                         OutputStream outputStream = new FileOutputStream(tmpMusicPath1)) {
                                        byte[] buffer;
                                        int bytesRead;
                                        int second = 0;
                                        while (true) {
                                            ALog.e("当前进度{}，总进度{}", second, originMusicDuration);
                                            // Reported before each read, including the final read
                                            // that finds the end of the file.
                                            setProgress(second++, originMusicDuration, 0);
                                            // A fresh zeroed buffer each pass; scaleSamplesInRange
                                            // processes all of it, but only the first bytesRead
                                            // bytes are written.
                                            buffer = new byte[48000 * 2];
                                            bytesRead = inputStream.read(buffer);
                                            if (bytesRead == -1) {
                                                break;
                                            }
                                            byte[] newBuffer = scaleSamplesInRange(buffer, 80, 800, 0.1f);
                                            outputStream.write(newBuffer, 0, bytesRead);
                                        }
                                        outputStream.flush();
                                    }
                                    // Builds newMusicPath from the processed PCM; the finally
                                    // below deletes both temporary files whether this succeeds or
                                    // throws.
                                    PcmToWavUtils convertUtil = new PcmToWavUtils(48000, 2, 16);
                                    convertUtil.convertToWave(tmpMusicPath1, newMusicPath);
                                } catch (FileNotFoundException e) {
                                    failed = true;
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    failed = true;
                                    e.printStackTrace();
                                } finally {
                                    new File(tmpMusicPath).delete();
                                    new File(tmpMusicPath1).delete();
                                }

                            }

                            @Override
                            public void progress(long mRandomProgressCount, long mProgressCountMax, long allDuration) {
                                // Maps this task's progress onto the second half: 5 of 10 shows (5
                                // + 10)/(10 + 10), or 75%.
                                percent2PopupWindow.setPercent((int) mRandomProgressCount + (int) mProgressCountMax, (int) mProgressCountMax + (int) mProgressCountMax);
                            }

                            @Override
                            public void finish(String name) {
                                // The popup closes in every case, but the listener gets
                                // newMusicPath only when run recorded no failure.
                                percent2PopupWindow.dismiss();
                                if (!failed) {
                                    onStringListener.callback(newMusicPath);
                                }
                            }
                        });
                    }
                }
        );


    }

}
