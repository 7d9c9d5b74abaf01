/*
 * Checks the batch volume tool on two tones. It first lowers them by six 1 dB steps in decibel
 * mode, then sets 50 % in percent mode. Each result's mean volume, measured by
 * ToolScreens.meanVolume, is compared with the untouched input. Outputs go to the other folder
 * under a prefixed copy of the input name, and a clash gets a numbered suffix.
 */
package www.imxiaoyu.com.musiceditor.module.tool.db;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;

@RunWith(RobolectricTestRunner.class)
public class DbActivityTest {

    private static final String DONE = "批量修改音量成功，您可以在乐库中的“其他”列表里面查看您修改完成的音乐。";

    @Test
    public void changesTheVolumeOfAListInDecibelsOrPercent() {
        File root = TestHost.setUp();
        File first = TestHost.tone(root, "first.mp3", 2);
        File second = TestHost.tone(root, "second.wav", 3);
        // The baseline level is read from the input before any change is made.
        double loud = ToolScreens.meanVolume(second);
        Activity db = ToolScreens.fromToolTab("修改音量");
        ToolScreens.pick(db, R.id.lly_select_music, first, second);

        // 6 dB down
        db.findViewById(R.id.tv_type_db).performClick();
        // Each tap of the step-down button takes off one decibel, so six taps give −6 dB.
        for (int i = 0; i < 6; i++) {
            db.findViewById(R.id.iv_stop_1).performClick();
        }
        db.findViewById(R.id.tv_save).performClick();
        ToolScreens.closeNotice(DONE);
        File firstOut = new File(MyPathConfig.getOtherPath(), "修改音量_first.mp3");
        File secondOut = new File(MyPathConfig.getOtherPath(), "修改音量_second.wav");
        assertEquals("mp3", TestHost.audioStream(firstOut, "codec_name"));
        assertEquals(2.0, TestHost.duration(firstOut), 0.1);
        assertEquals(3.0, TestHost.duration(secondOut), 0.05);
        // The measured level must land within 0.5 dB of the baseline minus 6.
        assertEquals(loud - 6, ToolScreens.meanVolume(secondOut), 0.5);
        ToolScreens.listed(secondOut, MusicListTypeEnum.OTHER);

        // half the amplitude: 6 dB down again
        ToolScreens.pick(db, R.id.lly_select_music, second);
        db.findViewById(R.id.tv_type_percent).performClick();
        ((EditText) db.findViewById(R.id.et_percent)).setText("50");
        db.findViewById(R.id.tv_save).performClick();
        // The first run's output already holds the plain name, so this one gets (1). Half the
        // amplitude is 20·log10(0.5) ≈ −6.02 dB.
        File half = new File(MyPathConfig.getOtherPath(), "修改音量_second(1).wav");
        ToolScreens.closeNotice(DONE);
        assertEquals(loud - 6, ToolScreens.meanVolume(half), 0.5);
    }
}
