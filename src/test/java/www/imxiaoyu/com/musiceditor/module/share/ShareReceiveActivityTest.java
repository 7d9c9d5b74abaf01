package www.imxiaoyu.com.musiceditor.module.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.cache.InstructionsCache;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareReceiveActivityTest {

    @Test
    public void aSharedFileOpensTheMenuForThatFileOnTheHomeScreen() {
        File root = TestHost.setUp();
        // the privacy popup was agreed to on an earlier start
        InstructionsCache.setYinsiStatus(Robolectric.buildActivity(Activity.class).get(), false);
        File song = TestHost.tone(new File(root, "Music"), "from-chat.mp3", 1);
        File clip = TestHost.video(new File(root, "DCIM"), "clip.mp4", 1);

        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(song));
        receive(send);
        // the music menu, with all tools
        assertEquals("from-chat.mp3", ((TextView) window(R.id.cv_all).findViewById(R.id.tv_name)).getText().toString());

        receive(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/mp4"));
        // the video menu
        assertEquals("clip.mp4", ((TextView) window(R.id.rly_export).findViewById(R.id.tv_name)).getText().toString());
    }

    /** The share as another app sends it, then the home screen it opens. */
    private static void receive(Intent intent) {
        ShareReceiveActivity receiver = Robolectric.buildActivity(ShareReceiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.next(receiver, IndexActivity.class);
    }

    /** The topmost shown window (screen or popup) holding a view of that id. */
    private static View window(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).isShown() && windows.get(i).findViewById(id) != null) {
                return windows.get(i);
            }
        }
        throw new AssertionError("no window shows " + id);
    }
}
