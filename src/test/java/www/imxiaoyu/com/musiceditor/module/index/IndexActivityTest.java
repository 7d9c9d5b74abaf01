/*
 * Drives the home activity under Robolectric against audio files written into the app's folders.
 * Each test seeds files with TestHost.tone, builds IndexActivity through startHome, taps views and
 * menu text, then checks the files on disk, the rows the lists show and the intents that were
 * started. The private helpers keep one order: every start and click is followed by idle, which
 * runs the main looper for a second so lists load and popups appear before the next lookup. Popups
 * are read through latestPopup, the last one the application shadow recorded, so a test reads it
 * right after the tap that opened it.
 */
package www.imxiaoyu.com.musiceditor.module.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.tool.media.utils.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.settings.LikeMenuCache;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.ShowPopupWindow;

/** The home screen's music tab: lists, play, the per-file menu and the batch popup. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * Set by startHome in each test; the tests reach the music and tool tabs through its
     * switchView fields.
     */
    private IndexActivity home;

    @Before
    public void setUp() {
        // Runs before every test; the tests then write their own files and start the home screen
        // themselves, so the seeded files are in place before the lists first load.
        TestHost.setUp();
    }

    @Test
    public void aFileInTheCutFolderShowsInTheCutList() {
        // The file goes straight into the folder that backs the cut list, so this checks that the
        // list reads the folder rather than any app record.
        TestHost.tone(new File(MyPathConfig.getCutPath()), "cut-one.mp3", 1);
        startHome();
        // Switches the music tab to its cut list; the tests tap this before looking up rows in
        // cutListView.
        click(home.findViewById(R.id.lly_cut));
        View row = TestHost.row(home.switchView.musicView.cutListView.getView(), "cut-one");
        // A width above zero shows the title was laid out, not merely that a view with that text
        // exists.
        assertTrue(((TextView) row.findViewById(R.id.tv_title)).getWidth() > 0);
    }

    @Test
    public void tappingARowPlaysAndClosingThePlayerStops() {
        TestHost.tone(new File(MyPathConfig.getCutPath()), "song.mp3", 2);
        startHome();
        click(home.findViewById(R.id.lly_cut));
        click(TestHost.row(home.switchView.musicView.cutListView.getView(), "song"));
        // Tapping a row starts playback at once; MusicPlayHelper reports the state through a
        // static method.
        assertTrue(MusicPlayHelper.isPlay());
        PopupWindow player = latestPopup();
        // Tapping the player popup's background closes it, and closing is what must stop playback.
        click(player.getContentView().findViewById(R.id.rly_bg));
        assertFalse(MusicPlayHelper.isPlay());
    }

    @Test
    public void renameFromTheFileMenuRenamesTheFileOnDisk() {
        File song = TestHost.tone(new File(MyPathConfig.getCutPath()), "before.mp3", 1);
        startHome();
        click(home.findViewById(R.id.lly_cut));
        click(TestHost.row(home.switchView.musicView.cutListView.getView(), "before").findViewById(R.id.rly_more));
        // The per-file menu opens on a group entry first; the action entries are tapped after it.
        TestHost.tap("全部");
        TestHost.tap("重命名");
        ((EditText) latestPopup().getContentView().findViewById(R.id.et_input)).setText("after");
        TestHost.tap("确定");
        assertFalse(song.exists());
        assertTrue(new File(song.getParent(), "after.mp3").isFile());
        // Called only for its lookup: it fails if the list did not refresh to show the new name.
        TestHost.row(home.switchView.musicView.cutListView.getView(), "after");
    }

    @Test
    public void deleteRemovesTheFileAndTheLockRefusesOneOutsideTheAppFolder() {
        File song = TestHost.tone(new File(MyPathConfig.getCutPath()), "gone.mp3", 1);
        // Placed at the root of the app's path rather than in a job folder, so the delete lock
        // applies to it.
        File outside = TestHost.tone(new File(MyPathConfig.getPath()), "outside.mp3", 1);
        startHome();
        click(home.findViewById(R.id.lly_cut));
        click(TestHost.row(home.switchView.musicView.cutListView.getView(), "gone").findViewById(R.id.rly_more));
        TestHost.tap("全部");
        TestHost.tap("删除");
        // The second tap confirms the dialog that the first one opened, which shows the same text.
        TestHost.tap("删除");
        assertFalse(song.exists());

        // the same from the picker's folder page, on a file outside the app's folder
        click(home.findViewById(R.id.lly_so));
        // The picker is built from the intent the home screen started, so it gets the extras the
        // home screen sets.
        File5Activity picker = Robolectric.buildActivity(File5Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        click(picker.findViewById(R.id.lly_path));
        click(TestHost.row(picker.findViewById(R.id.viewPager), "outside").findViewById(R.id.rly_more));
        TestHost.tap("删除");
        // The lock's notice comes up instead of a delete confirmation, and the file stays on disk.
        assertNotNull(TestHost.shown(latestPopup().getContentView(), "误删锁定"));
        assertTrue(outside.exists());
    }

    @Test
    public void deleteFromTheDetailPopupTakesTheFileOffTheList() {
        File song = TestHost.tone(new File(MyPathConfig.getCutPath()), "detail.mp3", 1);
        startHome();
        click(home.findViewById(R.id.lly_cut));
        View list = home.switchView.musicView.cutListView.getView();
        TestHost.row(list, "detail");
        // the file's detail popup (no menu opens it today), over the home screen
        new ShowPopupWindow(home).show(MediaUtils.initMusic(song.getPath()));
        // Lets the popup get shown before its content view is looked up.
        idle();
        click(latestPopup().getContentView().findViewById(R.id.rly_delete));
        TestHost.tap("删除");
        assertFalse(song.exists());
        // The list updates asynchronously, so the looper is run inside the condition until the row
        // is gone.
        TestHost.await(() -> {
            idle();
            return TestHost.shown(list, "detail") == null;
        });
    }

    @Test
    public void aBatchDeleteRemovesTheChosenFiles() {
        File cut = new File(MyPathConfig.getCutPath());
        File first = TestHost.tone(cut, "first.mp3", 1);
        File second = TestHost.tone(cut, "second.mp3", 1);
        File kept = TestHost.tone(cut, "kept.mp3", 1);
        startHome();
        click(home.findViewById(R.id.lly_cut));
        // the popup lists what the list holds at the long press: all three are read in first
        TestHost.row(home.switchView.musicView.cutListView.getView(), "second");
        TestHost.row(home.switchView.musicView.cutListView.getView(), "kept");
        // A long press on a row opens the batch popup with that row already chosen.
        TestHost.row(home.switchView.musicView.cutListView.getView(), "first").performLongClick();
        View batch = latestPopup().getContentView();
        // Tapping "second" adds it to the choice; "kept" is never tapped, so the batch deletes
        // exactly two files.
        click(TestHost.row(batch, "second"));
        TestHost.tap("删除");
        TestHost.tap("删除");
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void aFileInTheSniffersFolderIsImportedIntoTheOtherList() {
        // where the sniffer app saves its downloads (the picker's 其他 page lists it too)
        TestHost.tone(new File(MyPathConfig.getPath(), "嗅探大师/下载"), "sniffed.mp3", 1);
        startHome();
        TestHost.tap("导入");
        // Importing copies the sniffed file into the other-list folder, and the row check below
        // shows the list picked it up.
        assertTrue(new File(MyPathConfig.getOtherPath(), "sniffed.mp3").isFile());
        TestHost.row(home.switchView.musicView.orderListView.getView(), "sniffed");
    }

    @Test
    public void shareFromTheFileMenuSendsTheFileToTheSystemShareSheet() {
        File song = TestHost.tone(new File(MyPathConfig.getCutPath()), "shared.mp3", 1);
        startHome();
        click(home.findViewById(R.id.lly_cut));
        click(TestHost.row(home.switchView.musicView.cutListView.getView(), "shared").findViewById(R.id.rly_more));
        TestHost.tap("全部");
        TestHost.tap("分享");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; the file goes through a content
        // URI from the app's FileProvider authority, not as a raw path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("www.imxiaoyu.com.musiceditor.fileprovider", uri.getAuthority());
    }

    @Test
    public void everyToolCellStartsItsOwnScreen() throws Exception {
        startHome();
        TestHost.tap("工具");
        List<RecyclerView> groups = new ArrayList<>();
        // Gathers every RecyclerView under the tool tab, one per group, including the favourites
        // group.
        TestHost.collect(home.switchView.toolView.getView(), RecyclerView.class, groups);
        // the favourites group first, then every group: a tool's cells open one screen, each tool its own
        Map<String, String> screens = new HashMap<>();
        int cells = 0;
        for (RecyclerView group : groups) {
            // The cell counter advances together with the index, so after both loops it holds the
            // total number of cells tapped.
            for (int i = 0; i < group.getChildCount(); i++, cells++) {
                String name = ((TextView) group.getChildAt(i).findViewById(R.id.tv_tool_name)).getText().toString();
                click(group.getChildAt(i).findViewById(R.id.lly_bg));
                Intent next = shadowOf(home).getNextStartedActivity();
                assertNotNull(name, next);
                // A screen is keyed by its activity class plus the extras, so two tools that share
                // an activity but differ in extras count as different screens.
                String screen = next.getComponent().getClassName() + next.getExtras();
                // getOrDefault returns the stored key for a tool name seen before, so a repeated
                // tool must open exactly the screen it opened the first time; on a first sighting
                // the key is compared with itself.
                assertEquals(name, screens.getOrDefault(name, screen), screen);
                screens.put(name, screen);
                // Each started screen is actually built and set up, so a screen that crashes on
                // start fails the test.
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                idle();
            }
        }
        // Favourites repeat tools from the full list, so with, say, 4 favourites and 20 tools the
        // tab must show 24 cells.
        assertEquals(LikeMenuCache.getMenuList().size() + LikeMenuCache.getAllToolListToInteger().size(), cells);
        // Distinct screens must equal the number of tools: no two tools may open the same screen.
        assertEquals(LikeMenuCache.getAllToolListToInteger().size(), new HashSet<>(screens.values()).size());
    }

    private void startHome() {
        // Started with an explicit intent, as the launcher would start it, then idled so the lists
        // load.
        home = Robolectric.buildActivity(IndexActivity.class, new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class))
                .setup().get();
        idle();
    }

    private static void idle() {
        // Advances the looper clock by a second, which also runs posted tasks delayed by up to
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(View view) {
        // A missing view fails here with a clear assertion instead of a NullPointerException on
        // the click.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    private static PopupWindow latestPopup() {
        // The application shadow keeps only the last popup shown, so this must be read right after
        // the tap that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
