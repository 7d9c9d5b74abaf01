/*
 * Drives a Robolectric run of the app's first launch. TestHost mounts a fresh storage, and ffmpeg
 * writes a cut and a video file into the app's folders. MainActivity is built, its newest popup is
 * accepted, and then the IndexActivity it started is built from its intent. texts walks the
 * visible view tree into one string, which is printed and checked for the tab labels. screenshot
 * lays the decor view out at a fixed 720 by 1280 before drawing it to a PNG.
 */
package www.imxiaoyu.com.musiceditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.settings.ApplicationCache;
import www.imxiaoyu.com.musiceditor.domain.MainActivity;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;

/**
 * The start, as a user starts the app on a fresh install: the launcher, the privacy popup agreed
 * to, the splash, then the home screen with its tabs. Prints the texts each screen shows and saves
 * a screenshot of the home screen to target/start.png. The backend is the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The app's backend is the stand-in server (TestHost.server). */
    @BeforeClass
    public static void startServer() {
        // server() keeps its data folder once started, so a later test class calling it again
        // reuses the same server and folder.
        TestHost.server();
    }

    @Test
    public void startsAtTheHomeScreenOncePrivacyIsAgreed() throws Exception {
        // Must run before the files are written, since MyPathConfig's folders resolve under the
        // root it mounts; each call gets a new sdcard folder, so files from earlier tests do not
        // show in the lists.
        TestHost.setUp();
        // a file or two on the phone, so the lists show rows
        TestHost.tone(new File(MyPathConfig.getCutPath()), "示例剪切.mp3", 3);
        TestHost.video(new File(MyPathConfig.getVideoPath()), "示例视频.mp4", 2);
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // its posted main-looper work, so the privacy popup exists before it is fetched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestPopupWindow gives the last popup shown anywhere in the application, so this
        // relies on the privacy popup being the newest one at this point.
        PopupWindow privacy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("启动页弹窗: " + texts(privacy.getContentView()));
        ((CheckBox) privacy.getContentView().findViewById(R.id.cb_policy)).setChecked(true);
        privacy.getContentView().findViewById(R.id.tv_agree).performClick();
        // Advancing the looper clock three seconds runs any posts delayed within that time; only
        // then is the agreement flag read from the cache.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ApplicationCache.isAgreePolicy(main));

        // next asserts that the last started intent names IndexActivity and builds that screen
        // from the same intent.
        Activity index = TestHost.next(main, IndexActivity.class);

        View screen = index.getWindow().getDecorView();
        String shown = texts(screen);
        System.out.println("首页: " + shown);
        // texts joins every shown non-empty text with " | ", so this holds only when the three
        // labels come next to each other, in this order, in layout traversal.
        assertTrue(shown, shown.contains("音乐 | 工具 | 我的"));
        screenshot(screen, new File("target/start.png"));
        // Each tap clicks the topmost view reading exactly that text, or its nearest clickable
        // parent, and advances the looper a second, so the printout is taken after the switch.
        for (String tab : new String[]{"剪切", "视频", "工具", "我的"}) {
            TestHost.tap(tab);
            System.out.println(tab + ": " + texts(screen));
        }
    }

    /**
     * Depth first, in child order; a " | " follows every text, the last one included, and nothing
     * shown gives an empty string.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so returning here skips
        // whole hidden subtrees.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void screenshot(View view, File file) throws Exception {
        // Exact measure specs and a layout at 0,0 fix the view at 720 by 1280 pixels, matching the
        // bitmap, whatever size the window had.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
