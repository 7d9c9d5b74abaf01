/*
 * Checks the reverse-audio tool. It builds a WAV of one second of silence followed by two seconds
 * of a 440 Hz tone and runs it through the screen. It then verifies that the output stays a 16-bit
 * PCM file of the same 3 s and that its last part is silent.
 */
package www.imxiaoyu.com.musiceditor.module.tool.upend;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;

@RunWith(RobolectricTestRunner.class)
public class UpendActivityTest {

    @Test
    public void reversesTheFile() {
        File root = TestHost.setUp();
        // a second of silence, then two of tone: reversed, the tone comes first
        File song = new File(root, "song.wav");
        // The tone is converted to stereo so both concat inputs share the silence's channel layout
        // and 44.1 kHz rate.
        TestHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo:d=1", "-f", "lavfi",
                "-i", "sine=frequency=440:sample_rate=44100:duration=2", "-filter_complex",
                "[1]aformat=channel_layouts=stereo[t];[0][t]concat=n=2:v=0:a=1", song.getPath());
        Activity upend = ToolScreens.fromToolTab("音频倒放");
        ToolScreens.pick(upend, R.id.lly_select_music, song);
        upend.findViewById(R.id.tv_save).performClick();

        File reversed = ToolScreens.result(upend, MusicListTypeEnum.OTHER);
        // The output is kept as 16-bit little-endian PCM rather than re-encoded.
        assertEquals("pcm_s16le", TestHost.audioStream(reversed, "codec_name"));
        // Reversing keeps the 1 + 2 = 3 s length, within 50 ms.
        assertEquals(3.0, TestHost.duration(reversed), 0.05);
        File end = new File(root, "end.wav");
        // -sseof -0.9 keeps only the last 0.9 s, which after reversal falls inside the second of
        // silence that was first in the input.
        TestHost.run("ffmpeg", "-v", "error", "-sseof", "-0.9", "-i", reversed.getPath(), end.getPath());
        assertEquals(true, ToolScreens.meanVolume(end) < -90);
    }
}
