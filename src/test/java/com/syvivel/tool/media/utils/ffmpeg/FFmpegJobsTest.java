/*
 * Runs ffmpeg-based jobs end to end on generated media and waits for each one to end. It covers
 * cutting, fading, format conversion with progress, failure on a missing input, cancelling, and a
 * video speed change. FFmpegRun records how a job ended and its progress reports, and each test
 * checks the output file's measured length.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.utils.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.TestHost.FFmpegRun;

@RunWith(RobolectricTestRunner.class)
public class FFmpegJobsTest {

    private File root;

    @Before
    public void setUp() {
        root = TestHost.setUp();
    }

    @Test
    public void cutGivesAFileOfTheCutsLength() {
        File song = TestHost.tone(root, "song.mp3", 8);
        File out = new File(root, "cut.mp3");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the callback lambda store the output path.
        String[] result = {null};
        // The range 2000 to 5000 ms gives a 3.0 s file, and the callback receives the output path.
        MusicCutUtils.cut(activity, MediaUtils.initMusic(song.getPath()), out.getPath(), false,
                2000, 5000, 500, 500, path -> result[0] = path);
        TestHost.await(() -> result[0] != null);
        assertEquals(out.getPath(), result[0]);
        assertEquals(3.0, TestHost.duration(out), 0.1);
    }

    @Test
    public void fadeOutAloneRuns() {
        File song = TestHost.tone(root, "song.mp3", 4);
        File out = new File(root, "faded.mp3");
        FFmpegRun run = new FFmpegRun();
        // A zero for one of the fade lengths still lets the job finish, and the output keeps the
        // full 4 s.
        MusicFadeUtils.fadeInAndOut(false, MediaUtils.initMusic(song.getPath()), out.getPath(), 0, 1000, run);
        TestHost.await(run::ended);
        assertTrue(run.finished);
        assertEquals(4.0, TestHost.duration(out), 0.1);
    }

    @Test
    public void progressReachesTheListenerAndAMissingInputEndsInError() {
        File song = TestHost.tone(root, "song.wav", 5);
        File out = new File(root, "song.mp3");
        FFmpegRun run = new FFmpegRun();
        // 5000 is the length that progress is measured against.
        MusicFormatUtils.convert(song.getPath(), out.getPath(), 5000, run);
        TestHost.await(run::ended);
        assertTrue(run.finished);
        // progress is counted in ms against the caller's length
        int[] last = run.progress.get(run.progress.size() - 1);
        // Each report is {position, total}. The last one gets past 4000 of 5000 ms, but it need
        // not reach the total exactly.
        assertEquals(5000, last[1]);
        assertTrue(last[0] > 4000);
        assertEquals(5.0, TestHost.duration(out), 0.1);

        FFmpegRun missing = new FFmpegRun();
        MusicFormatUtils.convert(new File(root, "none.wav").getPath(), new File(root, "none.mp3").getPath(), 5000, missing);
        TestHost.await(missing::ended);
        // If no error arrived, the assertion message shows how the run ended instead.
        assertNotNull("finished=" + missing.finished + " cancelled=" + missing.cancelled, missing.error);
        assertFalse(missing.finished);
        // No partial output file is left behind.
        assertFalse(new File(root, "none.mp3").exists());
    }

    @Test
    public void cancelStopsALongRun() {
        File out = new File(root, "silence.mp3");
        FFmpegRun run = new FFmpegRun();
        // 50 hours of silence: far longer than the test waits
        MusicSpaceUtils.getSpaceByMp3(50 * 3600 * 1000, out.getPath(), run);
        // Waits until encoding has produced progress, so the cancel reaches a running job.
        TestHost.await(() -> run.progress.stream().anyMatch(p -> p[0] > 0));
        long start = System.currentTimeMillis();
        // cancel takes no job argument. Here exactly one job is running.
        FFmpegBase.cancel();
        TestHost.await(run::ended);
        // A cancelled run counts as neither finished nor failed, and it must stop within 10 s.
        assertTrue(run.cancelled);
        assertFalse(run.finished);
        assertNull(run.error);
        assertTrue(System.currentTimeMillis() - start < 10_000);
    }

    @Test
    public void videoSpeedStretchesPictureAndSound() {
        File clip = TestHost.video(root, "clip.mp4", 4);
        File out = new File(root, "slow.mp4");
        FFmpegRun run = new FFmpegRun();
        // the speed screen's slowest step: half speed for sound (50) and picture (200)
        VideoSpeedUtils.speed(clip.getPath(), out.getPath(), 4000, 50, 200, 1, run);
        TestHost.await(run::ended);
        assertTrue(run.finished);
        // Half speed doubles 4 s to 8 s, with a tolerance of 0.3 s. The sound comes out as AAC.
        assertEquals(8.0, TestHost.duration(out), 0.3);
        assertEquals("aac", TestHost.audioStream(out, "codec_name"));
    }
}
