/*
 * Checks the batch format converter from the tools tab. Two tones are queued, converted to a
 * chosen format, sample rate, bit rate and channel count, and each output is probed. A second run
 * to AMR shows that format's fixed 8 kHz rate. choose opens an option's list and taps a value, and
 * done closes the completion notice each run shows.
 */
package www.imxiaoyu.com.musiceditor.module.tool.convert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;

@RunWith(RobolectricTestRunner.class)
public class MusicManyConvertActivityTest {

    @Test
    public void convertsAQueueToTheChosenFormatRateBitRateAndChannels() {
        File root = TestHost.setUp();
        File wav = TestHost.tone(root, "first.wav", 2);
        File m4a = TestHost.tone(root, "second.m4a", 3);
        Activity convert = ToolScreens.fromToolTab("格式转换");
        ToolScreens.pick(convert, R.id.lly_select_music, wav, m4a);

        choose(convert, R.id.lly_select_format, "mp3");
        choose(convert, R.id.lly_select_rate, "32000");
        choose(convert, R.id.lly_select_bit, "96");
        choose(convert, R.id.lly_select_track, "单声道");
        convert.findViewById(R.id.tv_save).performClick();
        done();

        // Each output keeps its input's base name with the new extension, in the convert folder.
        File first = new File(MyPathConfig.getConvertPath(), "first.mp3");
        File second = new File(MyPathConfig.getConvertPath(), "second.mp3");
        for (File out : new File[]{first, second}) {
            assertEquals("mp3", TestHost.audioStream(out, "codec_name"));
            assertEquals("32000", TestHost.audioStream(out, "sample_rate"));
            assertEquals("1", TestHost.audioStream(out, "channels"));
            // The 96 picked is in kbit/s, while the probe reports bits per second, hence 96000.
            assertEquals("96000", TestHost.audioStream(out, "bit_rate"));
        }
        assertEquals(2.0, TestHost.duration(first), 0.1);
        assertEquals(3.0, TestHost.duration(second), 0.1);
        ToolScreens.listed(first, MusicListTypeEnum.CONVERT);

        // AMR-NB: 8 kHz mono whatever was chosen
        ToolScreens.pick(convert, R.id.lly_select_music, wav);
        choose(convert, R.id.lly_select_format, "amr");
        convert.findViewById(R.id.tv_save).performClick();
        done();
        File amr = new File(MyPathConfig.getConvertPath(), "first.amr");
        assertEquals("amr_nb", TestHost.audioStream(amr, "codec_name"));
        assertEquals("8000", TestHost.audioStream(amr, "sample_rate"));
        assertEquals(2.0, TestHost.duration(amr), 0.1);
    }

    /** Opens the option's list and taps the value. */
    private static void choose(Activity screen, int option, String value) {
        screen.findViewById(option).performClick();
        // Runs the main looper for half a second so the option list's popup is laid out before
        // TestHost.tap looks for the value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestHost.tap(value);
    }

    /** The popup that tells the queue is done, closed. */
    private static void done() {
        ToolScreens.closeNotice("转换完成，可在乐库中查看");
    }
}
