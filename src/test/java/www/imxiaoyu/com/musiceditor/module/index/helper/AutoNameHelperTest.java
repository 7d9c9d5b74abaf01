/*
 * Checks AutoNameHelper's naming of job outputs, both with auto-naming on and with the popup that
 * asks the user when it is off. Names come back through callbacks that add to the named list, so
 * the list order is the order the names were produced and each test checks it by index. Files are
 * created between calls so the helper must step past names already taken, and every base name
 * carries System.nanoTime because files written in one test stay on the test storage.
 */
package www.imxiaoyu.com.musiceditor.module.index.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.syvivel.common.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;

@RunWith(RobolectricTestRunner.class)
public class AutoNameHelperTest {

    private Activity activity;
    /**
     * Shared by every callback in a test; index n holds the nth name produced.
     */
    private final List<String> named = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void autoNamesLandInTheJobsFolderAndNeverReuseAFile() throws Exception {
        // Auto-naming on: the callback runs at once with no popup.
        SettingsCache.setAutoName(activity, true);
        AutoNameHelper helper = new AutoNameHelper(activity);
        String other = MyPathConfig.getOtherPath();
        // the storage outlives a test, so every name here is new
        String song = "song" + System.nanoTime();

        // With the prefix and no file of that name yet, the plain name in the other-list folder
        // comes back.
        helper.getOrderAutoName("降噪_", song, "mp3", named::add);
        assertEquals(other + "/降噪_" + song + ".mp3", named.get(0));
        // Creating the file takes the name, so the next call must step to "(1)".
        assertTrue(new File(named.get(0)).createNewFile());
        helper.getOrderAutoName("降噪_", song, "mp3", named::add);
        assertEquals(other + "/降噪_" + song + "(1).mp3", named.get(1));
        assertTrue(new File(named.get(1)).createNewFile());
        // With both names taken, the static lookup skips to "(2)": the counter rises until a free
        // name is found.
        assertEquals(other + "/降噪_" + song + "(2).mp3", AutoNameHelper.getNotRepeatName(other, "降噪_" + song, "mp3"));
        // an imported file keeps its own name and suffix
        assertEquals(other + "/降噪_" + song + "(2).mp3", helper.getAutoNameNotFormat(other, "降噪_" + song + ".mp3"));

        // a name taken from text never turns into sub-folders
        helper.getAutoName(MyPathConfig.getCutPath(), "", "a/" + song, "wav", named::add);
        // The slash is replaced by a space: "a/<song>" becomes "a <song>", a plain file in the cut
        // folder.
        assertEquals(MyPathConfig.getCutPath() + "/a " + song + ".wav", named.get(2));
        helper.getAutoVideoName("倒放_", song, named::add);
        // Video names go to the video folder and always end in ".mp4".
        assertEquals(MyPathConfig.getVideoPath() + "/倒放_" + song + ".mp4", named.get(3));
    }

    @Test
    public void withAutoNameOffTheUserNamesTheOutputFirst() throws Exception {
        // Auto-naming off: the helper shows a naming popup instead of calling back.
        SettingsCache.setAutoName(activity, false);
        String splice = MyPathConfig.getSplicePath();
        String song = "song" + System.nanoTime();
        // This file takes the plain name, so the popup's suggestion must be the next free one,
        // "<song>(1)".
        assertTrue(new File(splice, song + ".mp3").createNewFile());
        AutoNameHelper helper = new AutoNameHelper(activity);

        helper.getAutoName(splice, "", song, "mp3", named::add);
        // Lets the popup come up; until the user confirms, no name may reach the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(named.isEmpty());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        EditText input = view.findViewById(R.id.et_input);
        assertEquals(song + "(1)", input.getText().toString());
        input.setText("我的合成" + song);
        view.findViewById(R.id.tv_confirm).performClick();
        // The confirmed text is used as typed, in the folder and with the suffix given in the
        // call.
        assertEquals(List.of(splice + "/我的合成" + song + ".mp3"), named);

        // the equalizer and the accurate cut name their output without asking
        helper.getAutoName(true, splice, "均衡器_", song, "mp3", named::add);
        assertEquals(splice + "/均衡器_" + song + ".mp3", named.get(1));
    }
}
