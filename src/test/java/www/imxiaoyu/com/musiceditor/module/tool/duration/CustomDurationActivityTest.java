/*
 * Checks the fixed-length tool. A 4 s tone is looped and a 15 s tone is trimmed, both to 11 s. The
 * length is set once on the screen and reused for the second file.
 */
package www.imxiaoyu.com.musiceditor.module.tool.duration;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;

@RunWith(RobolectricTestRunner.class)
public class CustomDurationActivityTest {

    @Test
    public void loopsAShortFileAndTrimsALongOneToTheLength() {
        File root = TestHost.setUp();
        File shortSong = TestHost.tone(root, "short.mp3", 4);
        File longSong = TestHost.tone(root, "long.mp3", 15);
        Activity duration = ToolScreens.fromToolTab("定制时长");
        ToolScreens.pick(duration, R.id.lly_select_music, shortSong);

        // 11 s (from the minute it starts at), with half a second's fades
        duration.findViewById(R.id.iv_start_minute_reduce).performClick();
        for (int i = 0; i < 11; i++) {
            duration.findViewById(R.id.iv_start_second_plus).performClick();
        }
        ((EditText) duration.findViewById(R.id.et_fade_time)).setText("500");
        duration.findViewById(R.id.tv_save).performClick();
        File looped = ToolScreens.result(duration, MusicListTypeEnum.OTHER);
        assertEquals("pcm_s16le", TestHost.audioStream(looped, "codec_name"));
        // Reaching 11 s from a 4 s tone means it plays 2.75 times. The output is 16-bit PCM WAV.
        assertEquals(11.0, TestHost.duration(looped), 0.1);

        ToolScreens.pick(duration, R.id.lly_select_music, longSong);
        // The 11 s length and the 500 fade stay set, so only the file changes, and the 15 s tone
        // is cut down to 11 s.
        duration.findViewById(R.id.tv_save).performClick();
        File trimmed = ToolScreens.result(duration, MusicListTypeEnum.OTHER);
        assertEquals(11.0, TestHost.duration(trimmed), 0.1);
    }
}
