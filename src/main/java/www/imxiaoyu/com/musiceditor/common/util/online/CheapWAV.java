/*
 * Reads a 16-bit PCM WAV file as fixed-size frames of 1024 sample frames. ReadFile walks the RIFF
 * chunks for fmt and data, rejects anything but 16-bit data, then streams the data once to compute
 * each frame's RMS gain. The class overrides WriteFileForSeconds to copy a byte range of samples
 * under a new 44-byte header, instead of writing frame by frame. dataOffset, dataLength and
 * channels from ReadFile are what the writer needs.
 */
package www.imxiaoyu.com.musiceditor.common.util.online;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * WAV（16 位 PCM）的波形读取：每 1024 个采样为一帧，帧的 gain 为这一帧的均方根音量除以 128
 */
public class CheapWAV extends CheapSoundFile {

    /**
     * dataOffset and dataLength locate the sample bytes in the file; channels sets the bytes per
     * sample frame for both reading and writing.
     */
    private int channels;
    private long dataOffset;
    private long dataLength;

    @Override
    public void ReadFile(File inputFile) throws IOException {
        start(inputFile);
        samplesPerFrame = 1024;
        int bits = 0;
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r")) {
            byte[] riff = read(in, 0, 12);
            if (!tag(riff, 0, "RIFF") || !tag(riff, 8, "WAVE")) {
                throw new IOException("not a wav file");
            }
            long pos = 12;
            // The chunk walk stops as soon as data is found, so a fmt chunk placed after data
            // leaves bits at 0 and the file is rejected.
            while (pos + 8 <= in.length() && dataOffset == 0) {
                byte[] chunk = read(in, pos, 8);
                long size = int32(chunk, 4) & 0xffffffffL;
                if (tag(chunk, 0, "fmt ")) {
                    byte[] fmt = read(in, pos + 8, 16);
                    channels = int16(fmt, 2);
                    sampleRate = int32(fmt, 4);
                    bits = int16(fmt, 14);
                } else if (tag(chunk, 0, "data")) {
                    dataOffset = pos + 8;
                    // A data size larger than the bytes actually present is clamped to them.
                    dataLength = Math.min(size, in.length() - dataOffset);
                }
                // RIFF chunks are padded to an even size, so an odd size skips one extra byte.
                pos += 8 + size + (size & 1);
            }
        }
        if (dataOffset == 0 || bits != 16 || channels <= 0 || sampleRate <= 0) {
            throw new IOException("only 16 bit pcm wav is supported");
        }
        // One frame is 1024 samples per channel at 2 bytes each, so stereo gives 4096 bytes.
        int frameBytes = samplesPerFrame * channels * 2;
        try (InputStream in = new BufferedInputStream(new FileInputStream(inputFile))) {
            skipFully(in, dataOffset);
            byte[] buffer = new byte[frameBytes];
            for (long done = 0; done < dataLength; done += frameBytes) {
                int length = (int) Math.min(frameBytes, dataLength - done);
                // readNBytes can return fewer bytes at end of stream; count and the loop below use
                // n, so a short last frame still gets its own RMS.
                int n = in.readNBytes(buffer, 0, length);
                double sum = 0;
                int count = n / 2;
                for (int i = 0; i + 1 < n; i += 2) {
                    // Samples are little-endian and signed; casting to short restores the sign.
                    // Samples from both channels are pooled into one RMS.
                    int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                    sum += (double) sample * sample;
                }
                // Dividing the RMS by 128 maps full scale (32767) to 255 and a steady level of
                // 16384 to 128.
                int gain = count == 0 ? 0 : (int) (Math.sqrt(sum / count) / 128);
                addFrame(dataOffset + done, length, gain);
            }
        }
    }

    /**
     * 写出 startMs 到 stopMs 之间的整帧，带新的 WAV 头
     */
    @Override
    public void WriteFileForSeconds(File outputFile, int startMs, int stopMs, int allTime) throws IOException {
        int blockAlign = channels * 2;
        // Byte positions are taken from whole frame indexes, so the cut always starts and ends on
        // a 1024-sample boundary.
        long from = (long) frameAt(startMs) * samplesPerFrame * blockAlign;
        // The end is capped at dataLength because the last frame can be shorter than a full frame.
        long to = Math.min(dataLength, (long) frameAt(stopMs) * samplesPerFrame * blockAlign);
        long length = Math.max(0, to - from);
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r");
             OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            byte[] h = new byte[44];
            put(h, 0, "RIFF");
            // The RIFF size is everything after its first 8 bytes: 36 header bytes plus the data.
            putInt32(h, 4, length + 36);
            put(h, 8, "WAVE");
            put(h, 12, "fmt ");
            putInt32(h, 16, 16);
            // Format tag 1 is PCM. The channel count and block align go into the low byte of their
            // 2-byte fields, which the zeroed array already holds empty in the high byte.
            h[20] = 1;
            h[22] = (byte) channels;
            putInt32(h, 24, sampleRate);
            // Byte rate is sampleRate * blockAlign, for example 44100 * 4 = 176400 for stereo.
            putInt32(h, 28, (long) sampleRate * blockAlign);
            h[32] = (byte) blockAlign;
            h[34] = 16;
            put(h, 36, "data");
            putInt32(h, 40, length);
            out.write(h);
            in.seek(dataOffset + from);
            byte[] buffer = new byte[64 * 1024];
            for (long done = 0; done < length; ) {
                // Copies in 64 KB pieces; a read that ends early leaves a file shorter than its
                // header says.
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - done));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                done += n;
            }
        }
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            // skip may return 0 or less when no more bytes can be skipped, and that is treated as
            // a truncated file rather than a reason to loop forever.
            if (skipped <= 0) {
                throw new IOException("wav data is cut short");
            }
            n -= skipped;
        }
    }

    private static boolean tag(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            if (b[at + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int int16(byte[] b, int at) {
        return (b[at] & 0xff) | ((b[at + 1] & 0xff) << 8);
    }

    /**
     * RIFF fields are little-endian, unlike the big-endian MP4 reader in CheapAAC.
     */
    private static int int32(byte[] b, int at) {
        return (b[at] & 0xff) | ((b[at + 1] & 0xff) << 8) | ((b[at + 2] & 0xff) << 16) | ((b[at + 3] & 0xff) << 24);
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt32(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            // Writes the low 4 bytes, least significant first; values at or above 2^32 lose their
            // high bits.
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
