package www.imxiaoyu.com.musiceditor.core.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;

@RunWith(RobolectricTestRunner.class)
public class FFmpegTest {

    @Test
    public void progressCountsSecondsAndClosingThePopupCancels() {
        File root = TestHost.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File song = TestHost.tone(root, "song.wav", 5);
        Run run = new Run();
        // callers of this runner give the length in seconds
        FFmpeg.runCmd(activity, new String[]{"ffmpeg", "-i", song.getPath(), "-y", new File(root, "song.mp3").getPath()}, 5, run);
        await(run::ended);
        assertTrue(run.finished);
        int[] last = run.progress.get(run.progress.size() - 1);
        assertEquals(5, last[1]);
        assertTrue(last[0] >= 4 && last[0] <= 5);

        Percent2PopupWindow popup = new Percent2PopupWindow(activity);
        popup.show();
        Run endless = new Run();
        FFmpeg.runCmd(activity, new String[]{"ffmpeg", "-re", "-f", "lavfi", "-i", "sine=duration=600",
                "-y", new File(root, "long.wav").getPath()}, 600, endless);
        await(() -> endless.progress.stream().anyMatch(p -> p[0] > 0));
        popup.dismiss();
        await(endless::ended);
        assertTrue(endless.cancelled);
        assertFalse(endless.finished);
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Records what a run reports. */
    private static class Run implements OnFFmpegRunListener {
        final List<int[]> progress = new ArrayList<>();
        boolean finished;
        boolean cancelled;
        String error;

        boolean ended() {
            return finished || cancelled || error != null;
        }

        @Override
        public void onError(String msg) {
            error = String.valueOf(msg);
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }

        @Override
        public void progress(int nowLength, int allLength) {
            progress.add(new int[]{nowLength, allLength});
        }
    }
}
