package www.imxiaoyu.com.musiceditor.module.file.file5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.file.FileIndexActivity;
import www.imxiaoyu.com.musiceditor.module.file.FileSelectActivity;
import www.imxiaoyu.com.musiceditor.module.file.file1.ExportFileActivity;
import www.imxiaoyu.com.musiceditor.module.file.file1.SelectActivity;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;
import www.imxiaoyu.com.musiceditor.module.tool.convert.MusicManyConvertActivity;
import www.imxiaoyu.com.musiceditor.module.tool.upend.UpendActivity;

/** The media picker: search from the home screen, and picking files for a tool; and the folder pickers. */
@RunWith(RobolectricTestRunner.class)
public class File5ActivityTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @Test
    public void searchByAKeywordFindsTheMatchingFileAndNotTheOther() {
        File cut = new File(MyPathConfig.getCutPath());
        TestHost.tone(cut, "rainy-day.mp3", 1);
        TestHost.tone(cut, "sunny-day.mp3", 1);
        TestHost.tone(new File(MyPathConfig.getPath(), "Music"), "old-rain.mp3", 1);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.lly_so).performClick();
        File5Activity picker = TestHost.next(home, File5Activity.class);

        // the keyword filters all music (the media library and the app's lists)
        View all = page(picker, R.id.lly_all_scan);
        ((EditText) all.findViewById(R.id.et_key)).setText("RAIN");
        shows(all, "rainy-day");

        // and the scan looks for it through the whole storage
        all.findViewById(R.id.tv_scan).performClick();
        View scan = page(picker, R.id.tv_show);
        shows(scan, "old-rain", "rainy-day");
    }

    @Test
    public void pickedFilesComeBackToTheToolThatAskedForThem() {
        File cut = new File(MyPathConfig.getCutPath());
        TestHost.tone(cut, "pick-me.mp3", 1);
        TestHost.tone(cut, "and-me.mp3", 1);
        // the home screen beneath, which reads the lists
        Robolectric.buildActivity(IndexActivity.class).setup();

        // one file, for a tool that takes one
        UpendActivity upend = Robolectric.buildActivity(UpendActivity.class).setup().get();
        upend.findViewById(R.id.lly_select_music).performClick();
        File5Activity picker = TestHost.next(upend, File5Activity.class);
        TestHost.row(page(picker, R.id.lly_all_scan), "pick-me").performClick();
        assertTrue(picker.isFinishing());
        assertEquals("pick-me", ((TextView) upend.findViewById(R.id.tv_music_name)).getText().toString());

        // several, chosen in the batch popup a long press opens
        MusicManyConvertActivity convert = Robolectric.buildActivity(MusicManyConvertActivity.class).setup().get();
        convert.findViewById(R.id.lly_select_music).performClick();
        picker = TestHost.next(convert, File5Activity.class);
        // the popup lists what the page holds at the long press: both are read in first
        TestHost.row(page(picker, R.id.lly_all_scan), "and-me");
        TestHost.row(page(picker, R.id.lly_all_scan), "pick-me").performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.tap("and-me");
        TestHost.tap("选择");
        assertTrue(picker.isFinishing());
        RecyclerView list = convert.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** After deleting the long-pressed file in the batch popup, 全选 then 路径 hands on just the two files left. */
    @Test
    public void selectAllAfterABatchDeleteSelectsTheFilesLeft() {
        File cut = new File(MyPathConfig.getCutPath());
        File gone = TestHost.tone(cut, "gone.mp3", 1);
        File kept = TestHost.tone(cut, "kept.mp3", 1);
        File other = TestHost.tone(cut, "other.mp3", 1);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.lly_so).performClick();
        File5Activity picker = TestHost.next(home, File5Activity.class);
        // the popup lists what the page holds at the long press: all three are read in first
        TestHost.row(page(picker, R.id.lly_all_scan), "kept");
        TestHost.row(page(picker, R.id.lly_all_scan), "other");
        TestHost.row(page(picker, R.id.lly_all_scan), "gone").performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.tap("删除");
        TestHost.tap("删除");
        assertFalse(gone.exists());
        TestHost.tap("全选");
        TestHost.tap("路径");
        Intent export = shadowOf(picker).getNextStartedActivity();
        assertEquals(ExportFileActivity.class.getName(), export.getComponent().getClassName());
        String[] paths = new Gson().fromJson(export.getStringExtra("pathList"), String[].class);
        Arrays.sort(paths);
        assertArrayEquals(new String[]{kept.getPath(), other.getPath()}, paths);
    }

    /** A music hit that comes in after two videos are drawn goes in ahead of them, and all three show. */
    @Test
    public void aMusicHitAfterTheDrawnVideosGoesAheadOfThem() {
        File cut = new File(MyPathConfig.getCutPath());
        TestHost.video(cut, "rain-one.mp4", 1);
        TestHost.video(cut, "rain-two.mp4", 1);
        File song = TestHost.tone(cut, "song.mp3", 1);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.lly_so).performClick();
        File5Activity picker = TestHost.next(home, File5Activity.class);
        View all = page(picker, R.id.lly_all_scan);
        ((EditText) all.findViewById(R.id.et_key)).setText("rain");
        all.findViewById(R.id.tv_scan).performClick();
        View scan = page(picker, R.id.tv_show);
        shows(scan, "rain-one", "rain-two");

        // as the scan adds a music hit while no music is listed yet: at the top
        RecyclerView list = scan.findViewById(R.id.recyclerView);
        ((XRecyclerAdapter<File5Entity>) list.getAdapter()).addElement(0, File5Entity.initByFile(song.getPath()));
        shows(scan, "rain-one", "rain-two", "song");
    }

    /**
     * Both folder pickers, opened on a folder outside the storage: back climbs to the file
     * system's root and then closes the screen.
     */
    @Test
    public void backFromAFolderOutsideTheStorageClimbsToTheRootAndCloses() throws Exception {
        File outside = Files.createTempDirectory("outside").toFile();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        SelectActivity.startThisActivity(home, outside.getPath(), null);
        backUntilClosed(TestHost.next(home, SelectActivity.class));
        FileSelectActivity.startThisActivity(home, outside.getPath(), 0);
        backUntilClosed(TestHost.next(home, FileSelectActivity.class));
    }

    /**
     * In the many-music folder picker, back first leaves multi-select (type 4) for the browsing it
     * came from (type 3), then climbs one folder.
     */
    @Test
    public void backLeavesMultiSelectAndThenClimbsAFolder() {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        FileIndexActivity.openType = 4;
        FileSelectActivity.startThisActivity(home, music.getPath(), 4);
        FileSelectActivity select = TestHost.next(home, FileSelectActivity.class);
        try {
            back(select);
            assertEquals(3, FileIndexActivity.openType);
            assertEquals(List.of(music.getPath()), folders(select));
            back(select);
            assertEquals(3, FileIndexActivity.openType);
            assertEquals(List.of(), folders(select));
        } finally {
            FileIndexActivity.openType = 0;
        }
    }

    /**
     * Without all-files access (Android 11 on) the picker asks for it, opening the system page that
     * grants it, and shows its pages once the user comes back with it granted.
     */
    @Test
    public void withoutAllFilesAccessThePickerAsksForItAndOpensOnceGranted() {
        TestHost.tone(new File(MyPathConfig.getCutPath()), "granted.mp3", 1);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<File5Activity> controller = Robolectric.buildActivity(File5Activity.class).setup();
        File5Activity picker = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.tap("去授权");
        Intent settings = shadowOf(picker).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.pause().stop().restart().start().resume();
        picker.findViewById(R.id.lly_all_music).performClick();
        TestHost.row(page(picker, R.id.lly_all_scan), "granted");
    }

    /** Presses back until the screen closes (a few folders up at most). */
    private static void backUntilClosed(Activity screen) {
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            back(screen);
        }
        assertTrue(screen.isFinishing());
    }

    /** The folder picker's path bar: the folders from the storage root down to the one shown. */
    private static List<?> folders(FileSelectActivity select) {
        return ((XRecyclerAdapter<?>) ((RecyclerView) select.findViewById(R.id.rlv_path)).getAdapter()).getDataSource();
    }

    private static void back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker's page holding a view of that id. */
    private static View page(File5Activity picker, int id) {
        View view = picker.findViewById(id);
        while (view.findViewById(R.id.et_key) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Waits until the page's list shows just these rows (in name order). */
    private static void shows(View page, String... titles) {
        TestHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<String> shown = titles(page);
            shown.sort(null);
            return shown.equals(List.of(titles));
        });
    }

    private static List<String> titles(View page) {
        List<TextView> views = new ArrayList<>();
        TestHost.collect(page, TextView.class, views);
        List<String> titles = new ArrayList<>();
        for (TextView view : views) {
            if (view.getId() == R.id.tv_title && view.isShown()) {
                titles.add(view.getText().toString());
            }
        }
        return titles;
    }
}
