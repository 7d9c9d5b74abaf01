/*
 * Applies per-band gain to raw 16-bit little-endian PCM in the frequency domain with a JTransforms
 * real FFT. eqByByte converts one buffer to doubles, transforms it, scales the bins in one
 * frequency range, transforms back and clamps to 16-bit. eqByEqList chains eqByByte once for each
 * band whose rate is not 100. eqByFile streams a file in 960000-byte chunks through eqByEqList on
 * a background task, so each chunk is transformed on its own, and reports progress, errors and
 * completion to an FFmpeg-style listener.
 */
package www.imxiaoyu.com.musiceditor.module.tool.equalizer.utils;

import com.google.gson.Gson;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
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
     * 传入原始音频，编辑对应的频段后输出
     * @param audioData 原始音频
     * @param lowFreq 频段范围起始/hz
     * @param highFreq 频段范围结束/hz
     * @param sampleRate 原始音频采样率
     * @param gain 要改变的音量增比（0.5,1,2）
     */
    public static byte[] eqByByte(byte[] audioData, int lowFreq, int highFreq,int sampleRate,double gain){

        //将字节数据转换为归一化的双精度数组
        double[] audioDoubles = new double[audioData.length / 2];
        // Pairs of bytes become little-endian signed shorts, since the shifted high byte keeps its
        // sign, scaled to about -1..1; an odd last byte is ignored.
        for (int i = 0, j = 0; i + 1 < audioData.length; i += 2, j++) {
            int b1 = audioData[i] & 0xFF;
            int b2 = audioData[i + 1] << 8;
            short s = (short) (b1 | b2);
            audioDoubles[j] = (double) s / 32767;
        }

        DoubleFFT_1D fftl = new DoubleFFT_1D(audioDoubles.length);
        // After this, indices 2i and 2i+1 hold the real and imaginary parts of frequency bin i.
        fftl.realForward(audioDoubles);

        //计算频率对应的索引值
        double[] frequencies = new double[audioDoubles.length / 2];
        for (int i = 0; i < frequencies.length; i++) {
            // Each bin i is assigned i*sampleRate/(N/2), where N is the number of samples. For a
            // 960000-byte chunk N is 480000, so at 44100 Hz the step is about 0.18375 Hz and a
            // 1000 Hz lower limit maps to startIndex 5443.
            frequencies[i] = i *  (double)sampleRate / (audioDoubles.length / 2);
        }

        //查找频率范围对应的索引值
        int startIndex = -1;
        int endIndex = -1;
        for (int i = 0; i < frequencies.length; i++) {
            if (frequencies[i] >= lowFreq && startIndex == -1) {
                startIndex = i;
            }
            // If no bin reaches highFreq, endIndex stays -1 and the loop below scales nothing.
            if (frequencies[i] >= highFreq) {
                endIndex = i;
                break;
            }
        }

        //按增比调整频率范围内的音量
        // A chunk too short to have a bin at or above lowFreq leaves both indices at -1.
        for (int i = startIndex; i >= 0 && i <= endIndex; i++) {
            audioDoubles[2 * i] *= gain;
            audioDoubles[2 * i + 1] *= gain;
        }

        //将处理过的数据进行 FFT 变换逆变换，转换回原始数据
        fftl.realInverse(audioDoubles, true);

        //将双精度数组转换为字节数据
        byte[] result = new byte[audioData.length];
        for (int i = 0, j = 0; i < audioDoubles.length; i++) {
            // Clamping keeps boosted samples from wrapping around when they are cast to short.
            if (audioDoubles[i] > 1.0) { audioDoubles[i] = 1.0; } else if (audioDoubles[i] < -1.0) { audioDoubles[i] = -1.0; }
            short s = (short) (audioDoubles[i] * 32767);
            result[j++] = (byte) (s & 0xff);
            result[j++] = (byte) ((s >> 8) & 0xff);
        }
        return result;
    }

    public static byte[] eqByEqList(byte[] audioData, int sampleRate, List<EqualizerEntity> equalizerEntityList){
        // Null or empty input is returned as is, and an empty band list returns the same array
        // unchanged.
        if (XyObjUtils.isEmpty(audioData) || audioData.length<=0){ return audioData; }
        byte[] resultData = audioData;
        for (EqualizerEntity equalizerEntity: equalizerEntityList) {
            if (equalizerEntity.getRate() == 100){ continue; }
            // Rate is a percent, so 150 gives a gain of 1.5 and 50 gives 0.5; bands are applied in
            // list order, each to the previous band's output.
            double gain = DoubleUtils.round((double) equalizerEntity.getRate() / 100,2);
            ALog.e("音量增幅：{}",gain);
            resultData = EqualizerUtils.eqByByte(resultData,equalizerEntity.getMinRange(),equalizerEntity.getMaxRange(),sampleRate,gain);
        }
        return resultData;
    }

    public static void eqByFile(final File inFile, final File outFile,final int sampleRate,final List<EqualizerEntity> equalizerEntityList,final OnFFmpegRunListener listener){

        ALog.e("均衡器参数：{}",new Gson().toJson(equalizerEntityList));
        XyObservable.addTask(new XyCallBack() {

            @Override
            public void run() {
                try (FileInputStream fis = new FileInputStream(inFile);
                     FileOutputStream fos = new FileOutputStream(outFile)) {
                    //每次读取 960000 个字节
                    byte[] buffer = new byte[960000];
                    long progress = 0,progressMax = inFile.length();
                    setProgress(0,progressMax,0);
                    int len;
                    // Progress is counted in bytes read and passed to the listener divided by
                    // 1000.
                    while ((len = fis.read(buffer)) != -1) {
                        progress += len;
                        setProgress(progress,progressMax,0);
                        //最后一次读取不满缓冲区，只处理实际读取的部分
                        byte[] tempBuffer;
                        // A read shorter than the buffer is treated as the last chunk: only the
                        // bytes read are processed, and the loop ends after they are written.
                        if (len < 960000){
                            tempBuffer = new byte[len];
                            System.arraycopy(buffer, 0, tempBuffer, 0, len);
                            fos.write(eqByEqList(tempBuffer,sampleRate,equalizerEntityList));
                            break;
                        }else {
                            fos.write(eqByEqList(buffer,sampleRate,equalizerEntityList));
                        }
                    }
                    fis.close();
                    fos.close();
                } catch (Exception e) {
                    ALog.e("均衡器处理失败：{}",e.toString());
                    // The failure text goes through setError, which reaches the listener's onError
                    // through the error callback below.
                    setError(StrUtils.format("均衡器处理失败：{}",e.toString()));
                }
            }

            @Override
            public void progress(long progress, long progressMax, long key) {
                listener.progress((int) (progress / 1000),(int) (progressMax / 1000));
            }

            @Override
            public void error(String key) {
                listener.onError(key);
            }

            @Override
            public void finish(String key) {
                listener.onFinish();
            }
        });
    }
}
