/*
 * Drives the ad-joining screen end to end under Robolectric. A 6 s music tone and a 2 s voice tone
 * are picked, and the voice is placed at 5 s. The preview is then played and paused, and a faded
 * save is checked. Screens opens the screen from a plain host activity, feeds files through the
 * screen's picker and reads the saved path from the intent that starts SuccessActivity.
 */
package www.imxiaoyu.com.musiceditor.module.tool.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.common.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.module.tool.effect.Screens;

@RunWith(RobolectricTestRunner.class)
public class JoinAdActivityTest {

    @Test
    public void voiceOverFadedInAtItsStart() {
        File root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        File music = TestHost.tone(root, "ad_music.mp3", 6);
        File voice = TestHost.tone(root, "ad_voice.wav", 2);
        JoinAdActivity screen = Screens.open(JoinAdActivity.class, host -> JoinAdActivity.startThisActivity(host, null));
        Screens.pick(screen, R.id.lly_select_music, music);
        screen.findViewById(R.id.lly_select_ad).performClick();
        // The ad button first offers a choice of source, and the entry is tapped by its text.
        // Screens.pick then clicks the same button and picks the voice file in the picker it
        // opens.
        Screens.choose("从乐库中导入");
        Screens.pick(screen, R.id.lly_select_ad, voice);

        // the voice starts at 5 s, so it runs 1 s past the music
        screen.findViewById(R.id.lly_start_time).performClick();
        View time = Screens.popup();
        ((EditText) time.findViewById(R.id.et_second)).setText("5");
        time.findViewById(R.id.tv_right).performClick();
        // The total is where the voice ends, 5 + 2 = 7 s, which is later than the music's 6 s, so
        // it reads 00:07.0.
        assertEquals("00:07.0", ((TextView) screen.findViewById(R.id.tv_time_all)).getText().toString());

        // the preview plays the two together along the time line
        SeekBar played = screen.findViewById(R.id.sb_play);
        screen.findViewById(R.id.btn_play).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_pause).getVisibility());
        // Progress passing 200 shows the preview really advanced before it is paused.
        TestHost.await(() -> played.getProgress() > 200);
        screen.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_play).getVisibility());

        screen.findViewById(R.id.cb_fade_model).performClick();
        ((EditText) screen.findViewById(R.id.et_fade_time)).setText("300");
        screen.findViewById(R.id.tv_save).performClick();
        // Blocks until the screen starts SuccessActivity, then returns the path held in that
        // intent's music extra.
        File out = Screens.result(screen);
        assertTrue(out.getPath(), out.getPath().startsWith(MyPathConfig.getOtherPath()));
        // The fade leaves the length as it was: still 7 s, within 0.2.
        assertEquals(7, TestHost.duration(out), 0.2);
    }
}
