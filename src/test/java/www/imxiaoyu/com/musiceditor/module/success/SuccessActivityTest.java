/*
 * Opens the result screen the way a tool does, with a two-second mp3 in the convert folder, and
 * taps its buttons by their labels. Play toggles MusicPlayHelper's playing state on and then off.
 * Share starts a chooser that wraps an ACTION_SEND intent, and more opens a menu whose window
 * shows the file's name. The home button finishes the screen. top returns the last window in
 * WindowManagerGlobal's list, which this test takes as the newest one.
 */
package www.imxiaoyu.com.musiceditor.module.success;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.syvivel.tool.media.utils.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;

@RunWith(RobolectricTestRunner.class)
public class SuccessActivityTest {

    @Test
    public void theResultScreenPlaysSharesOpensTheFileMenuAndGoesBackHome() {
        TestHost.setUp();
        // The output file sits in the convert folder, as a conversion tool would leave it.
        File result = TestHost.tone(new File(MyPathConfig.getConvertPath()), "result.mp3", 2);
        // as a tool opens it with its output
        Activity tool = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity starts the result screen with the music entity built from the file.
        SuccessActivity.startThisActivity(tool, MediaUtils.initMusic(result.getPath()));
        SuccessActivity success = TestHost.next(tool, SuccessActivity.class);

        // The same label toggles playback: the first tap starts it and the second stops it.
        TestHost.tap("播放");
        assertTrue(MusicPlayHelper.isPlay());
        TestHost.tap("播放");
        assertFalse(MusicPlayHelper.isPlay());

        TestHost.tap("分享");
        // The started activity is a chooser, and the send intent is under its EXTRA_INTENT.
        Intent send = shadowOf(success).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        TestHost.tap("更多");
        // The file menu opened by the more button is the top window and shows the full file name.
        assertNotNull(TestHost.shown(top(), "result.mp3"));

        TestHost.tap("回到主页");
        // Going home finishes the result screen.
        assertTrue(success.isFinishing());
    }

    private static View top() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Takes the last entry of the window list. An empty list would throw an
        // IndexOutOfBoundsException here.
        return windows.get(windows.size() - 1);
    }
}
