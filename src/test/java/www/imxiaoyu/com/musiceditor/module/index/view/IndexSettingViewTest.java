/*
 * Opens the home screen, switches to its settings tab and taps the share and rate rows, then
 * checks the two intents they start: a chooser around a plain-text send carrying the app's share
 * string, and a market link to the app's own package.
 */
package www.imxiaoyu.com.musiceditor.module.index.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;

@RunWith(RobolectricTestRunner.class)
public class IndexSettingViewTest {

    @Test
    public void theShareRowSendsTheAppLinkAndTheRateRowOpensTheStorePage() {
        TestHost.setUp();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Idles so the home screen's startup work settles before its tabs are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The settings tab has to be shown before its rows can be clicked.
        home.findViewById(R.id.lly_my).performClick();
        home.findViewById(R.id.lly_fenxiang).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must equal the string resource exactly, so editing that resource changes
        // what is shared.
        assertEquals(home.getString(R.string.toast_158), share.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.lly_haoping).performClick();
        // Each getNextStartedActivity call consumes one intent, so this is the intent from the
        // rate row alone.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Built from the running package name, so the link follows the application id the test
        // runs under.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }
}
