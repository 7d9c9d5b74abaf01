/*
 * Robolectric tests of the speed/pitch and fade/volume tools, each opened from its tool tab with a
 * generated 4 s mp3. Each save is fetched with ToolScreens.result under the OTHER list type and
 * probed for codec and duration, and the fade test also compares ToolScreens.meanVolume with the
 * source. Each test saves twice from one screen, so the settings made for the first save are still
 * in place for the second.
 */
package www.imxiaoyu.com.musiceditor.module.tool.processing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;

@RunWith(RobolectricTestRunner.class)
public class AudioProcessingActivityTest {

    @Test
    public void changesSpeedAndPitchWithEitherEngine() {
        File song = TestHost.tone(TestHost.setUp(), "song.mp3", 4);
        Activity touch = ToolScreens.fromToolTab("变速变调");
        ToolScreens.pick(touch, R.id.lly_select_music, song);
        // the file is turned to WAV, then loaded, under one loading popup
        View loading = TestHost.popup();
        TextView total = touch.findViewById(R.id.tv_total_time);
        // The popup must be gone and the total time label must have text, which shows the
        // converted file is loaded, before any button is pressed.
        TestHost.await(() -> !loading.isShown() && total.length() > 0);

        // 125 % speed: 4 s become 3.2 s
        ToolScreens.press(touch, R.id.rly_speed_plus, 25);
        touch.findViewById(R.id.tv_save).performClick();
        File fmod = ToolScreens.result(touch, MusicListTypeEnum.OTHER);
        // The speed tool writes 16-bit PCM WAV, even though the input is mp3.
        assertEquals("pcm_s16le", TestHost.audioStream(fmod, "codec_name"));
        assertEquals(3.2, TestHost.duration(fmod), 0.1);

        // the new engine, with the pitch raised too
        touch.findViewById(R.id.cb_new).performClick();
        ToolScreens.press(touch, R.id.rly_tone_plus, 20);
        touch.findViewById(R.id.tv_save).performClick();
        File soundTouch = ToolScreens.result(touch, MusicListTypeEnum.OTHER);
        assertEquals("pcm_s16le", TestHost.audioStream(soundTouch, "codec_name"));
        assertEquals(3.2, TestHost.duration(soundTouch), 0.1);
    }

    @Test
    public void fadesThenChangesTheVolumeOnTheNextPage() {
        File song = TestHost.tone(TestHost.setUp(), "song.mp3", 4);
        Activity fade = ToolScreens.fromToolTab("淡入淡出");
        ToolScreens.pick(fade, R.id.lly_select_music, song);

        // a second's fade in, a second and a half's fade out
        fade.findViewById(R.id.iv_start_minute_plus).performClick();
        fade.findViewById(R.id.iv_stop_minute_plus).performClick();
        // With the stop button pressed above, these five presses give the 1.5 s fade out.
        ToolScreens.press(fade, R.id.iv_stop_msec_plus, 5);
        fade.findViewById(R.id.tv_save).performClick();
        File faded = ToolScreens.result(fade, MusicListTypeEnum.OTHER);
        assertEquals("mp3", TestHost.audioStream(faded, "codec_name"));
        // Fades change only the level, so the length stays at 4 s.
        assertEquals(4.0, TestHost.duration(faded), 0.1);
        // quieter than the tone by the fades' share
        double before = ToolScreens.meanVolume(song);
        double after = ToolScreens.meanVolume(faded);
        // The mean volume must drop by more than 1 dB.
        assertEquals(true, after < before - 1);

        // the volume page, 10 dB down
        fade.findViewById(R.id.rly_page_right).performClick();
        fade.findViewById(R.id.iv_stop_10).performClick();
        fade.findViewById(R.id.tv_save).performClick();
        File quieter = ToolScreens.result(fade, MusicListTypeEnum.OTHER);
        assertEquals(4.0, TestHost.duration(quieter), 0.1);
        assertEquals(before - 10, ToolScreens.meanVolume(quieter), 0.5);
    }
}
