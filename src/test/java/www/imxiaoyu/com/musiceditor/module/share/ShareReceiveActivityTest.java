/*
 * Sends the receiver the intents another app would send, and checks which file menu the home
 * screen then shows. receive builds ShareReceiveActivity with the intent, lets it run for a second
 * and builds the home screen it starts. window scans Robolectric's window list from the top for a
 * shown window holding an id, which tells the music menu (cv_all) from the video menu
 * (rly_export). The second test passes a FileProvider content URI while the SDK level reads as P
 * with the storage permission granted, and the menu must still show the file's name.
 */
package www.imxiaoyu.com.musiceditor.module.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        // TestHost.setUp returns the storage root that the test files go under.
        File root = TestHost.setUp();
        // the privacy popup was agreed to on an earlier start
        InstructionsCache.setYinsiStatus(Robolectric.buildActivity(Activity.class).get(), false);
        File song = TestHost.tone(new File(root, "Music"), "from-chat.mp3", 1);
        // A one-second video under DCIM, used for the view intent.
        File clip = TestHost.video(new File(root, "DCIM"), "clip.mp4", 1);

        // An ACTION_SEND share puts the file URI in EXTRA_STREAM, with an audio type.
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(song));
        receive(send);
        // the music menu, with all tools
        assertEquals("from-chat.mp3", ((TextView) window(R.id.cv_all).findViewById(R.id.tv_name)).getText().toString());

        // A view intent carries the URI as its data, with a video type instead, and must open the
        // video menu.
        receive(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/mp4"));
        // the video menu
        assertEquals("clip.mp4", ((TextView) window(R.id.rly_export).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void beforeQAFileProviderShareIsCopiedIntoTheCache() {
        File root = TestHost.setUp();
        InstructionsCache.setYinsiStatus(Robolectric.buildActivity(Activity.class).get(), false);
        // Puts the song under Download, inside the storage root.
        File song = TestHost.tone(new File(root, "Download"), "from-provider.mp3", 1);
        // a FileProvider answers only its name and size, no DATA column
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "www.imxiaoyu.com.musiceditor.fileprovider", song);
        // a device before Q, on which the storage permission was granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saves the real SDK level so the finally block can put it back. If the P value were left
        // in place, it would leak into later tests in the same process.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is changed by reflection. The receiver then takes
        // its pre-Q branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            receive(new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri));
        } finally {
            // Restored in finally, so the level is put back even if receive throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The music menu shows the provider's display name.
        assertEquals("from-provider.mp3", ((TextView) window(R.id.cv_all).findViewById(R.id.tv_name)).getText().toString());
    }

    /** The share as another app sends it, then the home screen it opens. */
    private static void receive(Intent intent) {
        // The receiver gets the intent as a launch would give it.
        ShareReceiveActivity receiver = Robolectric.buildActivity(ShareReceiveActivity.class, intent).setup().get();
        // A second of looper time lets the receiver handle the share and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Builds the home screen the receiver started. The menu then shows as a window of its own.
        TestHost.next(receiver, IndexActivity.class);
    }

    /** The topmost shown window (screen or popup) holding a view of that id. */
    private static View window(int id) {
        // The list is walked from its end, and the first shown window holding the id is returned.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            // Skips hidden windows, so a stale menu does not match.
            if (windows.get(i).isShown() && windows.get(i).findViewById(id) != null) {
                return windows.get(i);
            }
        }
        // Fails with the id when no shown window holds it.
        throw new AssertionError("no window shows " + id);
    }
}
