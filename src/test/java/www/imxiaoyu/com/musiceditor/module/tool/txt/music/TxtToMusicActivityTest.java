/*
 * Tests the text-to-speech screen against a local test server that is started once for the class.
 * A signed-in user with two points speaks a short text and a long text, each on a fresh screen,
 * and the files handed to the result screen are compared by length. speak drives one save and
 * returns the file taken from the result intent, and open starts the screen from a plain host
 * activity. A second test checks that empty text gives a prompt and starts nothing.
 */
package www.imxiaoyu.com.musiceditor.module.tool.txt.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.module.success.SuccessActivity;

@RunWith(RobolectricTestRunner.class)
public class TxtToMusicActivityTest {

    @BeforeClass
    public static void server() {
        // Started once for the class, so both tests share the same server.
        TestHost.server();
    }

    /**
     * Typed text is spoken into an mp3 in the "other" folder, one point each, and the result screen
     * opens on it; a longer text gives a longer file.
     */
    @Test
    public void typedTextIsSavedAsSpeechThatGrowsWithTheText() {
        TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Two points, one for each text spoken below; the last check waits for the balance to fall
        // to zero.
        TestHost.signIn(host, "u-tts", 2);

        File short1 = speak(host, "你好。");
        File long1 = speak(host, "今天天气很好，我们一起去公园散步，然后回家吃饭，晚上再看一场电影。");
        assertEquals("mp3", TestHost.audioStream(long1, "codec_name"));
        double shortSeconds = TestHost.duration(short1);
        double longSeconds = TestHost.duration(long1);
        // The long text has many more characters, so its speech must run more than three times as
        // long, for example more than 3 s against 1 s.
        assertTrue(shortSeconds + " < " + longSeconds, longSeconds > 3 * shortSeconds);
        // Both saves must have charged their point, leaving 0 of the 2.
        TestHost.await(() -> UserCache.getUserPoint().getPayPoint() == 0);
    }

    /** With no text the screen says so and nothing is made. */
    @Test
    public void emptyTextIsRefused() {
        TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Activity screen = open(host);
        ((EditText) screen.findViewById(R.id.et_input)).setText("");
        screen.findViewById(R.id.tv_save).performClick();

        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        // No started activity means no result screen was opened.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Types the text on a fresh screen, saves, and returns the file the result screen opens on. */
    private static File speak(Activity host, String text) {
        Activity screen = open(host);
        ((EditText) screen.findViewById(R.id.et_input)).setText(text);
        screen.findViewById(R.id.tv_save).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the assignment inside the
        // condition keeps the one that ended the wait instead of fetching it again.
        TestHost.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(SuccessActivity.class.getName(), next[0].getComponent().getClassName());
        // The result screen receives the music entity as JSON in the "music" extra, and its path
        // is the file the tool produced.
        File file = new File(new Gson().fromJson(next[0].getStringExtra("music"), MusicEntity.class).getPath());
        assertTrue(file.getPath(), file.isFile());
        return file;
    }

    private static Activity open(Activity host) {
        TxtToMusicActivity.startThisActivity(host, null);
        // startThisActivity only records the intent on the host; Robolectric builds the screen
        // from that recorded intent.
        return Robolectric.buildActivity(TxtToMusicActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
