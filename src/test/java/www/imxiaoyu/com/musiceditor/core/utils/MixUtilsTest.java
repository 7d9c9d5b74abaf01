/*
 * Checks MixUtils.mixByPcm on two one-second 440 Hz stereo 16-bit PCM tones at 48 kHz, placed at 0
 * and 500 ms with fading on. The output is read back with peak, which turns a time window into a
 * byte range and returns the largest absolute sample. With it the test checks the mix length,
 * silence at the edges, the loudness of the overlap and the progress the listener received. The
 * mix is then converted to WAV, and ffmpeg is asked for its length and sample rate.
 */
package www.imxiaoyu.com.musiceditor.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MixUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two 1 s clips, the second starting at 0.5 s, make 1.5 s; with fading each clip starts and
     * ends silent and the overlap is louder than one clip; the WAV made from it plays 1.5 s.
     */
    @Test
    public void clipsAreLaidAtTheirStartTimesAndFaded() throws Exception {
        File a = pcm("a.pcm");
        File b = pcm("b.pcm");
        File out = new File(tmp.getRoot(), "mix.pcm");
        List<int[]> progress = new ArrayList<>();
        MixUtils.mixByPcm(List.of(a.getPath(), b.getPath()), List.of(0L, 500L), true, 100, out.getPath(),
                new OnFFmpegRunListener() {
                    @Override
                    public void onError(String msg) {
                    }

                    @Override
                    public void onFinish() {
                        // -1 marks the finish call, so the test can check that it came after the
                        // last progress value.
                        progress.add(new int[]{-1, -1});
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void progress(int now, int all) {
                        progress.add(new int[]{now, all});
                    }
                });

        // 1.5 s at 48000 frames per second is 72000 frames, and 4 bytes per stereo frame gives
        // 288000 bytes.
        assertEquals(48000 * 3 / 2 * 4, out.length());
        // The last progress value before the finish is 1500, the mix length in milliseconds.
        assertEquals(1500, progress.get(progress.size() - 2)[0]);
        assertEquals(-1, progress.get(progress.size() - 1)[0]);
        assertTrue(peak(out, 0, 0.001) < 100);
        assertTrue(peak(out, 1.499, 1.5) < 100);
        assertTrue(peak(out, 0.2, 0.4) > 2000);
        // From 0.5 s the two tones are summed, so the peak there must beat 1.5 times the peak of
        // the single-tone stretch.
        assertTrue(peak(out, 0.6, 0.9) > peak(out, 0.2, 0.4) * 1.5);

        File wav = new File(tmp.getRoot(), "mix.wav");
        new PcmToWavUtils(48000, 2, 16).convertToWave(out.getPath(), wav.getPath());
        assertEquals(1.5, TestHost.duration(wav), 0.01);
        assertEquals("48000", TestHost.audioStream(wav, "sample_rate"));
    }

    private File pcm(String name) {
        File file = new File(tmp.getRoot(), name);
        TestHost.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=48000:duration=1",
                "-ac", "2", "-f", "s16le", file.getPath());
        return file;
    }

    /** The largest sample between two times (seconds) of 48 kHz stereo 16 bit PCM. */
    private static int peak(File pcm, double from, double to) throws Exception {
        int max = 0;
        try (RandomAccessFile in = new RandomAccessFile(pcm, "r")) {
            // Turns seconds into a byte offset: 0.2 s gives 9600 frames times 4, which is 38400.
            // The cast to long drops the fraction before multiplying, so the offset stays on a
            // frame boundary.
            long start = (long) (from * 48000) * 4;
            byte[] data = new byte[(int) ((long) (to * 48000) * 4 - start)];
            in.seek(start);
            in.readFully(data);
            // Little-endian: the low byte is masked to 0..255 and the signed high byte is shifted
            // up, and the short cast keeps the sign.
            for (int i = 0; i + 1 < data.length; i += 2) {
                max = Math.max(max, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
            }
        }
        return max;
    }
}
