/*
 * Tests the equalizer screen. It saves with the built-in plan, then creates a plan, pulls the band
 * around the 440 Hz tone down to 0 and saves again. A second test checks the cap on plans for
 * non-members. meanVolume asks ffmpeg for the average level, and type fills the editor popup that
 * both plan naming and band values use. Plans are kept in EqualizerCache, which the tests read to
 * count them and find the selected one.
 */
package www.imxiaoyu.com.musiceditor.module.tool.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.module.tool.effect.Screens;
import www.imxiaoyu.com.musiceditor.module.tool.equalizer.cache.EqualizerCache;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    private File root;

    @Before
    public void setUp() {
        root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
    }

    private static double meanVolume(File file) {
        // Runs ffmpeg with a null output only to get volumedetect's report, then parses the
        // mean_volume figure. The assertion fails if that line is missing.
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(
                TestHost.run("ffmpeg", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    /** Types the text into the editor popup opened last and confirms. */
    private static void type(String text) {
        View popup = Screens.popup();
        ((EditText) popup.findViewById(R.id.et_content)).setText(text);
        popup.findViewById(R.id.btn_right).performClick();
    }

    @Test
    public void builtInAndUserPlan() {
        File in = TestHost.tone(root, "eq_in.mp3", 3);
        EqualizerActivity screen = Screens.open(EqualizerActivity.class, EqualizerActivity::startThisActivity);
        Screens.pick(screen, R.id.lly_select_music, in);

        // the built-in plan leaves every band as it is
        screen.findViewById(R.id.tv_save).performClick();
        File plain = Screens.result(screen);
        assertTrue(plain.getPath(), plain.getPath().startsWith(MyPathConfig.getOtherPath()));
        assertEquals(3, TestHost.duration(plain), 0.2);
        // A flat plan has to leave the level within 1.5 dB of the input.
        assertEquals(meanVolume(in), meanVolume(plain), 1.5);

        // a plan of one's own, with the band of the 440 Hz tone down to 0
        screen.findViewById(R.id.tv_add_plan).performClick();
        type("人声");
        Screens.layout();
        // Each child of lly_settings is one band row, and the row titled 250~500 covers 440 Hz.
        // The loop keeps the last match. If no row matches, band stays null and the click below
        // throws.
        LinearLayout bands = screen.findViewById(R.id.lly_settings);
        View band = null;
        for (int i = 0; i < bands.getChildCount(); i++) {
            if ("250~500".contentEquals(((TextView) bands.getChildAt(i).findViewById(R.id.tv_title)).getText())) {
                band = bands.getChildAt(i);
            }
        }
        band.findViewById(R.id.tv_value).performClick();
        type("0");
        screen.findViewById(R.id.tv_save).performClick();
        File cut = Screens.result(screen);
        assertEquals(3, TestHost.duration(cut), 0.2);
        // With that band at 0, the level must fall more than 20 dB below the input.
        assertTrue(meanVolume(cut) + " dB", meanVolume(cut) < meanVolume(in) - 20);
        // Two plans exist, the built-in one and the new one, and the new one is now selected.
        assertEquals(2, EqualizerCache.getEqualizerPlanList().size());
        assertEquals("人声", EqualizerCache.getSelectEqualizerPlan().getPlanName());
    }

    @Test
    public void aSixthPlanIsForMembers() {
        // Adds four plans, numbered 2 to 5, to the one already present, which brings the count to
        // five.
        for (int i = 2; i <= 5; i++) {
            EqualizerCache.addEqualizerPlanListById("方案" + i, EqualizerEntity.getDefaultList());
        }
        EqualizerActivity screen = Screens.open(EqualizerActivity.class, EqualizerActivity::startThisActivity);
        screen.findViewById(R.id.tv_add_plan).performClick();
        TextView content = Screens.popup().findViewById(R.id.tv_content);
        // The add button shows the limit notice instead of an editor, and the plan count stays at
        // five.
        assertEquals("非会员最多仅支持新建5组方案，请开通会员之后再添加", content.getText().toString());
        assertEquals(5, EqualizerCache.getEqualizerPlanList().size());
    }
}
