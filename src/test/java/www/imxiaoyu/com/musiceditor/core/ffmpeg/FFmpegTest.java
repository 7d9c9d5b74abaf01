/*
 * Runs real ffmpeg commands through FFmpeg.runCmd and records what the listener reports in an
 * FFmpegRun. The first command converts a 5 s tone and must finish with a last progress pair whose
 * total is the given length 5 and whose count is 4 or 5. The second command is still running when
 * the progress popup is dismissed, and the dismiss must cancel it rather than let it finish.
 */
package www.imxiaoyu.com.musiceditor.core.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.TestHost.FFmpegRun;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;

@RunWith(RobolectricTestRunner.class)
public class FFmpegTest {

    @Test
    public void progressCountsSecondsAndClosingThePopupCancels() {
        File root = TestHost.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File song = TestHost.tone(root, "song.wav", 5);
        FFmpegRun run = new FFmpegRun();
        // callers of this runner give the length in seconds
        FFmpeg.runCmd(activity, new String[]{"ffmpeg", "-i", song.getPath(), "-y", new File(root, "song.mp3").getPath()}, 5, run);
        TestHost.await(run::ended);
        assertTrue(run.finished);
        int[] last = run.progress.get(run.progress.size() - 1);
        assertEquals(5, last[1]);
        assertTrue(last[0] >= 4 && last[0] <= 5);

        Percent2PopupWindow popup = new Percent2PopupWindow(activity);
        popup.show();
        FFmpegRun endless = new FFmpegRun();
        // -re reads the generated 600 s input at its native rate, so the job lasts about ten
        // minutes and cannot end before the dismiss.
        FFmpeg.runCmd(activity, new String[]{"ffmpeg", "-re", "-f", "lavfi", "-i", "sine=duration=600",
                "-y", new File(root, "long.wav").getPath()}, 600, endless);
        TestHost.await(() -> endless.progress.stream().anyMatch(p -> p[0] > 0));
        popup.dismiss();
        TestHost.await(endless::ended);
        assertTrue(endless.cancelled);
        assertFalse(endless.finished);
    }
}
