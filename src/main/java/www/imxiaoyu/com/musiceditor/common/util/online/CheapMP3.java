/*
 * Splits an MP3 stream into frames and gives each a gain taken from its side information, with no
 * decoding. ReadFile skips any ID3v2 tag, then scans for headers: frameSize checks a header and
 * gives its length, and nextIsFrame accepts the first frame after a loss of sync only if a
 * matching header follows it. Once in sync, frames are taken back to back until a bad header makes
 * the scan move one byte and search again. gain reads the side information from the same 48-byte
 * buffer as the header.
 */
package www.imxiaoyu.com.musiceditor.common.util.online;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * MP3（MPEG 1/2/2.5 Layer III）的波形读取：一个 MP3 帧为一帧，帧的 gain 为边信息里最大的 global_gain。
 * 开头的 ID3 标签和 Xing/Info/VBRI 信息帧不算帧，写出时也不带上
 */
public class CheapMP3 extends CheapSoundFile {

    /**
     * Bitrates in kbps by the 4-bit index; index 0 (free format) and 15 are rejected by frameSize,
     * so only entries 1 to 14 are used.
     */
    private static final int[] BITRATE_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATE_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Indexed by the 2-bit version field: 0 is MPEG 2.5, 1 is reserved (null, and rejected first),
     * 2 is MPEG 2 and 3 is MPEG 1.
     */
    private static final int[][] RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    @Override
    public void ReadFile(File inputFile) throws IOException {
        start(inputFile);
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r")) {
            long length = in.length();
            long pos = id3Size(in);
            boolean synced = false;
            while (pos + 4 <= length) {
                byte[] h = read(in, pos, 48);
                int size = frameSize(h);
                // Two headers in a row are required to enter sync, which keeps a stray 0xFFE
                // pattern in the data from being taken as a frame.
                if (size > 0 && pos + size <= length && (synced || nextIsFrame(in, pos + size, h, length))) {
                    synced = true;
                    // A Xing/Info/VBRI frame still moves pos forward, so the audio after it is
                    // read normally.
                    if (!isInfoFrame(h)) {
                        sampleRate = RATES[version(h)][(h[2] >> 2) & 3];
                        samplesPerFrame = version(h) == 3 ? 1152 : 576;
                        addFrame(pos, size, gain(h));
                    }
                    pos += size;
                } else {
                    synced = false;
                    pos++;
                }
            }
        }
        if (getNumFrames() == 0) {
            throw new IOException("no mp3 frames found");
        }
    }

    /**
     * 帧头有效时返回帧长（字节），否则返回 0
     */
    private static int frameSize(byte[] h) {
        if ((h[0] & 0xff) != 0xff || (h[1] & 0xe0) != 0xe0) {
            return 0;
        }
        int version = version(h);
        int layer = (h[1] >> 1) & 3;
        int bitrateIndex = (h[2] >> 4) & 0xf;
        int rateIndex = (h[2] >> 2) & 3;
        // Layer bits 01 mean Layer III; free-format bitrate, reserved bitrate 15 and reserved rate
        // 3 cannot give a length.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int padding = (h[2] >> 1) & 1;
        int rate = RATES[version][rateIndex];
        if (version == 3) {
            // For example, 128 kbps at 44100 Hz gives 144000*128/44100 = 417 bytes, plus 1 with
            // padding; MPEG 2 and 2.5 use 72000 because a frame has half the samples.
            return 144000 * BITRATE_V1[bitrateIndex] / rate + padding;
        }
        return 72000 * BITRATE_V2[bitrateIndex] / rate + padding;
    }

    private static int version(byte[] h) {
        return (h[1] >> 3) & 3;
    }

    private static boolean nextIsFrame(RandomAccessFile in, long next, byte[] h, long length) throws IOException {
        if (next + 4 > length) {
            // A frame that ends within 4 bytes of the file end cannot be checked against a next
            // header and is accepted.
            return true;
        }
        byte[] n = read(in, next, 4);
        return frameSize(n) > 0 && version(n) == version(h) && ((n[2] >> 2) & 3) == ((h[2] >> 2) & 3);
    }

    private static int channels(byte[] h) {
        return ((h[3] >> 6) & 3) == 3 ? 1 : 2;
    }

    private static int sideInfoStart(byte[] h) {
        // A clear protection bit means a 2-byte CRC follows the header, which pushes the side
        // information back.
        return 4 + ((h[1] & 1) == 0 ? 2 : 0);
    }

    private static boolean isInfoFrame(byte[] h) {
        // Side info is 17 or 32 bytes for MPEG 1 and 9 or 17 for MPEG 2/2.5 (mono or not), and the
        // Xing or Info tag sits right after it; VBRI always sits at byte 36.
        int side = version(h) == 3 ? (channels(h) == 1 ? 17 : 32) : (channels(h) == 1 ? 9 : 17);
        int at = sideInfoStart(h) + side;
        return is(h, at, "Xing") || is(h, at, "Info") || is(h, 36, "VBRI");
    }

    private static boolean is(byte[] h, int at, String s) {
        for (int i = 0; i < 4; i++) {
            if (h[at + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 边信息里带有数据（part2_3_length 不为 0）的颗粒、声道中最大的 global_gain；全是静音时为 0
     */
    private static int gain(byte[] h) {
        int channels = channels(h);
        BitReader reader = new BitReader(h, sideInfoStart(h) * 8);
        int max = 0;
        if (version(h) == 3) {
            // MPEG 1 side info begins with 9 bits of main_data_begin, 5 (mono) or 3 private bits
            // and 4 scfsi bits per channel; each granule/channel entry then holds part2_3_length
            // 12, big_values 9 and global_gain 8, followed by 30 more bits.
            reader.skip(9 + (channels == 1 ? 5 : 3) + 4 * channels);
            for (int granule = 0; granule < 2; granule++) {
                for (int ch = 0; ch < channels; ch++) {
                    int bits = reader.bits(12);
                    reader.skip(9);
                    int gain = reader.bits(8);
                    max = bits == 0 ? max : Math.max(max, gain);
                    reader.skip(4 + 1 + 22 + 3);
                }
            }
        } else {
            // MPEG 2/2.5 has one granule, an 8-bit main_data_begin and 1 or 2 private bits, and
            // its 9-bit scalefac_compress makes each entry one bit longer than in MPEG 1.
            reader.skip(8 + (channels == 1 ? 1 : 2));
            for (int ch = 0; ch < channels; ch++) {
                int bits = reader.bits(12);
                reader.skip(9);
                int gain = reader.bits(8);
                max = bits == 0 ? max : Math.max(max, gain);
                reader.skip(9 + 1 + 22 + 2);
            }
        }
        return max;
    }
}
