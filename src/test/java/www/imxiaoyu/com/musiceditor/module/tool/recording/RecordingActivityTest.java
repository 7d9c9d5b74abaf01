/*
 * Robolectric tests of the recording screen. setUp replaces the microphone through
 * ShadowAudioRecord with a generated tone whose reads block in real time, so a recording's length
 * follows wall-clock time; tearDown removes that source. One test records for 2 s, pauses for 3 s
 * and records 1 s more, then checks that the WAV covers only the recorded stretches, within bounds
 * taken from the click timestamps. The other refuses the permission, follows the prompt to the app
 * settings, and checks that stop without a start saves nothing.
 */
package www.imxiaoyu.com.musiceditor.module.tool.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    @Before
    public void setUp() {
        TestHost.setUp();
        // the microphone: a 440 Hz tone (48 kHz, stereo, 16 bit), each AudioRecord's reads paced
        // by the clock as a real one's are
        Map<AudioRecord, long[]> clocks = new IdentityHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                long[] clock;
                // Access to the map is synchronized because recorders may read from different
                // threads.
                synchronized (clocks) {
                    clock = clocks.computeIfAbsent(record, r -> new long[]{System.nanoTime(), 0});
                }
                // A frame is two channels of 2 bytes each, so size/4 frames fit in the request.
                int count = size / 4;
                // This is the moment the frames after this read are due, measured from the clock's
                // start. For example, with 0 frames delivered and 4800 requested, the read returns
                // 100 ms after the clock started.
                long wait = clock[0] + (clock[1] + count) * 1_000_000_000L / 48000 - System.nanoTime();
                if (wait > 0) {
                    try {
                        // The wait is split into milliseconds and leftover nanoseconds, as
                        // Thread.sleep(long, int) takes them.
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    } catch (InterruptedException e) {
                        // An interrupted read delivers no bytes and does not advance the frame
                        // count.
                        return 0;
                    }
                }
                for (int i = 0; i < count; i++, clock[1]++) {
                    // The amplitude is 8000, and the phase comes from the running frame count, so
                    // the tone stays continuous from one read to the next.
                    short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * clock[1] / 48000.0));
                    for (int c = 0; c < 4; c++) {
                        // The bytes are little-endian: each even index gets the low byte and each
                        // odd index the high byte, and both channels get the same sample.
                        data[offset + i * 4 + c] = (byte) (c % 2 == 0 ? sample : sample >> 8);
                    }
                }
                // Only whole frames are filled, so any remainder of size below 4 bytes is not
                // written.
                return count * 4;
            }
        });
    }

    @After
    public void tearDown() {
        // Clearing the source keeps other tests from reading this tone.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aRecordingLeavesOutItsPause() {
        // The permission is granted before the screen opens, so no request interrupts the clicks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordingActivity screen = (RecordingActivity) ToolScreens.fromToolTab("录音");
        File other = new File(MyPathConfig.getOtherPath());

        // each click's start and end: the recorder starts or stops between them
        long[] start = click(screen, R.id.rly_start);
        sleep(2000);
        long[] pause = click(screen, R.id.rly_pause);
        sleep(3000);
        long[] resume = click(screen, R.id.rly_start);
        sleep(1000);
        long[] stop = click(screen, R.id.rly_stop);
        // For the shortest bound, the recorder is taken to start as late as the start click's end
        // and pause as early as the pause click's start; the longest bound takes the reverse.
        // Clicks of 10 ms each would widen the range by 40 ms.
        double shortest = (pause[0] - start[1] + stop[0] - resume[1]) / 1000.0;
        double longest = (pause[1] - start[0] + stop[1] - resume[0]) / 1000.0;

        // The WAV may be written after stop returns, so the test waits until exactly one such file
        // exists.
        TestHost.await(() -> recordings(other).length == 1);
        File wav = recordings(other)[0];
        assertEquals("pcm_s16le", TestHost.audioStream(wav, "codec_name"));
        double length = TestHost.duration(wav);
        assertTrue(shortest + " <= " + length + " <= " + longest, length > shortest - 0.15 && length < longest + 0.15);
    }

    private static File[] recordings(File dir) {
        // listFiles gives null when the directory is missing or unreadable, and the helper turns
        // that into an empty array.
        File[] files = dir.listFiles((d, name) -> name.startsWith("录音") && name.endsWith(".wav"));
        return files == null ? new File[0] : files;
    }

    private static long[] click(RecordingActivity screen, int id) {
        long before = System.currentTimeMillis();
        screen.findViewById(id).performClick();
        long after = System.currentTimeMillis();
        // The looper is idled after the second timestamp, so posted work runs outside the measured
        // interval.
        shadowOf(Looper.getMainLooper()).idle();
        return new long[]{before, after};
    }

    private static void sleep(long ms) {
        long end = System.currentTimeMillis() + ms;
        TestHost.await(() -> System.currentTimeMillis() >= end);
    }

    @Test
    public void aRefusedMicrophoneLeadsToTheAppSettingsAndStopNeedsAStart() {
        RecordingActivity screen = (RecordingActivity) ToolScreens.fromToolTab("录音");
        // the first open asks for the microphone; the user refuses
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling one second lets the denial's popup appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View popup = TestHost.popup();
        assertEquals(screen.getString(R.string.toast_122), ((TextView) popup.findViewById(R.id.tv_content)).getText().toString());
        popup.findViewById(R.id.tv_right).performClick();
        // Confirming the popup starts the app-details settings for this package.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());

        // A stop with no recording started shows a toast and writes no file.
        click(screen, R.id.rly_stop);
        assertEquals("请先开始录音", ShadowToast.getTextOfLatestToast());
        assertEquals(0, recordings(new File(MyPathConfig.getOtherPath())).length);
    }
}
