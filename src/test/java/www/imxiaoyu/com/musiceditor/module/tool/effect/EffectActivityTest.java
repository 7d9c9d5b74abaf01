/*
 * Runs four effect screens, echo, chorus, radio and denoise, each on a short tone. Each screen is
 * opened through its start route and saved through the save helper. setUp makes a fresh test
 * folder and sets SystemUtils' static context before every test. save clicks save, waits for the
 * result screen and checks where the file landed. The checks are length, channel count and codec.
 */
package www.imxiaoyu.com.musiceditor.module.tool.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syvivel.common.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {

    /**
     * Folder for the current test's tones, reset in setUp before each test.
     */
    private File root;

    @Before
    public void setUp() {
        root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
    }

    private static File save(Activity screen) {
        screen.findViewById(R.id.tv_save).performClick();
        File out = Screens.result(screen);
        // Every effect's output must sit under the music editor path.
        assertTrue(out.getPath(), out.getPath().startsWith(MyPathConfig.getMusicEditorPath()));
        return out;
    }

    @Test
    public void echoAddsItsTail() {
        File in = TestHost.tone(root, "echo_in.mp3", 3);
        EchoActivity screen = Screens.open(EchoActivity.class, host -> EchoActivity.startThisActivity(host, null));
        Screens.pick(screen, R.id.lly_select_music, in);
        // the second mode: one echo 500 ms late
        screen.findViewById(R.id.rly_model_2).performClick();
        File out = save(screen);
        assertTrue(out.getName(), out.getName().endsWith(".mp3"));
        // A 3 s input must give about 3.5 s out, within 0.1.
        assertEquals(TestHost.duration(in) + 0.5, TestHost.duration(out), 0.1);
    }

    @Test
    public void chorus() {
        File in = TestHost.tone(root, "chorus_in.wav", 3);
        ChorusActivity screen = Screens.open(ChorusActivity.class, host -> ChorusActivity.startThisActivity(host, null));
        Screens.pick(screen, R.id.lly_select_music, in);
        screen.findViewById(R.id.cb_model_3).performClick();
        File out = save(screen);
        assertEquals(3, TestHost.duration(out), 0.1);
        // The chorus output is stereo and keeps the 3 s length.
        assertEquals("2", TestHost.audioStream(out, "channels"));
    }

    @Test
    public void radioInTheChosenFormat() {
        File in = TestHost.tone(root, "radio_in.mp3", 3);
        RadioActivity screen = Screens.open(RadioActivity.class, host -> RadioActivity.startThisActivity(host, null));
        Screens.pick(screen, R.id.lly_select_music, in);
        screen.findViewById(R.id.lly_select_format).performClick();
        // The format list is tapped by the value's text after a layout pass.
        Screens.choose("flac");
        File out = save(screen);
        assertEquals("flac", TestHost.audioStream(out, "codec_name"));
        assertEquals(3, TestHost.duration(out), 0.2);
    }

    @Test
    public void denoiseKeepsTheBandTyped() {
        File in = TestHost.tone(root, "denoise_in.mp3", 3);
        DenoiseActivity screen = Screens.open(DenoiseActivity.class, host -> DenoiseActivity.startThisActivity(host, null));
        Screens.pick(screen, R.id.lly_select_music, in);
        EditText start = screen.findViewById(R.id.et_start);
        EditText stop = screen.findViewById(R.id.et_stop);
        start.setText("3000");
        stop.setText("300");
        screen.findViewById(R.id.tv_save).performClick();
        // A start frequency of 3000 above a stop of 300 is refused with this toast.
        assertEquals("开始频率不能高于结束频率", ShadowToast.getTextOfLatestToast());

        // 3000–3400 is a valid band. The same fields are reused for the retry.
        stop.setText("3400");
        screen.findViewById(R.id.lly_select_format).performClick();
        Screens.choose("wav");
        File out = save(screen);
        // WAV output comes out as 16-bit PCM.
        assertEquals("pcm_s16le", TestHost.audioStream(out, "codec_name"));
        assertEquals(3, TestHost.duration(out), 0.1);
    }
}
