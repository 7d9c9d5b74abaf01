/*
 * Opens each audio tool from a file's menu through ToolScreens.fromFileMenu and checks that the
 * tool screen shows the file's name. Each screen is closed before the next tool is opened. The
 * reverse tool then saves, ToolScreens.result waits for the result screen and the OTHER home list,
 * and TestHost probes the output's codec and length.
 */
package www.imxiaoyu.com.musiceditor.module.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;

/** The audio tools opened from a file's menu, with that file. */
@RunWith(RobolectricTestRunner.class)
public class FileMenuToolsTest {

    @Test
    public void eachToolOpensWithTheFileAndReverseRunsOnIt() {
        // TestHost.setUp returns the storage root, and the three-second tone goes straight into
        // it.
        File song = TestHost.tone(TestHost.setUp(), "melody.mp3", 3);
        // One home screen is used for every opening.
        Activity home = ToolScreens.home();
        for (String tool : new String[]{"剪切", "合成", "格式转换", "混音", "变速变调", "淡入淡出", "修改音量", "定制时长"}) {
            Activity screen = ToolScreens.fromFileMenu(home, song, tool);
            // Each screen shows some text that contains "melody", the file's name without its
            // extension. The tool name is the assertion message, so a failure names the tool.
            assertTrue(tool, shows(screen.getWindow().getDecorView(), "melody"));
            // Finishes each screen before the next tool is opened from the same home screen.
            screen.finish();
        }

        Activity upend = ToolScreens.fromFileMenu(home, song, "音频倒放");
        upend.findViewById(R.id.tv_save).performClick();
        // result waits for the result screen and for the OTHER list to include the output.
        File reversed = ToolScreens.result(upend, MusicListTypeEnum.OTHER);
        // The output keeps the mp3 codec.
        assertEquals("mp3", TestHost.audioStream(reversed, "codec_name"));
        // Reversing keeps the length: 3.0 seconds, within 0.1.
        assertEquals(3.0, TestHost.duration(reversed), 0.1);
    }

    /**
     * True when any TextView under the view contains the text as a substring, unlike ToolScreens,
     * which needs an exact match.
     */
    private static boolean shows(View view, String text) {
        return TestHost.find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }
}
