/*
 * Reads a raw 16-bit little-endian PCM file, such as the s16le output of MusicFormatUtils, and
 * runs a complex FFT over all its samples with JTransforms. It then logs the lowest and highest
 * frequency bins whose value is not exactly zero. logFrequencyRange drives the path: load,
 * transform, then scan the lower half of the spectrum from both ends.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.ALog;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * 音乐频率处理
 */
public class MusicFrequencyUtils {


    /**
     * 读取PCM文件，将字节数组转换为short数组
     * @param filePath PCM文件路径
     * @return 返回short数组，失败返回null
     */
    private static short[] loadPCMDataFromFile(String filePath) {
        try (FileInputStream fis = new FileInputStream(filePath);
             DataInputStream dis = new DataInputStream(fis)) {
            // The file size in bytes is halved to get the sample count, so a trailing odd byte is
            // dropped. reverseBytes turns DataInputStream's big-endian read into the file's
            // little-endian order.
            int numSamples = (int)(fis.getChannel().size() / 2); // 每个short有2个字节，计算样本数
            short[] shorts = new short[numSamples];
            for (int i = 0; i < numSamples; i++) {
                shorts[i] = Short.reverseBytes(dis.readShort()); // 读取每个short
            }
            dis.close();
            fis.close();
            return shorts;
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure returns null, which logFrequencyRange checks before going on.
            return null;
        }
    }


    /**
     * 执行FFT并返回复数数组
     * @param samples short数组，表示时域数据
     * @return 返回FFT结果，double数组，存储频域数据
     */
    private static double[] performFFT(short[] samples) {
        int n = samples.length;
        // Samples go in as interleaved real and imaginary pairs, the layout that complexForward
        // transforms in place.
        double[] fftData = new double[n * 2]; // FFT结果包含实部和虚部，所以数组长度是原数组的2倍

        // 将短整型数据转换为double类型，并填充FFT数据
        for (int i = 0; i < n; i++) {
            fftData[2 * i] = samples[i]; // 实部
            fftData[2 * i + 1] = 0; // 虚部设置为0
        }

        // 使用JTransforms进行FFT
        DoubleFFT_1D doubleFFT = new DoubleFFT_1D(n);
        doubleFFT.complexForward(fftData);

        return fftData;
    }


    public static void logFrequencyRange(String pcmFile, int sampleRate){
        // 读取并处理PCM文件
        short[] samples = loadPCMDataFromFile(pcmFile);
        if (samples == null) {
            return;
        }
        double[] frequencyData = performFFT(samples);

        int n = frequencyData.length / 2; // FFT结果的一半包含有效的频率信息
        // n is the sample count again, so each bin spans sampleRate/n Hz; for example, 96000
        // samples at 48000 Hz gives 0.5 Hz per bin. The scan stops at n/2, the Nyquist bin.
        double frequencyResolution = (double) sampleRate / n;

        // 打印出最大/最小频率
        int maxFrequencyIndex = n / 2;
        int minFrequencyIndex = 0;
        // 从前往后找到第一个非零值
        while (minFrequencyIndex < maxFrequencyIndex && frequencyData[2 * minFrequencyIndex] == 0
                && frequencyData[2 * minFrequencyIndex + 1] == 0) {
            minFrequencyIndex++;
        }
        // 从后往前找到第一个非零值
        while (maxFrequencyIndex > minFrequencyIndex && frequencyData[2 * maxFrequencyIndex] == 0
                && frequencyData[2 * maxFrequencyIndex + 1] == 0) {
            maxFrequencyIndex--;
        }

        ALog.e("Minimum Frequency: " + (minFrequencyIndex * frequencyResolution) + " Hz");
        ALog.e("Maximum Frequency: " + (maxFrequencyIndex * frequencyResolution) + " Hz");
    }



}
