package www.imxiaoyu.com.musiceditor.common.util;

import com.syvivel.common.utils.ALog;

import java.io.IOException;

import com.syvivel.tool.media.utils.PcmToWavUtils;

/**
 * PCM 转 WAV
 */
public class Pcm2WavUtils {

    /**
     * 把 pcmPath 写成 wavPath；失败时只记录日志，wavPath 可能不完整
     * @param sampleRate 采样率
     * @param channels   声道数
     * @param bits       位深
     */
    public void convertPcm2Wav(String pcmPath, String wavPath, int sampleRate, int channels, int bits) {
        try {
            new PcmToWavUtils(sampleRate, channels, bits).convertToWave(pcmPath, wavPath);
        } catch (IOException e) {
            ALog.e("pcm转wav失败：{}", e.toString());
        }
    }
}
