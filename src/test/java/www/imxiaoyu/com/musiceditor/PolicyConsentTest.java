package www.imxiaoyu.com.musiceditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import www.imxiaoyu.com.musiceditor.core.cache.settings.ApplicationCache;

@RunWith(RobolectricTestRunner.class)
public class PolicyConsentTest {

    @Test
    public void consentIsAskedOnAFreshInstallAndRememberedOnceGiven() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ApplicationCache.isAgreePolicy(context));
        ApplicationCache.setAgreePolicy(context);
        assertTrue(ApplicationCache.isAgreePolicy(context));
    }
}
