/*
 * Subtracts a fixed noise profile from raw 16-bit little-endian PCM. reduceNoise loads the profile
 * with loadNoiseSample, which takes exactly the first 1024 samples of the noise file or returns
 * null, and stops with onError on null. Otherwise processAudio streams the source on an
 * XyObservable task in blocks of up to 2048 bytes, runs applyNoiseReduction on each block's
 * samples and writes the same number of bytes to the destination. Progress is reported as bytes
 * processed against the source file size.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 降噪
 */
public class MusicNoiseReductionUtils {
    /**
     * The number of samples per block and in the noise profile; each block is twice this in bytes.
     */
    private static final int BUFFER_SIZE = 1024;

    // 应用噪声消除算法
    public static void applyNoiseReduction(short[] audioData, short[] noiseSample, int length) {

        // Subtracts the same 1024-sample noise profile by position within each block. The
        // difference is clipped to the 16-bit range. noiseSample must
        // hold at least length samples.
        for (int i = 0; i < length; i++) {
            // int arithmetic stops the difference from wrapping before it is clipped: -30000 minus
            // 10000 is -40000 and becomes -32768.
            int diff = audioData[i] - noiseSample[i];
            audioData[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, diff));
        }
    }

    // 从文件中读取噪声样本
    public static short[] loadNoiseSample(String filePath) {
        try (DataInputStream inputStream = new DataInputStream(new FileInputStream(filePath))) {
            byte[] buffer = new byte[BUFFER_SIZE * Short.BYTES];
            // A single read must fill all 2048 bytes; a shorter file, e.g. 1000 bytes, ends in the
            // catch and yields null.
            if (inputStream.read(buffer) != buffer.length) {
                throw new IOException("Failed to read noise sample data");
            }
            short[] noiseSample = new short[BUFFER_SIZE];
            // Decodes the bytes as little-endian shorts, the same order processAudio uses.
            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(noiseSample);
            return noiseSample;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 处理音乐文件
    public static void processAudio(String inputFile, String outputFile, short[] noiseSample, OnFFmpegRunListener onFFmpegRunListener) {
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                long totalSize = new File(inputFile).length();
                try (DataInputStream inputStream = new DataInputStream(new FileInputStream(inputFile));
                     DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(outputFile))) {

                    byte[] bytesBuffer = new byte[BUFFER_SIZE * Short.BYTES];
                    short[] audioData = new short[BUFFER_SIZE];
                    int bytesRead;
                    long processedBytes = 0;

                    while ((bytesRead = inputStream.read(bytesBuffer, 0, bytesBuffer.length)) != -1) {
                        processedBytes += bytesRead;
                        setProgress(processedBytes, totalSize, 0L);
                        // An odd trailing byte is not decoded. It stays in bytesBuffer and is
                        // written out unchanged, because the write below uses bytesRead.
                        int numSamples = bytesRead / Short.BYTES;
                        ByteBuffer.wrap(bytesBuffer, 0, bytesRead).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioData, 0, numSamples);
                        applyNoiseReduction(audioData, noiseSample, numSamples);
                        ByteBuffer.wrap(bytesBuffer, 0, bytesRead).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(audioData, 0, numSamples);
                        outputStream.write(bytesBuffer, 0, bytesRead);
                    }

                    inputStream.close();
                    outputStream.close();
                    ALog.e("完成回调1");
                } catch (IOException e) {
                    e.printStackTrace();
                    setError(e.toString());
                }
            }

            @Override
            public void error(String str) {
                ALog.e("处理失败：{}", str);
                onFFmpegRunListener.onError(str);
            }

            @Override
            public void finish(String str) {
                ALog.e("完成回调2");
                onFFmpegRunListener.onFinish();
            }

            @Override
            public void progress(long currentTime, long totalTime, long bytesPerSecond) {
                // Byte counts are cast to int for the listener.
                onFFmpegRunListener.progress((int)currentTime, (int)totalTime);
            }

        });
    }

    /**
     * A null from loadNoiseSample is reported to the listener's error callback.
     */
    public static void reduceNoise(String noiseFile, String sourceFile, String destFile, OnFFmpegRunListener onFFmpegRunListener) {
        // 从文件中读取噪声样本
        short[] noiseSample = loadNoiseSample(noiseFile);
        if (noiseSample == null) {
            onFFmpegRunListener.onError("Failed to read noise sample data");
            return;
        }

        // 处理音频文件
        processAudio(sourceFile, destFile, noiseSample, onFFmpegRunListener);
    }

}
