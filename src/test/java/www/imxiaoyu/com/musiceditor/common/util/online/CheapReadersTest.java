/*
 * Runs the Cheap audio readers on files built by ffmpeg: a quiet tone, the same tone made loud,
 * then padded silence, encoded as mp3, wav, aac and m4a. For each file it compares the frame count
 * and the mean frame gains over the three one-second spans. It then cuts the middle second and
 * measures the result with ffprobe. mp3 and wav have their own readers, while aac and m4a share
 * CheapAAC.
 */
package www.imxiaoyu.com.musiceditor.common.util.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import www.imxiaoyu.com.musiceditor.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CheapReadersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A quiet second, a loud second and a silent second in each format the cut, mix and ad
     * screens read: the frames cover 3 s, their gains rank quiet, loud and silent parts, and a
     * cut of 0.5 s to 1.5 s lasts 1 s.
     */
    @Test
    public void framesAndGainsFollowTheSoundAndACutKeepsItsLength() throws Exception {
        for (String name : new String[]{"t.mp3", "t.wav", "t.aac", "t.m4a"}) {
            File file = new File(tmp.getRoot(), name);
            // The volume filters set each one-second half's loudness, concat joins them into 2 s,
            // and apad adds 1 s of silence, giving 3 s in stereo.
            TestHost.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=1",
                    "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=1", "-filter_complex",
                    "[0]volume=0.1[a];[1]volume=4[b];[a][b]concat=n=2:v=0:a=1,apad=pad_dur=1", "-ac", "2", file.getPath());
            CheapSoundFile reader = name.endsWith(".mp3") ? new CheapMP3() : name.endsWith(".wav") ? new CheapWAV() : new CheapAAC();
            reader.ReadFile(file);

            int frames = reader.getNumFrames();
            int[] gains = reader.getFrameGains();
            assertEquals(name, frames, gains.length);
            // For example, 1152 samples per frame would give about 38.3 frames a second, so about
            // 115 frames over 3 s, allowed to miss by a tenth of a second's worth.
            double perSecond = 44100.0 / reader.samplesPerFrame;
            assertEquals(name, 3 * perSecond, frames, perSecond * 0.1);
            // Each window leaves out 0.2 s at both ends of its second, so frames that straddle a
            // change in loudness stay out of the averages.
            double quiet = mean(gains, 0.2, 0.8, perSecond);
            double loud = mean(gains, 1.2, 1.8, perSecond);
            double silent = mean(gains, 2.2, 2.8, perSecond);
            assertTrue(name + " " + quiet + " < " + loud, quiet < loud);
            assertTrue(name + " " + silent + " < " + quiet, silent < quiet);

            // aac and m4a sources both write an .aac cut, giving names such as cut_t.m4a.aac.
            File cut = new File(tmp.getRoot(), "cut_" + name + (name.endsWith(".wav") ? ".wav" : name.endsWith(".mp3") ? ".mp3" : ".aac"));
            // The arguments are read as milliseconds: 500 to 1500 out of a 3000 ms file, so the
            // cut must last 1 s within 60 ms.
            reader.WriteFileForSeconds(cut, 500, 1500, 3000);
            assertEquals(name, 1.0, TestHost.duration(cut), 0.06);
        }
    }

    private static double mean(int[] gains, double from, double to, double perSecond) {
        double sum = 0;
        int count = 0;
        // Window bounds are truncated; at 38.3 frames a second, 0.2 to 0.8 covers frames 7 to 29.
        // An empty window would divide zero by zero into NaN and fail the comparisons.
        for (int i = (int) (from * perSecond); i < (int) (to * perSecond); i++) {
            sum += gains[i];
            count++;
        }
        return sum / count;
    }
}
