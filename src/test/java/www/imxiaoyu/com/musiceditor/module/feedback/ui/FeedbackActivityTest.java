/*
 * Starts the shared test server once for the class, then fills the feedback screen's content and
 * contact fields and submits. The success toast and the activity finishing show that the request
 * returned. The server's stored feedback array is then searched for the entry with this contact.
 */
package www.imxiaoyu.com.musiceditor.module.feedback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;

/**
 * Feedback from its screen: the text and the contact typed in are stored by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    @Test
    public void feedbackIsStoredByTheServer() {
        TestHost.setUp();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.content_et)).setText("剪切后的文件没有声音");
        ((EditText) feedback.findViewById(R.id.cont_et)).setText("qq 10001");
        feedback.findViewById(R.id.putin_btn).performClick();

        TestHost.await(() -> "提交成功，感谢反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
        JsonObject stored = null;
        // Matching by contact picks this test's entry even if the array holds other feedback. If
        // none matches, stored stays null and the next line fails.
        for (JsonElement each : TestHost.serverState(null).getAsJsonArray("feedback")) {
            if ("qq 10001".equals(each.getAsJsonObject().get("contactInfo").getAsString())) {
                stored = each.getAsJsonObject();
            }
        }
        assertEquals("剪切后的文件没有声音", stored.get("feedbackContent").getAsString());
    }
}
