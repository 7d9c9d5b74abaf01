package www.imxiaoyu.com.musiceditor.module.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.data.OnMediaListListener;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.adapter.File5Adapter;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenu3PopupWindow;
import www.imxiaoyu.com.musiceditor.module.success.SuccessActivity;

/**
 * The tool screens' routes as a user takes them: a tool's cell in the home tool tab or in a file's
 * menu, the media picker's path page, and a job's end (result screen, home list).
 */
public final class ToolScreens {

    private ToolScreens() {
    }

    /** The home screen, as the start reaches it. */
    public static Activity home() {
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return index;
    }

    /** Taps the tool's cell in the home tool tab; returns the screen it opens. */
    public static Activity fromToolTab(String tool) {
        Activity home = home();
        // the tab bar's, not the settings page's row of the same id
        TestHost.find(home.getWindow().getDecorView(), v -> v.getId() == R.id.lly_tool && v.isShown()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapCell(home.getWindow().getDecorView(), tool);
        return next(home);
    }

    /** Opens the file's menu on the home screen and taps the tool's cell; returns the screen it opens. */
    public static Activity fromFileMenu(Activity home, File music, String tool) {
        MusicMenu3PopupWindow menu = new MusicMenu3PopupWindow(home);
        menu.showMusic(MediaUtils.initMusic(music.getPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the tab of all tools
        menu.getContentView().findViewById(R.id.cv_all).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapCell(menu.getContentView(), tool);
        return next(home);
    }

    /** Builds the screen the activity started last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            return TestHost.next(from, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The picker the screen opened on a press of its button: on its path page, opens the files'
     * folders from the storage root and taps each file's row (several files: the picker is
     * opened again for each by the same button).
     */
    public static void pick(Activity screen, int button, File... files) {
        for (File file : files) {
            screen.findViewById(button).performClick();
            choose(screen, file);
        }
    }

    /** In the picker the screen has just opened, opens the file's folders on the path page and taps its row. */
    public static void choose(Activity screen, File file) {
        {
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(File5Activity.class.getName(), intent.getComponent().getClassName());
            File5Activity picker = Robolectric.buildActivity(File5Activity.class, intent).setup().get();
            picker.findViewById(R.id.lly_path).performClick();
            View page = picker.findViewById(R.id.lly_top_path);
            while (page.getParent() != picker.findViewById(R.id.viewPager)) {
                page = (View) page.getParent();
            }
            List<String> names = new ArrayList<>();
            for (File dir = file; !dir.getParentFile().getPath().equals(
                    Environment.getExternalStorageDirectory().getPath()); dir = dir.getParentFile()) {
                names.add(0, dir.getParentFile().getName());
            }
            names.add(MyFileUtils.getRealFileName(file.getName()));
            for (String name : names) {
                RecyclerView list = page.findViewById(R.id.recyclerView);
                View[] row = {null};
                TestHost.await(() -> {
                    // scrolled to the row, as the list shows a few rows at a time
                    List<File5Entity> rows = ((File5Adapter) list.getAdapter()).getDataSource();
                    for (int i = 0; i < rows.size(); i++) {
                        if (name.equals(rows.get(i).getRealName())) {
                            list.scrollToPosition(i);
                        }
                    }
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    row[0] = TestHost.find(list, v -> v.getId() == R.id.lly_bg && hasText(v, name));
                    return row[0] != null;
                });
                row[0].performClick();
            }
            TestHost.await(picker::isFinishing);
        }
    }

    /**
     * Waits for the job's result screen and returns the output it shows, checking that the
     * home list of the output's folder shows it too.
     */
    public static File result(Activity screen, MusicListTypeEnum list) {
        Intent[] started = {null};
        TestHost.await(() -> {
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(SuccessActivity.class.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        File out = new File(new Gson().fromJson(started[0].getStringExtra("music"), MusicEntity.class).getPath());
        listed(out, list);
        return out;
    }

    /** Waits for the home list to show the file. */
    public static void listed(File out, MusicListTypeEnum list) {
        List<String> shown = new ArrayList<>();
        OnMediaListListener observer = new OnMediaListListener() {
            @Override
            public void callback(List<File5Entity> files) {
                for (File5Entity entity : files) {
                    shown.add(entity.getPath());
                }
            }

            @Override
            public void finishRefresh() {
            }
        };
        MediaListObserver.addObserver(list, observer);
        MediaListObserver.updateList(list);
        TestHost.await(() -> shown.contains(out.getPath()));
        MediaListObserver.removeObserver(list, observer);
    }

    /** The file's mean volume in dB, as ffmpeg's volumedetect reads it. */
    public static double meanVolume(File file) {
        String out = TestHost.run("ffmpeg", "-v", "info", "-nostats", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        Matcher mean = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(out);
        assertTrue(out, mean.find());
        return Double.parseDouble(mean.group(1));
    }

    /** Presses the screen's button that many times, then runs the main looper's clock a tenth of a second. */
    public static void press(Activity screen, int button, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the notice that tells a job is done and closes it. */
    public static void closeNotice(String text) {
        TestHost.await(() -> window(text) != null);
        window(text).findViewById(R.id.tv_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The window shown last (a popup) that shows the text, or null. */
    public static View window(String text) {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).isShown() && hasText(views.get(i), text)) {
                return views.get(i);
            }
        }
        return null;
    }

    private static void tapCell(View root, String tool) {
        View cell = TestHost.find(root, v -> v.getId() == R.id.lly_bg && hasText(v, tool));
        assertNotNull("no cell " + tool, cell);
        cell.performClick();
    }

    private static boolean hasText(View view, String text) {
        return TestHost.find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
    }
}
