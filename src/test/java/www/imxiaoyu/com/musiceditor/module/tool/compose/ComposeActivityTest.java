/*
 * Exercises the joining tool opened from the tools tab. Two tones are joined in each mode, then a
 * silent gap and a repeat of the first file are added and the joins are run again. The second test
 * runs the batch format step on two same-named files before joining. One screen is reused
 * throughout, so each save joins whatever list the earlier steps left. Lengths are the main check,
 * read from each saved COMPOSE result.
 */
package www.imxiaoyu.com.musiceditor.module.tool.compose;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.ComposeCache;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;

@RunWith(RobolectricTestRunner.class)
public class ComposeActivityTest {

    @Test
    public void joinsFilesWithABlankGapInEachMode() {
        File root = TestHost.setUp();
        File first = TestHost.tone(root, "first.mp3", 3);
        File second = TestHost.tone(root, "second.mp3", 4);
        Activity compose = ToolScreens.fromToolTab("合成");
        ToolScreens.pick(compose, R.id.lly_select_music, first, second);

        // files of one format joined as they are
        compose.findViewById(R.id.rly_fast).performClick();
        compose.findViewById(R.id.tv_save).performClick();
        // 3 s + 4 s joined with no gap gives 7 s, within 0.15.
        assertEquals(7.0, TestHost.duration(ToolScreens.result(compose, MusicListTypeEnum.COMPOSE)), 0.15);

        // two seconds of silence, then the first file again after it
        compose.findViewById(R.id.tv_space).performClick();
        // The gap popup is found by a label it holds. Two taps on its seconds-plus button set a 2
        // s gap before confirming.
        View popup = ToolScreens.window("秒+");
        popup.findViewById(R.id.iv_start_second_plus).performClick();
        popup.findViewById(R.id.iv_start_second_plus).performClick();
        popup.findViewById(R.id.btn_right).performClick();
        RecyclerView list = compose.findViewById(R.id.compose_rlv);
        // Waits for the gap row, making three rows (first, second, blank), before the first file
        // is added as a fourth.
        TestHost.await(() -> list.getAdapter().getItemCount() == 3);
        ToolScreens.pick(compose, R.id.lly_select_music, first);

        compose.findViewById(R.id.rly_normal).performClick();
        compose.findViewById(R.id.tv_save).performClick();
        // 3 + 4 + 2 + 3 = 12 s. Both the normal and the smooth mode must keep that sum.
        assertEquals(12.0, TestHost.duration(ToolScreens.result(compose, MusicListTypeEnum.COMPOSE)), 0.15);

        compose.findViewById(R.id.rly_smooth).performClick();
        compose.findViewById(R.id.tv_save).performClick();
        assertEquals(12.0, TestHost.duration(ToolScreens.result(compose, MusicListTypeEnum.COMPOSE)), 0.15);

        // a 1 s crossfade at each of the three joins (no longer than half the shortest part)
        compose.findViewById(R.id.rly_fade_in).performClick();
        ((EditText) compose.findViewById(R.id.et_fade_time)).setText("1");
        compose.findViewById(R.id.tv_save).performClick();
        File faded = ToolScreens.result(compose, MusicListTypeEnum.COMPOSE);
        assertEquals("mp3", TestHost.audioStream(faded, "codec_name"));
        // Each of the three joins overlaps by 1 s, so 12 − 3 = 9 s. One second is half the 2 s
        // gap, the shortest part.
        assertEquals(9.0, TestHost.duration(faded), 0.15);
    }

    /** Two files named alike in two folders, formatted in one batch and then joined: both are in the output. */
    @Test
    public void batchFormatsFilesOfOneNameFromTwoFolders() {
        File root = TestHost.setUp();
        // The two files share the base name but sit in different folders with different formats.
        // This is the case the batch step has to keep apart.
        File one = TestHost.tone(new File(root, "a"), "song.mp3", 1);
        File three = TestHost.tone(new File(root, "b"), "song.wav", 3);
        Activity compose = ToolScreens.fromToolTab("合成");
        ToolScreens.pick(compose, R.id.lly_select_music, one, three);

        // both converted to mp3 in the convert folder, in place of the picked files
        compose.findViewById(R.id.tv_batch_trans).performClick();
        // Polls the cached compose list until every entry's path sits directly in the convert
        // folder, meaning both picked files were replaced by converted ones.
        TestHost.await(() -> ComposeCache.getCompose(compose).stream()
                .allMatch(music -> new File(music.getPath()).getParent().equals(MyPathConfig.getConvertPath())));
        compose.findViewById(R.id.rly_fast).performClick();
        compose.findViewById(R.id.tv_save).performClick();
        // 1 s + 3 s = 4 s shows that neither same-named output overwrote the other.
        assertEquals(4.0, TestHost.duration(ToolScreens.result(compose, MusicListTypeEnum.COMPOSE)), 0.15);
    }
}
