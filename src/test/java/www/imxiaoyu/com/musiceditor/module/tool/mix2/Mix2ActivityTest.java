package www.imxiaoyu.com.musiceditor.module.tool.mix2;

import static org.junit.Assert.assertEquals;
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

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;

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
        View[] row = {null};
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
        for (int i = 0; i < 3; i++) {
            time.findViewById(R.id.iv_second_plus).performClick();
        }
        time.findViewById(R.id.tv_right).performClick();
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
        assertEquals(5.0, TestHost.duration(out), 0.15);
    }
}
