/*
 * Builds the per-frame gain list for AAC audio without decoding it. ReadFile checks for an "ftyp"
 * box to choose between two paths: readAdts scans the stream header by header, and readMp4 walks
 * the box tree with walk, which fills a Track with the stsz, stco/co64 and stsc tables while
 * readStsd sets objectType, rateIndex, channelConfig and sampleRate. The sample tables are then
 * mapped onto file offsets. For each frame, globalGain parses just enough of the raw block's
 * bitstream to find a gain. When writing, writeFrame uses the three fields saved from stsd to
 * build the ADTS header, so it depends on ReadFile having run on the same object.
 */
package www.imxiaoyu.com.musiceditor.common.util.online;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * AAC 的波形读取，支持 ADTS（.aac）和 MP4/M4A 容器。一个 AAC 块（1024 个采样）为一帧，帧的 gain 为第一个声道
 * 元素的 global_gain。写出的文件都是 ADTS；MP4 里的块写出时加上 ADTS 帧头
 */
public class CheapAAC extends CheapSoundFile {

    /**
     * Indexed by the 4-bit sampling frequency index used in both ADTS headers and
     * AudioSpecificConfig, so index 4 is 44100 Hz.
     */
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
            11025, 8000, 7350};

    /** MP4 里的块没有 ADTS 帧头，写出时要加 */
    private boolean isMp4;
    /**
     * objectType, rateIndex and channelConfig are set only on the MP4 path, by readStsd, and feed
     * the ADTS header that writeFrame builds.
     */
    private int objectType;
    private int rateIndex;
    private int channelConfig;

    @Override
    public void ReadFile(File inputFile) throws IOException {
        start(inputFile);
        // Set before parsing; the ADTS path may raise it to 2048 or more per header, and
        // sampleRate drives frameAt's time-to-frame mapping.
        samplesPerFrame = 1024;
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r")) {
            byte[] head = read(in, 0, 8);
            // In MP4 the file starts with a box whose type, at bytes 4 to 7, is "ftyp"; everything
            // else is treated as ADTS.
            isMp4 = head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
            if (isMp4) {
                readMp4(in);
            } else {
                readAdts(in);
            }
        }
        // Either parser can end with no frames, for example ADTS bytes with no valid sync word
        // anywhere, and this turns that into the format error ReadFile promises.
        if (getNumFrames() == 0) {
            throw new IOException("no aac frames found");
        }
    }

    private void readAdts(RandomAccessFile in) throws IOException {
        long length = in.length();
        long pos = id3Size(in);
        while (pos + 7 <= length) {
            byte[] h = read(in, pos, 64);
            // The 13-bit aac_frame_length spans the low 2 bits of byte 3, all of byte 4 and the
            // top 3 bits of byte 5, and it includes the header. For example, bytes 0x01, 0x2C,
            // 0x60 give (1<<11)|(0x2C<<3)|3 = 2403.
            int frameLength = ((h[3] & 3) << 11) | ((h[4] & 0xff) << 3) | ((h[5] & 0xff) >> 5);
            int index = (h[2] >> 2) & 0xf;
            // A header needs the 12-bit sync 0xFFF, with layer bits 00 (mask 0xF6 ignores the MPEG
            // version bit and the CRC bit), a known rate index, and a length that fits in the
            // file; otherwise the scan moves one byte and tries again.
            if ((h[0] & 0xff) == 0xff && (h[1] & 0xf6) == 0xf0 && index < RATES.length
                    && frameLength >= 7 && pos + frameLength <= length) {
                // protection_absent set means a 7-byte header; clear means 2 more bytes of CRC,
                // and the raw block, whose first bits globalGain reads, starts after them.
                int headerLength = (h[1] & 1) == 1 ? 7 : 9;
                sampleRate = RATES[index];
                // A header can carry 1 to 4 raw blocks, so one frame then covers that many times
                // 1024 samples, while the gain comes from the first block only.
                samplesPerFrame = 1024 * ((h[6] & 3) + 1);
                addFrame(pos, frameLength, globalGain(h, headerLength * 8));
                pos += frameLength;
            } else {
                pos++;
            }
        }
    }

    private void readMp4(RandomAccessFile in) throws IOException {
        Track track = new Track();
        walk(in, 0, in.length(), track, null);
        // A file with no sound track, or with one missing its rate or any of the three tables, is
        // rejected here instead of yielding zero frames.
        if (track.sizes == null || track.chunkOffsets == null || track.chunkRuns == null || sampleRate == 0) {
            throw new IOException("no aac track in mp4");
        }
        int sample = 0;
        int run = 0;
        // Chunks are walked in order and samples are handed out consecutively; the loop stops
        // early if stsz runs out before stco does.
        for (int chunk = 0; chunk < track.chunkOffsets.length && sample < track.sizes.length; chunk++) {
            // stsc numbers chunks from 1, so the run moves forward when the next run's first chunk
            // is at most chunk+1. With runs (1,10),(5,8), chunks 0 to 3 take 10 samples each and
            // chunk 4 onward takes 8.
            while (run + 1 < track.chunkRuns.length / 2 && track.chunkRuns[(run + 1) * 2] <= chunk + 1) {
                run++;
            }
            long offset = track.chunkOffsets[chunk];
            for (int i = 0; i < track.chunkRuns[run * 2 + 1] && sample < track.sizes.length; i++, sample++) {
                int size = track.sizes[sample];
                // Only the first 64 bytes of each sample are read for the gain; read pads with
                // zeros when a sample is shorter.
                addFrame(offset, size, globalGain(read(in, offset, Math.min(size, 64)), 0));
                offset += size;
            }
        }
    }

    /** 第一条声音轨道的样本表 */
    private static class Track {
        /**
         * done marks a track whose tables and rate were all found; on the outer Track it also
         * stops every walk level from reading more boxes.
         */
        boolean done;
        int[] sizes;
        long[] chunkOffsets;
        /** stsc：每两个数为 (第一个块号, 每块样本数) */
        int[] chunkRuns;
    }

    /**
     * Walks the boxes from `from` to `to`. current is null outside a trak, so sample-table boxes
     * are read only when they fall inside one.
     */
    private void walk(RandomAccessFile in, long from, long to, Track track, Track current) throws IOException {
        long pos = from;
        while (pos + 8 <= to && !track.done) {
            byte[] h = read(in, pos, 16);
            long size = int32(h, 0) & 0xffffffffL;
            int header = 8;
            // A size of 1 means a 64-bit largesize follows the type, making the header 16 bytes; a
            // size of 0 means the box runs to the end of the parent.
            if (size == 1) {
                size = ((long) int32(h, 8) << 32) | (int32(h, 12) & 0xffffffffL);
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            // A size smaller than its own header would never advance pos, so the level stops here.
            if (size < header) {
                return;
            }
            String type = new String(h, 4, 4, "ISO-8859-1");
            long body = pos + header;
            // Clamping to the parent's end keeps a box whose declared size is too large from
            // reading past its container.
            long end = Math.min(to, pos + size);
            switch (type) {
                case "moov":
                case "mdia":
                case "minf":
                case "stbl":
                    walk(in, body, end, track, current);
                    break;
                // Each trak gets a fresh Track, and only the first one that completes is copied
                // up, so later traks are skipped once done is set.
                case "trak": {
                    Track trak = new Track();
                    walk(in, body, end, track, trak);
                    if (trak.done) {
                        track.sizes = trak.sizes;
                        track.chunkOffsets = trak.chunkOffsets;
                        track.chunkRuns = trak.chunkRuns;
                        track.done = true;
                    }
                    break;
                }
                case "hdlr": {
                    byte[] b = read(in, body, 12);
                    // handler_type sits after 4 bytes of version/flags and 4 bytes of pre_defined;
                    // a handler other than "soun" returns before the done check at the end of
                    // walk, so that trak is never taken.
                    if (current != null && !(b[8] == 's' && b[9] == 'o' && b[10] == 'u' && b[11] == 'n')) {
                        return;
                    }
                    break;
                }
                case "stsd":
                    if (current != null) {
                        // At most 4096 bytes of stsd are read, and the esds must sit within that
                        // window for the codec settings to be found.
                        readStsd(read(in, body, (int) Math.min(end - body, 4096)));
                    }
                    break;
                case "stsz":
                    if (current != null) {
                        byte[] b = read(in, body, (int) (end - body));
                        // The stsz body is version/flags, sample_size and sample_count; a non-zero
                        // sample_size means every sample has that size and no per-sample entries
                        // follow.
                        int fixed = int32(b, 4);
                        int count = int32(b, 8);
                        current.sizes = new int[count];
                        for (int i = 0; i < count; i++) {
                            current.sizes[i] = fixed != 0 ? fixed : int32(b, 12 + i * 4);
                        }
                    }
                    break;
                case "stco":
                case "co64":
                    if (current != null) {
                        byte[] b = read(in, body, (int) (end - body));
                        int count = int32(b, 4);
                        current.chunkOffsets = new long[count];
                        for (int i = 0; i < count; i++) {
                            // stco entries are 32-bit unsigned offsets, while co64 entries are
                            // 64-bit values built from two 32-bit halves.
                            current.chunkOffsets[i] = type.equals("stco") ? int32(b, 8 + i * 4) & 0xffffffffL
                                    : ((long) int32(b, 8 + i * 8) << 32) | (int32(b, 12 + i * 8) & 0xffffffffL);
                        }
                    }
                    break;
                case "stsc":
                    if (current != null) {
                        byte[] b = read(in, body, (int) (end - body));
                        int count = int32(b, 4);
                        current.chunkRuns = new int[count * 2];
                        for (int i = 0; i < count; i++) {
                            // Each stsc entry is 12 bytes: first_chunk, samples_per_chunk, and a
                            // sample description index that is not used.
                            current.chunkRuns[i * 2] = int32(b, 8 + i * 12);
                            current.chunkRuns[i * 2 + 1] = int32(b, 12 + i * 12);
                        }
                    }
                    break;
                default:
                    break;
            }
            pos += size;
        }
        // Completion needs sampleRate too, which readStsd sets from the esds in this trak's stsd.
        if (current != null && current.sizes != null && current.chunkOffsets != null && current.chunkRuns != null
                && sampleRate != 0) {
            current.done = true;
        }
    }

    /**
     * 从 stsd 的 mp4a 条目里找到 esds，读出 AudioSpecificConfig（编码类型、采样率、声道）
     */
    private void readStsd(byte[] b) {
        // The search starts at byte 8, after the stsd version/flags and entry count, and takes the
        // first "esds" tag it meets inside the mp4a entry.
        for (int i = 8; i + 4 <= b.length; i++) {
            if (b[i] == 'e' && b[i + 1] == 's' && b[i + 2] == 'd' && b[i + 3] == 's') {
                // Skipping 8 bytes passes the 4-byte box type and the 4-byte esds version/flags,
                // which leaves pos on the first descriptor tag.
                int pos = i + 8;
                while (pos < b.length) {
                    int tag = b[pos++] & 0xff;
                    int length = 0;
                    // Descriptor lengths use up to 4 bytes of 7 bits each, with the high bit set
                    // on every byte but the last; for example, 0x80 0x80 0x80 0x22 gives 34.
                    for (int k = 0; k < 4 && pos < b.length; k++) {
                        int v = b[pos++] & 0xff;
                        length = (length << 7) | (v & 0x7f);
                        if ((v & 0x80) == 0) {
                            break;
                        }
                    }
                    // The ES_Descriptor is entered rather than skipped: pos passes the 2-byte
                    // ES_ID and the flags byte, plus 2 bytes for a dependsOn ID, a length-prefixed
                    // URL, and 2 bytes for an OCR ES_ID when those flags are set.
                    if (tag == 3) {
                        int flags = b[pos + 2] & 0xff;
                        pos += 3 + ((flags & 0x80) != 0 ? 2 : 0) + ((flags & 0x20) != 0 ? 2 : 0);
                        if ((flags & 0x40) != 0) {
                            pos += 1 + (b[pos] & 0xff);
                        }
                    } else if (tag == 4) {
                        // The DecoderConfigDescriptor is also entered: 13 fixed bytes (object
                        // type, stream type, buffer size and two bitrates) come before the
                        // DecoderSpecificInfo nested in it.
                        pos += 13;
                    } else if (tag == 5) {
                        // Tag 5 is the DecoderSpecificInfo, which holds the AudioSpecificConfig,
                        // read bit by bit from here.
                        BitReader reader = new BitReader(b, pos * 8);
                        objectType = reader.bits(5);
                        // An object type of 31 is an escape, and the real type is 32 plus the next
                        // 6 bits.
                        if (objectType == 31) {
                            objectType = 32 + reader.bits(6);
                        }
                        rateIndex = reader.bits(4);
                        // Index 15 means an explicit 24-bit rate follows; the nearest table index
                        // is kept because the ADTS header can only carry an index.
                        if (rateIndex == 15) {
                            sampleRate = reader.bits(24);
                            rateIndex = nearestIndex(sampleRate);
                        } else if (rateIndex < RATES.length) {
                            sampleRate = RATES[rateIndex];
                        }
                        channelConfig = reader.bits(4);
                        return;
                    } else {
                        // Any other descriptor is skipped whole by its length.
                        pos += length;
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns the RATES index with the smallest distance, and the first one on a tie; for example,
     * 44000 maps to index 4 (44100).
     */
    private static int nearestIndex(int rate) {
        int best = 0;
        for (int i = 1; i < RATES.length; i++) {
            if (Math.abs(RATES[i] - rate) < Math.abs(RATES[best] - rate)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * MP4 的块前面加上 7 字节的 ADTS 帧头
     */
    @Override
    protected void writeFrame(OutputStream out, byte[] frame) throws IOException {
        // The header written is 0xFFF1 (sync, MPEG-4, layer 0, no CRC). The profile field is
        // object type minus 1, clamped to 0..3, so AAC LC (type 2) gives 1. The 13-bit length
        // counts the 7 header bytes, so a 300-byte block gives 307. The 0x1F/0xFC tail sets buffer
        // fullness to 0x7FF and one raw block.
        if (isMp4) {
            int length = frame.length + 7;
            int profile = Math.max(0, Math.min(3, objectType - 1));
            out.write(new byte[]{(byte) 0xff, (byte) 0xf1,
                    (byte) ((profile << 6) | (rateIndex << 2) | (channelConfig >> 2)),
                    (byte) (((channelConfig & 3) << 6) | (length >> 11)),
                    (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1f), (byte) 0xfc});
        }
        out.write(frame);
    }

    /**
     * 一个 AAC 块里第一个声道元素（SCE/LFE/CPE）的 global_gain，前面的填充和数据元素被跳过。没有频谱数据的块
     * （静音）和读不出的块为 0
     */
    private static int globalGain(byte[] data, int bitOffset) {
        // Up to 8 syntactic elements are read in order; fill and data elements are skipped until
        // the first channel element gives a gain, and any other element ends the search with 0.
        BitReader reader = new BitReader(data, bitOffset);
        for (int element = 0; element < 8; element++) {
            int id = reader.bits(3);
            switch (id) {
                // Element ids 0 (SCE) and 3 (LFE) carry one channel stream after a 4-bit instance
                // tag.
                case 0:
                case 3:
                    reader.skip(4);
                    return channelGain(reader, null);
                // A CPE has a 4-bit tag and a common_window bit; with a shared window, ics_info
                // comes once, and an ms_mask_present value of 1 adds one bit per band per group
                // before the first channel.
                case 1: {
                    reader.skip(4);
                    if (reader.bits(1) == 0) {
                        return channelGain(reader, null);
                    }
                    int[] info = icsInfo(reader);
                    if (info == null) {
                        return 0;
                    }
                    if (reader.bits(2) == 1) {
                        reader.skip(info[2] * info[1]);
                    }
                    return channelGain(reader, info);
                }
                // A data stream element has a 4-bit tag, a byte-align flag and a byte count that
                // is extended by 8 more bits when it reaches 255; its payload is skipped.
                case 4: {
                    reader.skip(4);
                    boolean align = reader.bits(1) == 1;
                    int count = reader.bits(8);
                    if (count == 255) {
                        count += reader.bits(8);
                    }
                    if (align) {
                        reader.align();
                    }
                    reader.skip(count * 8);
                    break;
                }
                // A fill element has a 4-bit count, and 15 is an escape: the next 8 bits are
                // added, minus 1. For example, 15 then 10 gives 24 bytes.
                case 6: {
                    int count = reader.bits(4);
                    if (count == 15) {
                        count += reader.bits(8) - 1;
                    }
                    reader.skip(count * 8);
                    break;
                }
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * 一个声道流：global_gain，没有共用的 ics_info 时读它自己的，再看分段信息里有没有非零码本
     */
    private static int channelGain(BitReader reader, int[] info) {
        // global_gain is the first field of a channel stream. It is returned only if the section
        // data shows a non-zero codebook before the first band is all used up; otherwise the
        // channel counts as silent.
        int gain = reader.bits(8);
        if (info == null) {
            info = icsInfo(reader);
            if (info == null) {
                return gain;
            }
        }
        boolean isShort = info[0] == 2;
        int lengthBits = isShort ? 3 : 5;
        // A section length is a run of 3-bit (short windows) or 5-bit (long) fields that continues
        // while a field holds its maximum, so 31 then 4 makes a long section 35 bands.
        int escape = (1 << lengthBits) - 1;
        for (int group = 0; group < info[2]; group++) {
            int band = 0;
            while (band < info[1]) {
                int codebook = reader.bits(4);
                int length = 0;
                int increment;
                do {
                    increment = reader.bits(lengthBits);
                    length += increment;
                } while (increment == escape);
                if (codebook != 0) {
                    return gain;
                }
                // A zero length would never advance band, so it is treated as a silent block
                // instead of looping.
                if (length == 0) {
                    return 0;
                }
                band += length;
            }
        }
        return 0;
    }

    /**
     * ics_info：返回 {window_sequence, max_sfb, 窗口组数}；带预测数据（AAC Main）时读不出，返回 null
     */
    private static int[] icsInfo(BitReader reader) {
        // The layout is a reserved bit, 2-bit window_sequence and a window_shape bit. Eight short
        // windows (sequence 2) use a 4-bit max_sfb and 7 grouping bits, where each zero bit starts
        // a new group, so 0x7F gives 1 group and 0 gives 8.
        reader.skip(1);
        int windowSequence = reader.bits(2);
        reader.skip(1);
        if (windowSequence == 2) {
            int maxSfb = reader.bits(4);
            int grouping = reader.bits(7);
            return new int[]{windowSequence, maxSfb, 1 + 7 - Integer.bitCount(grouping)};
        }
        int maxSfb = reader.bits(6);
        // predictor_data_present set means prediction data follows whose length is not parsed
        // here, so null makes the caller give up on this block.
        if (reader.bits(1) == 1) {
            return null;
        }
        return new int[]{windowSequence, maxSfb, 1};
    }

    /**
     * MP4 box fields are big-endian, unlike the little-endian reader in CheapWAV.
     */
    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }
}
