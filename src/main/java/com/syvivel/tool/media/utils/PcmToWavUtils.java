/*
 * Writes a canonical 44-byte RIFF/WAVE header sized from the input file, then copies the raw PCM
 * bytes after it unchanged. The format fields come from the constructor, so the caller must pass
 * the rate, channel count and bit depth the PCM was actually recorded with. Otherwise the WAV
 * plays at the wrong speed or as noise.
 */
package com.syvivel.tool.media.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 给裸 PCM（小端、交错的多声道）加上 44 字节的 WAV 头
 */
public class PcmToWavUtils {

    /** 采样率（Hz） */
    private final int sampleRate;
    /** 声道数 */
    private final int channels;
    /** 采样位数，如 16 */
    private final int bitsPerSample;

    public PcmToWavUtils(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    /**
     * 把 inFilename 的 PCM 数据写成 outFilename 的 WAV 文件（覆盖已有文件）
     */
    public void convertToWave(String inFilename, String outFilename) throws IOException {
        long dataLength = new File(inFilename).length();
        // Bytes per frame across all channels, e.g. 2 channels × 16 bits / 8 = 4.
        int blockAlign = channels * bitsPerSample / 8;
        try (InputStream in = new BufferedInputStream(new FileInputStream(inFilename));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outFilename)))) {
            out.writeBytes("RIFF");
            // RIFF size counts everything after this field: the 36 remaining header bytes plus the
            // data. DataOutputStream is big-endian, so each number is byte-reversed to the
            // little-endian order WAV uses.
            out.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
            out.writeBytes("WAVE");
            out.writeBytes("fmt ");
            // Size of the fmt chunk body for plain PCM; the 1 that follows is the PCM format code.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) channels));
            out.writeInt(Integer.reverseBytes(sampleRate));
            // Byte rate, e.g. 48000 × 4 = 192000 bytes per second.
            out.writeInt(Integer.reverseBytes(sampleRate * blockAlign));
            out.writeShort(Short.reverseBytes((short) blockAlign));
            out.writeShort(Short.reverseBytes((short) bitsPerSample));
            out.writeBytes("data");
            // Data size is the input file's length taken before copying, so the file must not grow
            // during the copy.
            out.writeInt(Integer.reverseBytes((int) dataLength));
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
    }
}
