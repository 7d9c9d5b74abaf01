/*
 * Converts between GIF files and lists of frames. gif2Bitmap reads the file through MyFileUtils,
 * decodes it with Glide's StandardGifDecoder and returns copied bitmaps with their delays.
 * bitmap2Gif writes a GIF89a stream by hand: it quantises each pixel to a 6×6×6 color cube that
 * matches the global palette, compresses each frame with lzw and packs the codes through
 * BitWriter.
 */
package com.syvivel.common.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GIF 拆帧与合成。拆帧用 Glide 的解码器；合成用 216 色网页调色板，循环播放
 */
public class GifUtils {

    /**
     * 一帧：图片和显示时长（毫秒）
     */
    public static class GifFrame {
        private Bitmap bitmap;
        private int delay;

        public GifFrame(Bitmap bitmap, int delay) {
            this.bitmap = bitmap;
            this.delay = delay;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getDelay() {
            return delay;
        }
    }

    /**
     * 读出 GIF 的每一帧，读不了时返回 null
     */
    public static List<GifFrame> gif2Bitmap(String path) {
        byte[] data = MyFileUtils.file2byte(path);
        if (data == null) {
            return null;
        }
        // The provider allocates fresh bitmaps and arrays and its release methods do nothing, so
        // no buffers are pooled.
        StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
        // A non-OK status or zero frames means the data is not a usable GIF.
        if (decoder.read(data) != GifDecoder.STATUS_OK || decoder.getFrameCount() <= 0) {
            return null;
        }
        List<GifFrame> list = new ArrayList<>();
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // advance must come before getNextFrame; the first call moves the decoder onto frame
            // 0.
            decoder.advance();
            Bitmap bitmap = decoder.getNextFrame();
            if (bitmap == null) {
                // One undecodable frame discards the whole list.
                return null;
            }
            // The copy detaches the frame from the decoder's output and makes it mutable; getDelay
            // gives milliseconds.
            list.add(new GifFrame(bitmap.copy(Bitmap.Config.ARGB_8888, true), decoder.getDelay(decoder.getCurrentFrameIndex())));
        }
        return list;
    }

    /**
     * 把各帧按顺序写成 GIF，成功返回 true
     */
    public static boolean bitmap2Gif(String outPath, List<GifFrame> frames) {
        // The first frame's size becomes the logical screen size.
        if (frames == null || frames.isEmpty() || frames.get(0).getBitmap() == null) {
            return false;
        }
        Bitmap first = frames.get(0).getBitmap();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath))) {
            out.write("GIF89a".getBytes());
            writeShort(out, first.getWidth());
            writeShort(out, first.getHeight());
            out.write(0xF7); // 全局调色板，256 色
            // Background color index 0, then pixel aspect ratio 0 (none given).
            out.write(0);
            out.write(0);
            for (int i = 0; i < 256; i++) {
                // Entry i is r = i/36, g = i/6%6, b = i%6, each times 51 to span 0–255; i = 215 is
                // white, and entries 216–255 are black padding.
                out.write(i < 216 ? i / 36 * 51 : 0);
                out.write(i < 216 ? i / 6 % 6 * 51 : 0);
                out.write(i < 216 ? i % 6 * 51 : 0);
            }
            // 无限循环
            out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
            out.write("NETSCAPE2.0".getBytes());
            // Sub-block of 3 bytes: id 1, loop count 0 as a little-endian short (0 means forever),
            // then the terminator.
            out.write(new byte[]{3, 1, 0, 0, 0});
            for (GifFrame frame : frames) {
                Bitmap bitmap = frame.getBitmap();
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Graphic Control Extension: block size 4, flags 0, so no transparency or disposal
                // method.
                out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
                // GIF delays count hundredths of a second, so 100 ms becomes 10 and anything under
                // 10 ms becomes 0.
                writeShort(out, frame.getDelay() / 10);
                out.write(0);
                out.write(0);
                // Image descriptor at 0,0 with the frame's own size and no local table; frames are
                // not resized to the logical screen.
                out.write(0x2C);
                writeShort(out, 0);
                writeShort(out, 0);
                writeShort(out, w);
                writeShort(out, h);
                out.write(0);
                int[] argb = new int[w * h];
                bitmap.getPixels(argb, 0, w, 0, 0, w, h);
                byte[] pixels = new byte[argb.length];
                for (int i = 0; i < argb.length; i++) {
                    int c = argb[i];
                    // Each channel rounds to one of 6 levels by (v + 25) / 51; for 0xFF336699, r
                    // 51→1, g 102→2, b 153→3, so the index is 36 + 12 + 3 = 51. Alpha is ignored.
                    pixels[i] = (byte) (((c >> 16 & 0xFF) + 25) / 51 * 36 + ((c >> 8 & 0xFF) + 25) / 51 * 6 + ((c & 0xFF) + 25) / 51);
                }
                out.write(8);
                byte[] lzw = lzw(pixels);
                // Data goes in sub-blocks of at most 255 bytes, each prefixed by its length; 600
                // bytes become 255, 255 and 90.
                for (int i = 0; i < lzw.length; i += 255) {
                    int len = Math.min(255, lzw.length - i);
                    out.write(len);
                    out.write(lzw, i, len);
                }
                out.write(0);
            }
            out.write(0x3B);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        // GIF stores 16-bit values low byte first: 300 writes 44, then 1.
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }

    /**
     * GIF 的变长 LZW 压缩，最小码长 8
     */
    private static byte[] lzw(byte[] pixels) {
        BitWriter writer = new BitWriter();
        // Keys pack a prefix code and the next byte as prefix << 8 | byte.
        Map<Integer, Integer> dict = new HashMap<>();
        int codeSize = 9;
        // Codes 0–255 are pixels, 256 is clear and 257 is end, so new entries start at 258 and
        // codes start 9 bits wide.
        int next = 258;
        writer.write(256, codeSize);
        // prefix is the code of the longest string matched so far; an empty array still emits code
        // 0 below.
        int prefix = pixels.length > 0 ? pixels[0] & 0xFF : 0;
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i] & 0xFF;
            Integer code = dict.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            // No match: emit the current match, add the extended string as a new code and restart
            // from this byte.
            writer.write(prefix, codeSize);
            if (next < 4096) {
                dict.put(prefix << 8 | k, next++);
                // Once code 1 << codeSize is assigned, codes widen by a bit, up to 12; at 9 bits,
                // assigning 512 leaves next at 513 and switches to 10.
                if (next == (1 << codeSize) + 1 && codeSize < 12) {
                    codeSize++;
                }
            } else {
                // At 4096 codes the table is full: a clear code is emitted and everything resets.
                writer.write(256, codeSize);
                dict.clear();
                next = 258;
                codeSize = 9;
            }
            prefix = k;
        }
        writer.write(prefix, codeSize);
        if (next == 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
        writer.write(257, codeSize);
        return writer.toByteArray();
    }

    /**
     * Packs codes least-significant bit first, as GIF expects; buffer holds up to 7 leftover bits
     * between calls.
     */
    private static class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int buffer;
        private int bits;

        void write(int code, int size) {
            buffer |= code << bits;
            bits += size;
            while (bits >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }

        byte[] toByteArray() {
            // The last partial byte is padded with zero bits.
            if (bits > 0) {
                out.write(buffer & 0xFF);
                buffer = 0;
                bits = 0;
            }
            return out.toByteArray();
        }
    }

    private static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
