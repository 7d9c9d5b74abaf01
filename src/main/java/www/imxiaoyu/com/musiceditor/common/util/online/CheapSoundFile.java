/*
 * Holds the frame table that each format reader fills, and writes frames back out. A subclass
 * ReadFile calls start, sets sampleRate and samplesPerFrame, and calls addFrame once per frame in
 * file order. The three arrays then give each frame's offset, length and gain by index. frameAt
 * turns milliseconds into frame indexes with those two rates, and WriteFileForSeconds copies the
 * raw bytes of a range of frames through the overridable writeFrame. id3Size, read and BitReader
 * are shared parsing helpers, and read and BitReader return zeros past the end of the data.
 */
package www.imxiaoyu.com.musiceditor.common.util.online;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Base of the waveform readers: a sound file split into frames, each with a gain of about 0 to 255
 * that WaveformView and the mix screens draw. Frames and gains are read from the stream itself,
 * without decoding, and a time range of whole frames can be written to a new file.
 */
abstract class CheapSoundFile {

    /** 采样率 */
    protected int sampleRate;
    /** 每帧的采样数（每个声道） */
    protected int samplesPerFrame;

    /**
     * frameOffsets, frameLens and frameGains are parallel arrays, and only the first numFrames
     * entries are valid; each starts at 64 and doubles when full.
     */
    protected File inputFile;
    private int numFrames;
    private long[] frameOffsets = new long[64];
    private int[] frameLens = new int[64];
    private int[] frameGains = new int[64];

    /**
     * 读取文件，找出每一帧；不是这种格式时抛出 IOException
     */
    public abstract void ReadFile(File inputFile) throws IOException;

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        // The copy is cut to numFrames, so callers never see unused slots or change the table.
        return Arrays.copyOf(frameGains, numFrames);
    }

    /**
     * 把 startMs 到 stopMs 之间播放的整帧写到 outputFile。帧的时间来自流本身，allTime（调用方拿到的总时长）
     * 只为保持调用方式，不参与计算
     */
    public void WriteFileForSeconds(File outputFile, int startMs, int stopMs, int allTime) throws IOException {
        // last is exclusive, so a range that ends at frame boundary k writes frames first through
        // k-1, and stopMs at or past the end writes through the last frame.
        int first = frameAt(startMs);
        int last = frameAt(stopMs);
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r");
             OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            for (int i = first; i < last; i++) {
                byte[] frame = new byte[frameLens[i]];
                in.seek(frameOffsets[i]);
                in.readFully(frame);
                writeFrame(out, frame);
            }
        }
    }

    /**
     * 写一帧，子类可以加上帧头
     */
    protected void writeFrame(OutputStream out, byte[] frame) throws IOException {
        out.write(frame);
    }

    /**
     * 在 ms 毫秒处开始播放的帧序号，限制在 0 到帧数之间
     */
    protected int frameAt(int ms) {
        // The long math avoids int overflow, since ms*44100 passes 2^31 after about 48.7 s. For
        // example, 30000 ms at 44100 Hz with 1152 samples per frame gives 1323000000/1152000 =
        // 1148.
        long frame = (long) ms * sampleRate / (1000L * samplesPerFrame);
        return (int) Math.max(0, Math.min(numFrames, frame));
    }

    protected void start(File inputFile) {
        this.inputFile = inputFile;
        // Only the count is reset; the arrays keep their size and old entries are overwritten as
        // frames are added again.
        numFrames = 0;
    }

    protected void addFrame(long offset, int length, int gain) {
        if (numFrames == frameOffsets.length) {
            frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
            frameLens = Arrays.copyOf(frameLens, numFrames * 2);
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameOffsets[numFrames] = offset;
        frameLens[numFrames] = length;
        frameGains[numFrames] = gain;
        numFrames++;
    }

    /**
     * 文件开头 ID3v2 标签的长度，没有标签时为 0
     */
    protected static long id3Size(RandomAccessFile in) throws IOException {
        byte[] h = new byte[10];
        in.seek(0);
        if (in.read(h) < 10 || h[0] != 'I' || h[1] != 'D' || h[2] != '3') {
            return 0;
        }
        // The ID3v2 size is syncsafe, 7 bits per byte over 28 bits, so bytes 00 00 02 01 give 257.
        long size = ((h[6] & 0x7f) << 21) | ((h[7] & 0x7f) << 14) | ((h[8] & 0x7f) << 7) | (h[9] & 0x7f);
        // The 10-byte header is not counted in the size, and flag 0x10 adds a 10-byte footer.
        return size + 10 + ((h[5] & 0x10) != 0 ? 10 : 0);
    }

    /**
     * 从 offset 起读 length 个字节，文件不够长时后面补 0
     */
    protected static byte[] read(RandomAccessFile in, long offset, int length) throws IOException {
        byte[] buffer = new byte[length];
        in.seek(offset);
        int done = 0;
        while (done < length) {
            int n = in.read(buffer, done, length - done);
            // At end of file the rest of the buffer stays zero; callers depend on that for short
            // reads near the end.
            if (n < 0) {
                break;
            }
            done += n;
        }
        return buffer;
    }

    /**
     * 按位读取（高位在前）
     */
    protected static class BitReader {
        private final byte[] data;
        private int bit;

        BitReader(byte[] data, int bitOffset) {
            this.data = data;
            this.bit = bitOffset;
        }

        int bits(int n) {
            int value = 0;
            for (int i = 0; i < n; i++) {
                int b = bit >> 3;
                // Bits past the end of data read as 0 and never throw, so a truncated buffer
                // yields zeros instead of an exception.
                int v = b < data.length ? (data[b] >> (7 - (bit & 7))) & 1 : 0;
                value = (value << 1) | v;
                bit++;
            }
            return value;
        }

        void skip(int n) {
            bit += n;
        }

        void align() {
            // Rounds up to the next multiple of 8; a position already on a byte boundary stays
            // put.
            bit = (bit + 7) & ~7;
        }
    }
}
