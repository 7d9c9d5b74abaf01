/*
 * Robolectric tests of the two-track mix tool. The first drives the screen from its tool tab: it
 * picks a 4 s song and a 2 s voice, sets the voice's start time and volume through popups, turns
 * on fades, and checks the saved mp3's codec and length. The second calls MixPlayUtils directly to
 * check that a play after a pause starts from the position it is given. Both tests start with
 * TestHost.setUp and idle the main looper so that work posted to the UI thread runs before the
 * next step.
 */
package www.imxiaoyu.com.musiceditor.module.tool.mix2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;
import www.imxiaoyu.com.musiceditor.module.tool.mix2.ui.AudioMixView;
import www.imxiaoyu.com.musiceditor.module.tool.mix2.utils.MixPlayUtils;

@RunWith(RobolectricTestRunner.class)
public class Mix2ActivityTest {

    @Test
    public void mixesTracksWithOffsetVolumeAndFades() {
        File root = TestHost.setUp();
        File song = TestHost.tone(root, "song.mp3", 4);
        File voice = TestHost.tone(root, "voice.wav", 2);
        Activity mix = ToolScreens.fromToolTab("混音");
        ToolScreens.pick(mix, R.id.lly_select_music, song, voice);
        RecyclerView list = mix.findViewById(R.id.recyclerView);
        // The lambda given to await hands back the row it found through this one-element array,
        // because a captured local must be effectively final.
        View[] row = {null};
        // The second row may not be laid out yet, so each attempt scrolls to it and idles 100 ms
        // of main-looper time before asking the layout manager, until the row is non-null.
        TestHost.await(() -> {
            list.scrollToPosition(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            row[0] = list.getLayoutManager().findViewByPosition(1);
            return row[0] != null;
        });
        View second = row[0];

        // the voice starts 3 s in, at half volume
        second.findViewById(R.id.tv_start_time).performClick();
        View time = ToolScreens.window("开始时间");
        // Three presses of the seconds plus button give the voice its 3 s start.
        for (int i = 0; i < 3; i++) {
            time.findViewById(R.id.iv_second_plus).performClick();
        }
        time.findViewById(R.id.tv_right).performClick();
        // Idling one second lets the popup's dismissal and the row update posted on the main
        // looper run before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        second.findViewById(R.id.tv_music_db).performClick();
        View volume = ToolScreens.window("请输入百分比");
        ((EditText) volume.findViewById(R.id.et_content)).setText("50");
        volume.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // half a second's fade in and out on each track
        mix.findViewById(R.id.cb_fade_model).performClick();
        ((EditText) mix.findViewById(R.id.et_fade_time)).setText("500");
        assertEquals(true, ((CheckBox) mix.findViewById(R.id.cb_fade_model)).isChecked());
        mix.findViewById(R.id.tv_save).performClick();

        File out = ToolScreens.result(mix, MusicListTypeEnum.OTHER);
        assertEquals("mp3", TestHost.audioStream(out, "codec_name"));
        // The mix lasts until the latest track ends: the voice's 3 s offset plus its 2 s length
        // gives 5 s, which is past the song's 4 s end; 0.15 s is the tolerance.
        assertEquals(5.0, TestHost.duration(out), 0.15);
    }

    @Test
    public void playAfterPauseGoesOnFromWhereItIsAsked() throws Exception {
        File root = TestHost.setUp();
        AudioMixView.AudioMixEntity track = new AudioMixView.AudioMixEntity();
        track.pathUrl = TestHost.tone(root, "song.mp3", 4).getPath();
        track.musicTime = 4000;
        List<Integer> progress = new ArrayList<>();
        // The listener collects every progress value the player reports.
        MixPlayUtils.setOnProgressListener(progress::add);
        MixPlayUtils.init(Arrays.asList(track));
        MixPlayUtils.play(0);
        // Waiting for progress above zero makes sure pause stops a player that is really running.
        TestHost.await(() -> MixPlayUtils.getProgress() > 0);
        MixPlayUtils.pause();
        // what the first run still posted
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        // play again from the bar, as after a pause, without a new init
        progress.clear();
        // play(2000) is called with no init in between, so the first reported position must be at
        // least 2000 ms; a resume from the paused spot just past 0 would fail the last assertion.
        MixPlayUtils.play(2000);
        TestHost.await(() -> !progress.isEmpty());
        MixPlayUtils.stop();
        MixPlayUtils.release();
        // The list's text is the failure message, so every reported position shows when the
        // assertion fails.
        assertTrue(progress.toString(), progress.get(0) >= 2000);
    }
}
