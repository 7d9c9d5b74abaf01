/*
 * Checks the big-file share screen end to end against the server that TestHost.server starts once
 * for the class. A signed-in user uploads a generated file from the screen's list, and the test
 * polls until the cache holds the file's link and the pay point count is zero. The row's menu then
 * shares a text whose link must equal the cached URL and serve the file's exact bytes. The share
 * page, built by appending that link to SHARE_MUSIC's URL, must embed it as a src attribute. get
 * reads any URL through XyHttpUtils.toServer, so the test's requests reach the same server as the
 * app's.
 */
package www.imxiaoyu.com.musiceditor.module.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.utils.SystemUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.cache.BigFileCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;

@RunWith(RobolectricTestRunner.class)
public class ShareBigFileActivityTest {

    @BeforeClass
    public static void server() {
        // Starts once, before any test calls TestHost.setUp.
        TestHost.server();
    }

    /**
     * A file from the per-file menu is uploaded with one point and kept with its link; the link
     * shared from its menu, and the share page made from SHARE_MUSIC, serve the file's own bytes.
     */
    @Test
    public void uploadedFileIsSharedByALinkThatServesItsBytes() throws Exception {
        File root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Signs in a test user with the value 1. The test later waits for the pay point count to
        // fall to 0.
        TestHost.signIn(host, "u-share", 1);
        // A twenty-second tone, big.mp3 under Music, is the file to upload.
        File song = TestHost.tone(new File(root, "Music"), "big.mp3", 20);

        ShareBigFileActivity.startThisActivity(host, song.getPath());
        // The intent that startThisActivity sent is handed to a built ShareBigFileActivity,
        // because Robolectric does not launch started activities itself.
        Activity screen = Robolectric.buildActivity(ShareBigFileActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rlv_file);
        // Lets the list bind its rows before the first row is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.getChildAt(0).findViewById(R.id.rly_upload).performClick();
        // The upload runs in the background. The test polls first until the cache's first entry
        // has a URL, then until the pay points are spent.
        TestHost.await(() -> BigFileCache.getList().get(0).getFileUrl() != null);
        TestHost.await(() -> UserCache.getUserPoint().getPayPoint() == 0);
        // Gives the row time to redraw with its upload status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View row = list.getChildAt(0);
        assertEquals("已上传", ((TextView) row.findViewById(R.id.tv_info)).getText().toString());

        row.findViewById(R.id.rly_more).performClick();
        // TestHost.popup gives the row's menu, and its share row opens a chooser.
        TestHost.popup().findViewById(R.id.rly_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser wraps the send intent under EXTRA_INTENT, and that intent's text carries the
        // link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Takes the first run of non-space characters that starts with http or https as the link.
        Matcher link = Pattern.compile("https?://\\S+").matcher(text);
        assertTrue(text, link.find());
        assertEquals(BigFileCache.getList().get(0).getFileUrl(), link.group());
        // Downloading the link gives the same bytes as the source file.
        assertArrayEquals(Files.readAllBytes(song.toPath()), get(link.group()));

        // The share page URL is SHARE_MUSIC's URL with the file link appended as it is, without
        // encoding.
        String page = new String(get(ApiConfig.SHARE_MUSIC.getUrl() + link.group()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("src=\"" + link.group() + "\""));
    }

    /** What a GET of the url answers, sent where the app's requests go. */
    private static byte[] get(String url) throws Exception {
        // The URL is rewritten by XyHttpUtils.toServer before it is opened. Try-with-resources
        // closes the stream even when reading fails.
        try (InputStream in = new URL(XyHttpUtils.toServer(url)).openStream()) {
            return in.readAllBytes();
        }
    }
}
