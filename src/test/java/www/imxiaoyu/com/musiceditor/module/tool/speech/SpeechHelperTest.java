/*
 * Runs the speech helper on two sentences with a real output path, then checks the resulting WAV
 * with ffprobe and ffmpeg. The listener writes either a finish mark or an error message into a
 * shared two-slot array. The test waits until one slot is set, releases the helper, and only then
 * asserts the outcome, the format, the length and the loudness.
 */
package www.imxiaoyu.com.musiceditor.module.tool.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvivel.common.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.impl.OnSpeechListener;

@RunWith(RobolectricTestRunner.class)
public class SpeechHelperTest {

    /**
     * Each text is synthesized in turn, its PCM appended to one cache file, and the whole is
     * wrapped as a 16 kHz mono WAV: two short sentences give a few seconds of audible speech.
     */
    @Test
    public void textsAreSpokenOneAfterAnotherIntoOneWav() throws Exception {
        File root = TestHost.setUp();
        // SystemUtils.context is a static field, so code that reads it gets the Robolectric
        // application.
        SystemUtils.context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File wav = new File(root, "speech.wav");
        // Slot 0 gets the finish mark and slot 1 the error message; the array lets the anonymous
        // listener write results back from its callbacks.
        String[] result = new String[2];

        SpeechHelper helper = new SpeechHelper(activity);
        // Both texts go into one call with one output path, so their speech must end up in the
        // single file checked below.
        helper.saveSpeechSynthesizer(List.of("你好，世界。", "今天天气很好。"), wav.getPath(), 0, 5, 5, 5, new OnSpeechListener() {
            @Override
            public void beforeStart() {
            }

            @Override
            public void beforeStop() {
            }

            @Override
            public void onRunning(int index, int addNumber, int nowNumber, int maxNumber) {
            }

            @Override
            public void onError(String msg) {
                result[1] = msg;
            }

            @Override
            public void onFinish() {
                result[0] = "finished";
            }
        });
        // Either slot ends the wait; the null check on slot 1 below then tells a failure apart
        // from a success.
        TestHost.await(() -> result[0] != null || result[1] != null);
        helper.release();

        assertNull(result[1]);
        assertEquals("finished", result[0]);
        assertEquals("16000", TestHost.audioStream(wav, "sample_rate"));
        assertEquals("1", TestHost.audioStream(wav, "channels"));
        double seconds = TestHost.duration(wav);
        // The 2 to 12 s range is loose: it only rules out empty output or runaway length, not
        // exact speech timing.
        assertTrue("duration " + seconds, seconds > 2 && seconds < 12);
        // volumedetect prints max_volume to ffmpeg's log; the pattern captures the number, which
        // may be negative.
        Matcher peak = Pattern.compile("max_volume: (-?[0-9.]+) dB").matcher(
                TestHost.run("ffmpeg", "-v", "info", "-i", wav.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(peak.find());
        // A peak above -20 dB means the file carries clearly audible speech rather than
        // near-silence.
        assertTrue("peak " + peak.group(1), Double.parseDouble(peak.group(1)) > -20);
    }
}
