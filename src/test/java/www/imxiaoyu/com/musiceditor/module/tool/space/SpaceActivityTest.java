/*
 * Drives the blank-audio tool screen through its plus buttons and save button, then reads the
 * written file back to check that it is an mp3 of the chosen length and near silent.
 */
package www.imxiaoyu.com.musiceditor.module.tool.space;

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
public class SpaceActivityTest {

    @Test
    public void makesBlankAudioOfTheChosenLength() {
        TestHost.setUp();
        Activity space = ToolScreens.fromToolTab("空白音乐");
        // 3.5 s
        for (int i = 0; i < 3; i++) {
            space.findViewById(R.id.iv_start_second_plus).performClick();
        }
        for (int i = 0; i < 10; i++) {
            space.findViewById(R.id.iv_start_millisecond_plus).performClick();
        }
        space.findViewById(R.id.tv_save).performClick();

        // The file is looked up in the "other" list, so the tool is expected to save there.
        File blank = ToolScreens.result(space, MusicListTypeEnum.OTHER);
        assertEquals("mp3", TestHost.audioStream(blank, "codec_name"));
        assertEquals(3.5, TestHost.duration(blank), 0.1);
        // A mean volume below -90 dB is taken as silence.
        assertEquals(true, ToolScreens.meanVolume(blank) < -90);
    }
}
