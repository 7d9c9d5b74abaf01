/*
 * Drives the app under Robolectric from its home screen. Each test taps a tab and a row through
 * open, builds the activity that tap started, and checks what the screen changes for later
 * screens. The auto-name switch is checked against a tool's save step, the font size against the
 * next screen's configuration, and favourites against the first group of the tool tab. The support
 * rows are checked against the intents they start. setUp builds a fresh home screen for each test,
 * and row, names and cells read list rows from the child views the list has laid out.
 */
package www.imxiaoyu.com.musiceditor.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.module.direction.DirectionActivity;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;
import www.imxiaoyu.com.musiceditor.module.tool.upend.UpendActivity;

/**
 * The settings, favourite tools and support screens, each opened from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each test taps through this home activity; its tab bar is found as the parent of the lly_my
     * view.
     */
    private IndexActivity home;

    @Before
    public void setUp() {
        // TestHost.setUp runs before the home screen is built, so the activity starts on the state
        // it prepares.
        TestHost.setUp();
        home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Runs the main looper's clock one second so that work the home screen posts at start is
        // done before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void autoNameOnNamesTheOutputAndOffAsksForAName() {
        SettingsActivity settings = open(SettingsActivity.class, R.id.lly_my, R.id.rly_settings);
        CheckBox autoName = settings.findViewById(R.id.cb_auto_name);
        // Auto naming is on in the fresh state.
        assertTrue(autoName.isChecked());
        // The click turns the switch off. The first save below relies on it being off, and the
        // second save relies on it being back on.
        autoName.performClick();
        // the switch is kept
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A second, newly built settings screen reads the switch as off, so the click was stored
        // and not only shown.
        assertFalse(((CheckBox) again.findViewById(R.id.cb_auto_name)).isChecked());

        // a tool opened on a song from its menu
        File song = TestHost.tone(new File(MyPathConfig.getMusicEditorPath()), "song.wav", 2);
        // The tool gets the song as a Gson-serialised music entity under the "music" extra.
        Intent intent = new Intent(home, UpendActivity.class)
                .putExtra("music", new com.google.gson.Gson().toJson(MediaUtils.initMusic(song.getPath())));
        UpendActivity tool = Robolectric.buildActivity(UpendActivity.class, intent).setup().get();
        // Lets the tool load the song before save is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With auto naming off, save shows a popup that asks for a name.
        tool.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The application's latest popup is the name prompt, and its et_input field holds the
        // suggested name.
        PopupWindow asked = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText name = asked.getContentView().findViewById(R.id.et_input);
        assertNotNull(name);
        // The suggested name is the btn_056 string, an underscore and the song's name without its
        // extension. For song.wav, that is the string followed by "_song".
        String named = tool.getString(R.string.btn_056) + "_song";
        assertEquals(named, name.getText().toString());
        // The prompt is dismissed so that it does not count as the latest popup in the next check.
        asked.dismiss();

        // Clicks the checkbox on the first settings screen again, which turns auto naming back on.
        autoName.performClick();
        tool.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // With auto naming on, no shown popup carries a name field. The check passes if the latest
        // popup is hidden or has no et_input.
        assertFalse(latest.isShowing() && latest.getContentView().findViewById(R.id.et_input) != null);
        // The automatic name matches the name the prompt offered, and the file lands in the
        // other-files folder as a .wav.
        File out = new File(MyPathConfig.getOtherPath(), named + ".wav");
        // The save finishes off the main thread, so the test polls until the file exists.
        TestHost.await(out::exists);
    }

    @Test
    public void aBiggerFontReachesTheNextScreen() {
        SettingsActivity settings = open(SettingsActivity.class, R.id.lly_my, R.id.lly_font);
        // Picks the fourth font size.
        settings.findViewById(R.id.tv_font_4).performClick();
        // The picked size is shown as selected straight away.
        assertTrue(settings.findViewById(R.id.tv_font_4).isSelected());

        // Opens a screen only after the size was chosen, so that it reads the new setting when it
        // is created.
        GroupActivity next = open(GroupActivity.class, R.id.lly_my, R.id.lly_group);
        // The fourth size gives this screen's resources a font scale of 1.9, within 0.001.
        assertEquals(1.9f, next.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void aFavouriteToolShowsFirstOnTheToolTab() {
        ((View) home.findViewById(R.id.lly_my).getParent()).findViewById(R.id.lly_tool).performClick();
        // Lets the tool tab finish laying out before its views are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tool tab's root view stays in hand after the editor closes, so the favourites are
        // read from it at the end.
        View tools = home.switchView.toolView.getView();
        // The isShown filter picks a visible iv_editor view.
        TestHost.find(tools, v -> v.getId() == R.id.iv_editor && v.isShown()).performClick();
        // Builds the favourites editor that the tap started.
        EditorLikeMenuActivity editor = TestHost.next(home, EditorLikeMenuActivity.class);

        // 淡入淡出 added, 剪切 removed, then 淡入淡出 moved up one
        row(editor, "淡入淡出").findViewById(R.id.iv_like).performClick();
        // Each change gets a second of looper time so the list redraws before the next row is
        // looked up by name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(editor, "剪切").findViewById(R.id.iv_like).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(editor, "淡入淡出").findViewById(R.id.iv_up).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Finishing the editor brings the home screen back, and its tool tab must then show the
        // new favourites.
        editor.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The first child of the tab's lly_tool container is the favourites group.
        ViewGroup favourites = (ViewGroup) ((ViewGroup) tools.findViewById(R.id.lly_tool)).getChildAt(0);
        assertEquals("常用功能", ((TextView) favourites.findViewById(R.id.tv_title)).getText().toString());
        // The added tool went on the end of the list and the removed one is gone. One move up then
        // puts the added tool third, ahead of the last tool.
        assertEquals(List.of("合成", "格式转换", "淡入淡出", "混音"), names(favourites));
    }

    @Test
    public void aGroupRowSendsItsJoinIntent() {
        GroupActivity groups = open(GroupActivity.class, R.id.lly_my, R.id.lly_group);
        // Taps the second group row.
        groups.findViewById(R.id.lly_qun2).performClick();
        // getNextStartedActivity also takes the intent off the shadow's queue.
        Intent join = shadowOf(groups).getNextStartedActivity();
        // Each assertion passes the whole data string as its message, so a failed check prints the
        // link.
        assertTrue(join.getDataString(), join.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(join.getDataString(), join.getDataString().endsWith("QQ_GROUP_KEY_2"));
    }

    @Test
    public void theChineseAndEnglishCheckerRowsOpenTheirOwnPages() {
        ToolActivity tools = open(ToolActivity.class, R.id.lly_my, R.id.lly_tool);
        // Each click starts a page, and each intent is taken from the queue in turn. chinese
        // therefore holds the first row's intent and english the second's.
        tools.findViewById(R.id.lly_tool_3).performClick();
        Intent chinese = shadowOf(tools).getNextStartedActivity();
        tools.findViewById(R.id.lly_tool_4).performClick();
        Intent english = shadowOf(tools).getNextStartedActivity();
        // The second row's page title is checked exactly.
        assertEquals("英语语法纠错", english.getStringExtra(DirectionActivity.DATA_TITLE));
        // The two rows pass different URLs under DirectionActivity's URL key.
        assertNotEquals(chinese.getStringExtra(DirectionActivity.DATA_URL), english.getStringExtra(DirectionActivity.DATA_URL));
    }

    /** The editor's row of the named tool. */
    private static View row(Activity editor, String name) {
        // Scans only the list's laid-out children, so a row has to be on screen to be found.
        for (View cell : cells(editor.findViewById(R.id.rlv_menu))) {
            // contentEquals compares the CharSequence text without building a String first.
            if (name.contentEquals(((TextView) cell.findViewById(R.id.tv_tool_name)).getText())) {
                return cell;
            }
        }
        // Fails the test with the tool's name when no laid-out row shows it.
        throw new AssertionError(name + " not shown");
    }

    /**
     * Collects the tool names of the group's rlv_menu children in child order, which is the order
     * checked against the expected list.
     */
    private static List<String> names(View group) {
        List<String> names = new ArrayList<>();
        for (View cell : cells(group.findViewById(R.id.rlv_menu))) {
            names.add(((TextView) cell.findViewById(R.id.tv_tool_name)).getText().toString());
        }
        return names;
    }

    /**
     * Copies the list's direct children by index. For a recycling list, these are only the rows
     * laid out at the moment.
     */
    private static List<View> cells(ViewGroup list) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cells.add(list.getChildAt(i));
        }
        return cells;
    }

    /**
     * Taps a tab in the home tab bar, then the first shown view with the row id anywhere in the
     * home window. It then builds the activity that tap started, as the given type.
     */
    private <T extends Activity> T open(Class<T> type, int tab, int row) {
        ((View) home.findViewById(R.id.lly_my).getParent()).findViewById(tab).performClick();
        // Runs the posted work so the tab's page is visible before the row search.
        shadowOf(Looper.getMainLooper()).idle();
        // The isShown filter skips views with the same id on pages that are hidden.
        View rowView = TestHost.find(home.getWindow().getDecorView(), v -> v.getId() == row && v.isShown());
        rowView.performClick();
        return TestHost.next(home, type);
    }
}
