package www.imxiaoyu.com.musiceditor.module.tool.effect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.syvivel.tool.media.entity.MusicEntity;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;

import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.module.tool.ToolScreens;
import www.imxiaoyu.com.musiceditor.module.success.SuccessActivity;

/**
 * The tool screens' tests: a screen opened as its route opens it, a file picked through the
 * screen's own picker (File5Activity, its folder page), the result screen waited for.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the route from a plain activity and opens the screen it starts. */
    public static <T extends Activity> T open(Class<T> type, Consumer<Activity> route) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        route.accept(host);
        return TestHost.next(host, type);
    }

    /** Clicks the screen's select button and picks the file in the picker it opens (its path page). */
    public static void pick(Activity screen, int button, File file) {
        ToolScreens.pick(screen, button, file);
        layout();
    }

    /** Waits for the result screen the screen starts and returns the output it shows. */
    public static File result(Activity screen) {
        Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(SuccessActivity.class.getName(), next[0].getComponent().getClassName());
        return new File(new Gson().fromJson(next[0].getStringExtra("music"), MusicEntity.class).getPath());
    }

    /** Runs a layout pass (lists bind their rows on it). */
    public static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The content of the popup opened last. */
    public static View popup() {
        layout();
        return TestHost.popup();
    }

    /** Clicks the shown text (or the row holding it) in the popup shown last that holds it. */
    public static void choose(String text) {
        layout();
        TestHost.tap(text);
    }
}
