package www.imxiaoyu.com.musiceditor.module.tool.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvivel.tool.media.entity.MusicEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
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
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        layout();
        return screen;
    }

    /** Clicks the screen's select button and picks the file (at the storage root) in the picker it opens. */
    public static void pick(Activity screen, int button, File file) {
        screen.findViewById(button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(File5Activity.class.getName(), intent.getComponent().getClassName());
        File5Activity picker = Robolectric.buildActivity(File5Activity.class, intent).setup().get();
        picker.findViewById(R.id.lly_path).performClick();
        layout();
        // the folder page's list: scrolled down to the row (it shows the name without its suffix)
        RecyclerView list = ((View) picker.findViewById(R.id.lly_top_path).getParent()).findViewById(R.id.recyclerView);
        String title = file.getName().replaceFirst("\\.[^.]*$", "");
        View row = null;
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layout();
            row = row(list, title);
        }
        assertNotNull("no row for " + file.getName(), row);
        row.performClick();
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
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks the shown text (or the row holding it) in the popup shown last that holds it. */
    public static void choose(String text) {
        layout();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View found = null;
        for (int i = windows.size() - 1; found == null && i >= 0; i--) {
            found = find(windows.get(i), text);
        }
        assertNotNull("no " + text, found);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
        layout();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(View view, String name) {
        if (view.getId() == R.id.lly_bg && view.isShown()) {
            TextView title = view.findViewById(R.id.tv_title);
            if (title != null && name.contentEquals(title.getText())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
