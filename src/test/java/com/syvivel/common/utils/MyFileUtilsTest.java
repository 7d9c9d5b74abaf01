/*
 * Exercises the file helpers on real files in a JUnit TemporaryFolder, which is cleared after each
 * test. It covers name splitting, collision-free output names, copying, byte-wise cut and merge,
 * deletion, folder moves, and byte and text round trips. The write and read helpers use UTF-8, so
 * each content assertion compares exact bytes.
 */
package com.syvivel.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyFileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates any missing parent folders first so tests can put files in nested paths. An existing
     * file is overwritten.
     */
    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void namesSplitAtTheLastDotOfTheFileName() {
        // the output names of the tools are built from these two parts
        assertEquals("MP3", MyFileUtils.getPrefix("/sdcard/a.b/song.MP3"));
        assertEquals("live.set", MyFileUtils.getRealFileName("/sdcard/a.b/live.set.wav"));
        // Without a dot the prefix is empty and the whole name is returned.
        assertEquals("", MyFileUtils.getPrefix("/sdcard/a.b/noext"));
        assertEquals("noext", MyFileUtils.getRealFileName("/sdcard/a.b/noext"));
        assertEquals("wav", MyFileUtils.getPrefix(new File("x/y.wav")));
    }

    @Test
    public void noRepeatPathNumbersTakenNames() throws Exception {
        File dir = tmp.newFolder("out");
        // A free name is used as it is. Once song.mp3 exists the counter gives song(1).mp3, and
        // then song(2).mp3.
        assertEquals(new File(dir, "song.mp3").getPath(), MyFileUtils.getNoRepeatPath(dir.getPath(), "song", "mp3"));
        write(new File(dir, "song.mp3"), "1");
        assertEquals(new File(dir, "song(1).mp3").getPath(), MyFileUtils.getNoRepeatPath(dir.getPath(), "song", "mp3"));
        write(new File(dir, "song(1).mp3"), "2");
        assertEquals(new File(dir, "song(2).mp3").getPath(), MyFileUtils.getNoRepeatPath(dir.getPath(), "song", "mp3"));
        // an empty suffix gives no dot
        assertEquals(new File(dir, "song").getPath(), MyFileUtils.getNoRepeatPath(dir.getPath(), "song", ""));
    }

    @Test
    public void copyOverwritesMakesFoldersAndRefusesMissingSource() throws Exception {
        File from = write(new File(tmp.getRoot(), "a.mp3"), "new");
        File to = write(new File(tmp.getRoot(), "deep/er/a.mp3"), "old content");
        // The longer "old content" is fully replaced by "new", so the target is truncated rather
        // than written over in place.
        assertTrue(MyFileUtils.copyFile(from.getPath(), to.getPath()));
        assertEquals("new", read(to));
        File made = new File(tmp.getRoot(), "made/here/b.mp3");
        // Missing parent folders of the target are created.
        assertTrue(MyFileUtils.copyFile(from.getPath(), made.getPath()));
        assertEquals("new", read(made));
        // onto itself: the file keeps its content
        assertTrue(MyFileUtils.copyFile(from.getPath(), from.getPath()));
        assertEquals("new", read(from));
        // A missing source and a folder given as the source both return false.
        assertFalse(MyFileUtils.copyFile(new File(tmp.getRoot(), "none.mp3").getPath(), to.getPath()));
        assertFalse(MyFileUtils.copyFile(tmp.getRoot().getPath(), to.getPath()));
    }

    @Test
    public void cutKeepsTheFirstBytesAndMergeJoinsInOrder() throws Exception {
        File pcm = write(new File(tmp.getRoot(), "a.pcm"), "0123456789");
        File cut = new File(tmp.getRoot(), "cut.pcm");
        // cutFile keeps the first 4 bytes. A length past the end copies all 10 bytes and still
        // succeeds.
        assertTrue(MyFileUtils.cutFile(pcm.getPath(), cut.getPath(), 4));
        assertEquals("0123", read(cut));
        assertTrue(MyFileUtils.cutFile(pcm.getPath(), cut.getPath(), 100));
        assertEquals("0123456789", read(cut));

        File b = write(new File(tmp.getRoot(), "b.pcm"), "abc");
        File all = new File(tmp.getRoot(), "all.pcm");
        // The files are joined in list order, and the same path may appear twice: 3 + 10 + 3 = 16
        // bytes.
        assertTrue(MyFileUtils.mergeFiles(Arrays.asList(b.getPath(), pcm.getPath(), b.getPath()), all.getPath()));
        assertEquals("abc0123456789abc", read(all));
        // One missing input makes the whole merge return false.
        assertFalse(MyFileUtils.mergeFiles(Arrays.asList(b.getPath(), new File(tmp.getRoot(), "none.pcm").getPath()), all.getPath()));
    }

    @Test
    public void deleteDirRemovesTheTreeAndItselfDeleteFileOneFile() throws Exception {
        File cache = tmp.newFolder("cache");
        write(new File(cache, "x.pcm"), "x");
        write(new File(cache, "sub/y.wav"), "y");
        new File(cache, "empty").mkdirs();
        // The tree holds two files, one of them in sub, plus an empty folder, and the expected
        // count is 3. Once the folder is gone the count is 0 rather than an error.
        assertEquals(3, MyFileUtils.getFileCount(cache.getPath()));
        assertTrue(MyFileUtils.deleteDir(cache.getPath()));
        // deleteDir also removes the folder itself.
        assertFalse(cache.exists());
        assertEquals(0, MyFileUtils.getFileCount(cache.getPath()));

        File song = write(new File(tmp.getRoot(), "song.mp3"), "s");
        assertTrue(MyFileUtils.isFile(song.getPath()));
        // A folder and a null path are not treated as files.
        assertFalse(MyFileUtils.isFile(tmp.getRoot().getPath()));
        assertFalse(MyFileUtils.isFile(null));
        // deleteDir accepts a plain file path too.
        assertTrue(MyFileUtils.deleteDir(song.getPath()));
        assertTrue(MyFileUtils.isNotFile(song.getPath()));
        write(song, "s");
        assertTrue(MyFileUtils.deleteFile(song.getPath()));
        assertFalse(song.exists());
        // Deleting a file that is already gone returns false.
        assertFalse(MyFileUtils.deleteFile(song.getPath()));
    }

    @Test
    public void moveFolderRenamesClashesInsteadOfOverwriting() throws Exception {
        File from = tmp.newFolder("mix");
        File to = tmp.newFolder("order");
        write(new File(from, "a.mp3"), "moved a");
        write(new File(from, "b.mp3"), "moved b");
        write(new File(from, "sub/c.mp3"), "moved c");
        write(new File(to, "a.mp3"), "kept a");
        assertTrue(MyFileUtils.moveFolder(from.getPath(), to.getPath()));
        // The existing a.mp3 keeps its content, and the incoming a.mp3 is stored as a(1).mp3.
        assertEquals("kept a", read(new File(to, "a.mp3")));
        assertEquals("moved a", read(new File(to, "a(1).mp3")));
        assertEquals("moved b", read(new File(to, "b.mp3")));
        // Subfolders are recreated in the target along with their files.
        assertEquals("moved c", read(new File(to, "sub/c.mp3")));
        // Afterwards no files remain under the source.
        assertEquals(0, MyFileUtils.getFileCount(from.getPath()));
    }

    @Test
    public void bytesAndTextGoToFilesAndBack() throws Exception {
        // The "cover" folder is created, and the returned path joins the folder and the name.
        String path = MyFileUtils.byte2File(new byte[]{1, 2, 3}, new File(tmp.getRoot(), "cover").getPath(), "a.png");
        assertEquals(new File(tmp.getRoot(), "cover/a.png").getPath(), path);
        assertArrayEquals(new byte[]{1, 2, 3}, MyFileUtils.file2byte(path));
        // A missing file reads as null.
        assertNull(MyFileUtils.file2byte(new File(tmp.getRoot(), "none").getPath()));
        File text = new File(tmp.getRoot(), "t/test.cache");
        // Reading the file back as UTF-8 shows that the Chinese text was written as UTF-8.
        assertTrue(MyFileUtils.string2Path(text.getPath(), "写入测试"));
        assertEquals("写入测试", read(text));
    }
}
