/*
 * Checks two AdUtils paths under Robolectric, using a plain Activity whose content is an empty
 * RelativeLayout. Showing the splash for a non-member must call its next-screen callback exactly
 * once. A rewarded video with no ad shown must report a single false result.
 */
package www.imxiaoyu.com.musiceditor.core.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.syvivel.common.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    private Activity activity;
    private RelativeLayout container;
    /**
     * Counts the callback's runs; a second run would make it 2 and fail the assertion.
     */
    private int skips;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemUtils.context = activity.getApplicationContext();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
    }

    @Test
    public void splashGoesOnToTheNextScreenOnce() {
        // Member state false selects the non-member path before the splash is asked for.
        AdUtils.setMemberState(false);
        AdUtils.showSplashAd(activity, container, () -> skips++);
        // Running the looper's queued work counts callbacks that are posted as well as those
        // called directly.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, skips);
    }

    @Test
    public void rewardedVideoWithNoAdEndsWithoutReward() {
        List<Boolean> results = new ArrayList<>();
        AdUtils.showSeparateVideo(activity, results::add);
        shadowOf(Looper.getMainLooper()).idle();

        // Equality with List.of(false) needs exactly one callback, and it must carry false.
        assertEquals(List.of(false), results);
    }
}
