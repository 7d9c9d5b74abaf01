/*
 * Drives the export path from the home screen's cut list. The row's more button and the menu taps
 * open ExportFileActivity, where the new Exports folder is chosen and the paste confirmed. The
 * copy must exist with bytes identical to the source, and the exporter's list is then searched for
 * the copied file's row.
 */
package www.imxiaoyu.com.musiceditor.module.file.file1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;

@RunWith(RobolectricTestRunner.class)
public class ExportFileActivityTest {

    @Test
    public void exportFromTheFileMenuCopiesTheFileToTheChosenFolder() throws Exception {
        File root = TestHost.setUp();
        File song = TestHost.tone(new File(MyPathConfig.getCutPath()), "take-away.mp3", 1);
        File folder = new File(root, "Exports");
        folder.mkdirs();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.lly_cut).performClick();
        TestHost.row(home.switchView.musicView.cutListView.getView(), "take-away").findViewById(R.id.rly_more).performClick();
        TestHost.tap("全部");
        TestHost.tap("导出到路径");

        ExportFileActivity export = TestHost.next(home, ExportFileActivity.class);
        TestHost.row(export.findViewById(R.id.recyclerView), "Exports").performClick();
        TestHost.tap("导出到此处");
        TestHost.tap("确认粘贴");
        File copy = new File(folder, "take-away.mp3");
        assertTrue(copy.isFile());
        // Files.mismatch returns -1 only when both files have the same length and content.
        assertEquals(-1L, Files.mismatch(song.toPath(), copy.toPath()));
        // Looks up the copied file's row in the exporter's list after the paste.
        TestHost.row(export.findViewById(R.id.recyclerView), "take-away.mp3");
    }
}
