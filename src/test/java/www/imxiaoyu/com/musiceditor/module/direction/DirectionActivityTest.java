/*
 * Opens the home screen and lets its main looper run for a second, then taps through to the FAQ
 * row. The page this launches must load the configured FAQ address in its WebView and carry the
 * title string as an intent extra.
 */
package www.imxiaoyu.com.musiceditor.module.direction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;

@RunWith(RobolectricTestRunner.class)
public class DirectionActivityTest {

    @Test
    public void theFaqRowLoadsItsPage() {
        TestHost.setUp();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.lly_my).performClick();
        // The FAQ row is reached only after the first click switches to the my tab.
        home.findViewById(R.id.lly_changjian).performClick();

        DirectionActivity page = TestHost.next(home, DirectionActivity.class);
        WebView web = page.findViewById(R.id.wv_direction);
        assertEquals(ApiConfig.CJWT.getUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getString(R.string.toast_034), page.getIntent().getStringExtra(DirectionActivity.DATA_TITLE));
    }
}
