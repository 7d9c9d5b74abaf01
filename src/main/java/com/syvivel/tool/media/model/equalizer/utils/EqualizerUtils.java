/*
 * Applies band gains to raw PCM audio through an FFT: eqByByte scales the spectrum inside one
 * frequency range of a byte block, eqByEqList runs it once for each band whose rate is not 100,
 * and eqByFile streams a PCM file through eqByEqList in 960000-byte chunks on a background task.
 * The task's progress, error and finish callbacks are forwarded to the OnFFmpegRunListener. Bands
 * are applied one after another, so each band costs its own forward and inverse transform.
 */
package com.syvivel.tool.media.model.equalizer.utils;

import com.google.gson.Gson;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.jtransforms.fft.DoubleFFT_1D;

public class EqualizerUtils {

    /**
     * pcmData is read as 16-bit little-endian samples, interleaved stereo as the app's equalizer
     * feeds it, so bin k lies at k * sampleRate / (N / 2) Hz; an odd last byte is left out.
     */
    public static byte[] eqByByte(byte[] pcmData, int minFreq, int maxFreq, int sampleRate, double boostLevel){
        // 将 PCM 数据转换为双精度浮点数数组
        double[] audioData = new double[pcmData.length / 2];
        for (int i = 0, j = 0; i + 1 < pcmData.length; i += 2, j++) {
            // The low byte is masked and the high byte keeps its sign; bytes 0x00, 0x80 give
            // -32768, which divides to about -1.00003.
            short sample = (short) ((pcmData[i] & 0xFF) | (pcmData[i + 1] << 8));
            audioData[j] = sample / 32767.0;
        }

        // 使用 FFT 将音频数据转换到频域
        DoubleFFT_1D fft = new DoubleFFT_1D(audioData.length);
        // JTransforms packs the result in place: from index 2 on, pairs 2k and 2k+1 hold the real
        // and imaginary parts of bin k.
        fft.realForward(audioData);

        // 计算每个频点对应的频率
        double[] frequencies = new double[audioData.length / 2];

        for (int i = 0; i < frequencies.length; i++) {
            // With 480000 samples there are 240000 bins; at 44100 Hz, bin i sits at 0.18375 * i
            // Hz.
            frequencies[i] = (sampleRate * i) / (double) frequencies.length;
        }


        int highFreqStartIndex = -1;
        int highFreqEndIndex = -1;

        // Start is the first bin at or above minFreq and end the first at or above maxFreq, both
        // inclusive. With the numbers above, 125 to 250 gives bins 681 to 1361. If no bin reaches
        // maxFreq, end stays -1 and nothing is scaled.
        for (int i = 0; i < frequencies.length; i++){
            if (frequencies[i] >= minFreq && highFreqStartIndex == -1) {
                highFreqStartIndex = i;
            }
            if (frequencies[i] >= maxFreq) {
                highFreqEndIndex = i;
                break;
            }
        }

        // 按增幅调整指定频段的能量
        for (int i = highFreqStartIndex; i >= 0 && i <= highFreqEndIndex; i++) {
            // Both parts are scaled by the same factor, so the magnitude changes and the phase is
            // kept.
            audioData[2 * i] *= boostLevel; // 实部
            audioData[2 * i + 1] *= boostLevel; // 虚部
        }

        // 使用逆 FFT 变换将修改后的频域数据变换回时域
        fft.realInverse(audioData, true);

        // The output has the input's length; an odd trailing byte stays 0.
        byte[] enhancedPcmData = new byte[pcmData.length];
        for (int i = 0, j = 0; i < audioData.length; i++, j += 2) {
            // Clamping before the cast stops wraparound: 1.5 would become 49150, which a short
            // cast turns negative.
            if(audioData[i] > 1){
                audioData[i] = 1;
            } else if(audioData[i] < -1){
                audioData[i] = -1;
            }
            short sample = (short) (audioData[i] * 32767.0);
            enhancedPcmData[j] = (byte) (sample & 0xFF);
            enhancedPcmData[j + 1] = (byte) ((sample >> 8) & 0xFF);
        }
        return enhancedPcmData;
    }

    public static byte[] eqByEqList(byte[] pcmData, int sampleRate, List<EqualizerEntity> equalizerList){
        if(XyObjUtils.isEmpty(pcmData) || pcmData.length <= 0){ return pcmData; }
        for(EqualizerEntity equalizerEntity : equalizerList){
            // A rate of 100 is a factor of 1.0, so skipping it avoids two transforms that would
            // not change the audio.
            if(equalizerEntity.getRate() == 100){
                continue;
            }
            // For example, a rate of 150 gives 1.5 and a rate of 0 gives 0, which silences the
            // band.
            double level = DoubleUtils.round(equalizerEntity.getRate() / 100D, 2);
            ALog.e("音量增幅：{}", level);
            // Each band works on the previous band's output, in list order.
            pcmData = eqByByte(pcmData, equalizerEntity.getMinRange(), equalizerEntity.getMaxRange(), sampleRate, level);
        }
        return pcmData;
    }

    public static void eqByFile(File pcmFile, File eqFile, int sampleRate, List<EqualizerEntity> equalizerList, OnFFmpegRunListener listener){
        ALog.e("均衡器参数：{}", new Gson().toJson(equalizerList));
        XyObservable.addTask(new XyCallBack(){

            @Override
            public void run() {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(pcmFile);
                    fos = new FileOutputStream(eqFile);

                    long fileLen = pcmFile.length();
                    setProgress(0, fileLen, 0);

                    // Holds 480000 16-bit samples, which fixes the FFT size for every full chunk.
                    int bufferSize = 480000 * 2; // 缓冲区大小为 960000 字节
                    byte[] buffer = new byte[bufferSize];

                    int offset = 0;
                    int bytesRead;

                    while ((bytesRead = fis.read(buffer)) != -1) {
                        offset += bytesRead;
                        setProgress(offset, fileLen, 0);
                        // A short read is taken as the last chunk: it is copied to an exact-length
                        // array so the FFT size matches the data, then processed, and the loop
                        // ends.
                        if (bytesRead < bufferSize) {
                            // 如果剩余数据不足一个缓冲区，直接写入文件
                            byte[] lastBuffer = new byte[bytesRead];
                            System.arraycopy(buffer, 0, lastBuffer, 0, bytesRead);
                            byte[] applyByte = eqByEqList(lastBuffer, sampleRate, equalizerList);
                            fos.write(applyByte);
                            break;
                        } else {
                            // The buffer is written out before the next read refills it, so
                            // reusing it is fine even when every rate is 100 and the same array
                            // comes back.
                            byte[] applyByte = eqByEqList(buffer, sampleRate, equalizerList);
                            // 将处理后的数据写入文件
                            fos.write(applyByte);
                        }
                    }

                    fis.close();
                    fos.close();
                } catch (Exception e){
                    ALog.e("均衡器处理失败：{}", e.toString());
                    setError(StrUtils.format("均衡器处理失败：{}", e.toString()));
                } finally {
                    // Closing again here covers the exception path, where the closes above were
                    // skipped.
                    MyFileUtils.closeQuietly(fis);
                    MyFileUtils.closeQuietly(fos);
                }

            }

            @Override
            public void error(String msg){
                listener.onError(msg);
            }

            @Override
            public void finish(String msg){
                listener.onFinish();
            }

            @Override
            public void progress(long offset, long totalLen, long progress){
                // Byte counts are divided by 1000 so they fit in int; a 5000000-byte file reports
                // a total of 5000.
                listener.progress((int) (offset / 1000L), (int) (totalLen / 1000L));
            }
        });

    }
}
