package www.imxiaoyu.com.musiceditor.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.syvivel.common.utils.SystemUtils;
import com.syvivel.xyad.core.XyAdUtils;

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
    private final List<Object> events = new ArrayList<>();
    private int skips;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemUtils.context = activity.getApplicationContext();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        XyAdUtils.setOnUMEventListener((id, map) -> events.add(map.get("type")));
    }

    @Test
    public void nonMemberSplashAsksBothProvidersThenGoesOn() {
        AdUtils.setMemberState(false);
        AdUtils.showSplashAd(activity, container, () -> skips++);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, skips);
        assertTrue(events.toString(), events.contains("开屏-穿山甲-失败"));
        assertTrue(events.toString(), events.contains("开屏-优量汇-失败"));
    }

    @Test
    public void memberSplashSkipsWithoutAskingForAnAd() {
        AdUtils.setMemberState(true);
        AdUtils.showSplashAd(activity, container, () -> skips++);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, skips);
        assertTrue(events.contains("开屏-会员"));
        assertFalse(events.toString(), events.contains("开屏"));
    }

    @Test
    public void rewardedVideoWithNoAdEndsWithoutReward() {
        List<Boolean> results = new ArrayList<>();
        AdUtils.showSeparateVideo(activity, results::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(false), results);
    }
}
