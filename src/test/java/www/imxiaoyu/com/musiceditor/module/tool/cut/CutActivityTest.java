/*
 * Tests the cutting tool on a 10 s tone. The 2–8 s range is cut in the normal, fast and accurate
 * modes, and then the same range is removed from the middle. A second test checks that a cut whose
 * start reaches the end is refused. The mode is switched on the same screen before each save, so
 * the range and fades set first carry into every later save.
 */
package www.imxiaoyu.com.musiceditor.module.tool.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;

@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {

    @Test
    public void cutsInEachModeAndRemovesTheMiddle() {
        File song = TestHost.tone(TestHost.setUp(), "song.mp3", 10);
        Activity cut = ToolScreens.fromToolTab("剪切");
        ToolScreens.pick(cut, R.id.lly_select_music, song);
        // Runs the main looper for a second so the screen takes in the picked file before the time
        // buttons are pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // from 2 s to 8 s, a second's fade at each end
        ToolScreens.press(cut, R.id.iv_start_second_plus, 2);
        // Start two seconds up from 0 and stop two seconds down from 10 give 2–8 s, a 6 s cut.
        ToolScreens.press(cut, R.id.iv_stop_second_reduce, 2);
        ((CheckBox) cut.findViewById(R.id.cb_fade_in)).setChecked(true);
        ((EditText) cut.findViewById(R.id.et_fade_in)).setText("1000");
        ((CheckBox) cut.findViewById(R.id.cb_fade_out)).setChecked(true);
        ((EditText) cut.findViewById(R.id.et_fade_out)).setText("1000");
        cut.findViewById(R.id.tv_save).performClick();
        File normal = ToolScreens.result(cut, MusicListTypeEnum.CUT);
        assertEquals("mp3", TestHost.audioStream(normal, "codec_name"));
        assertEquals(6.0, TestHost.duration(normal), 0.1);

        // fast: the stream copied
        cut.findViewById(R.id.cb_fast).performClick();
        cut.findViewById(R.id.tv_save).performClick();
        File fast = ToolScreens.result(cut, MusicListTypeEnum.CUT);
        assertEquals("mp3", TestHost.audioStream(fast, "codec_name"));
        // Fast mode keeps the mp3 codec, and its length is allowed a wider 0.15 s.
        assertEquals(6.0, TestHost.duration(fast), 0.15);

        // accurate: to WAV
        cut.findViewById(R.id.cb_accurate).performClick();
        cut.findViewById(R.id.tv_save).performClick();
        File accurate = ToolScreens.result(cut, MusicListTypeEnum.CUT);
        assertEquals("pcm_s16le", TestHost.audioStream(accurate, "codec_name"));
        // Accurate mode writes 16-bit PCM WAV and must hit 6 s within 0.05.
        assertEquals(6.0, TestHost.duration(accurate), 0.05);

        // the middle removed: 2 s of head and 2 s of tail kept
        cut.findViewById(R.id.tv_delete_central).performClick();
        // Answers the prompt that the delete button opens by tapping one of its entries by text.
        TestHost.tap("直接保存");
        File ends = ToolScreens.result(cut, MusicListTypeEnum.CUT);
        assertEquals("mp3", TestHost.audioStream(ends, "codec_name"));
        // Removing 2–8 s keeps 0–2 and 8–10, so 2 + 2 = 4 s.
        assertEquals(4.0, TestHost.duration(ends), 0.15);
    }

    @Test
    public void refusesACutThatEndsWhereItStarts() {
        File song = TestHost.tone(TestHost.setUp(), "song.mp3", 5);
        Activity cut = ToolScreens.fromToolTab("剪切");
        ToolScreens.pick(cut, R.id.lly_select_music, song);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the start moved a minute on stops at the end
        cut.findViewById(R.id.iv_start_minute_plus).performClick();
        cut.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("剪切失败，开始时间大于结束时间", ShadowToast.getTextOfLatestToast());
        // No activity was started, so no result screen was opened.
        assertNull(shadowOf(cut).getNextStartedActivity());
    }
}
