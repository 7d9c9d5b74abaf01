/*
 * Checks MyPathConfig's folder layout under a storage root that TestHost.setUp mounts fresh: the
 * root itself, the app folder named by the my_edit string, and each output folder directly under
 * it, made as a side effect of asking for its path. It then checks that temp paths bring back a
 * deleted cache folder, differ from call to call, and point at files not yet made.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MyPathConfigTest {

    @Test
    public void outputFoldersAreMadeUnderTheAppFolderOfExternalStorage() {
        File root = TestHost.setUp();
        // Set after the storage is mounted and before any path is asked for, since the app
        // folder's name comes from this context's strings.
        SystemUtils.context = RuntimeEnvironment.getApplication();
        File app = new File(root, SystemUtils.context.getString(R.string.my_edit));

        assertEquals(root.getPath(), MyPathConfig.getPath());
        assertEquals(app.getPath(), MyPathConfig.getMusicEditorPath());
        String[] folders = {MyPathConfig.getCutPath(), MyPathConfig.getSplicePath(), MyPathConfig.getConvertPath(),
                MyPathConfig.getOtherPath(), MyPathConfig.getVideoPath(), MyPathConfig.getCachePath()};
        for (String folder : folders) {
            // File.equals compares paths, so each folder must be an immediate child of the app
            // folder, and it must exist once its getter has run.
            assertEquals(app, new File(folder).getParentFile());
            assertTrue(folder, new File(folder).isDirectory());
        }

        // The home screen deletes the cache folder when it closes; the next temp path brings it back.
        MyFileUtils.deleteDir(MyPathConfig.getCachePath());
        String temp = MyPathConfig.getCachePathBySuffix("wav");
        assertTrue(new File(temp).getParentFile().isDirectory());
        assertTrue(temp.endsWith(".wav"));
        assertFalse(new File(temp).exists());
        // Two calls with the same suffix give different names, so one step's temp file cannot
        // overwrite another's.
        assertNotEquals(temp, MyPathConfig.getCachePathBySuffix("wav"));

        // Another app's download folder is only read, never made.
        assertFalse(new File(MyPathConfig.getSniffDownPath()).exists());
    }
}
