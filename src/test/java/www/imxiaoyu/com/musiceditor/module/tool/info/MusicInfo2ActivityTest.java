/*
 * Tests the tag editor screen. Title and artist are typed in, then a cover is picked through the
 * Matisse image picker and later cleared by a long press. A second test renames the file. Tags are
 * read back straight from the song with jaudiotagger, so each check sees what the screen wrote to
 * the file. The edit helper opens a row's editor popup, types, confirms and runs a layout pass
 * before the next step.
 */
package www.imxiaoyu.com.musiceditor.module.tool.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.syvivel.common.utils.SystemUtils;
import com.zhihu.matisse.ui.MatisseActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.module.tool.effect.Screens;

@RunWith(RobolectricTestRunner.class)
public class MusicInfo2ActivityTest {

    /**
     * Reads the tag afresh on every call, so each assertion sees the file as it is on disk at that
     * moment.
     */
    private static Tag tag(File file) throws Exception {
        return AudioFileIO.read(file).getTag();
    }

    /** Clicks the row and types the text into the editor it opens. */
    private static void edit(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        View popup = Screens.popup();
        ((EditText) popup.findViewById(R.id.et_content)).setText(text);
        popup.findViewById(R.id.btn_right).performClick();
        Screens.layout();
    }

    @Test
    public void tagsAndCover() throws Exception {
        File root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        File song = TestHost.tone(root, "info_song.mp3", 2);
        // A 16x16 single-frame red PNG is made in the public DCIM folder for the gallery picker to
        // offer.
        File cover = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "cover.png");
        cover.getParentFile().mkdirs();
        TestHost.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=red:s=16x16", "-frames:v", "1", cover.getPath());

        MusicInfo2Activity screen = Screens.open(MusicInfo2Activity.class, host -> MusicInfo2Activity.startThisActivity(host, null));
        Screens.pick(screen, R.id.lly_select_music, song);
        edit(screen, R.id.lly_music_name, "夜曲");
        edit(screen, R.id.lly_singer, "某歌手");
        assertEquals("夜曲", tag(song).getFirst(FieldKey.TITLE));
        assertEquals("某歌手", tag(song).getFirst(FieldKey.ARTIST));

        // the cover, picked through the image picker from the gallery
        screen.findViewById(R.id.lly_avatar).performClick();
        // The avatar row starts the picker for a result. That intent is captured to check that it
        // targets MatisseActivity.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is built from that intent, and its result code and data are handed back to
        // the tag screen as a return from it.
        Activity gallery = Robolectric.buildActivity(MatisseActivity.class, picker).setup().get();
        shadowOf(screen).receiveResult(picker, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Screens.layout();
        assertNotNull(tag(song).getFirstArtwork());
        // Adding the cover keeps the title written earlier.
        assertEquals("夜曲", tag(song).getFirst(FieldKey.TITLE));

        // a long press clears it
        screen.findViewById(R.id.lly_avatar).performLongClick();
        // The long press opens a confirmation, and its right button clears the artwork.
        Screens.popup().findViewById(R.id.tv_right).performClick();
        Screens.layout();
        assertNull(tag(song).getFirstArtwork());
        // The tag edits leave the audio at its 2 s length.
        assertEquals(2, TestHost.duration(song), 0.1);
    }

    /** Renaming the file from the tags screen leaves the file under the new name only. */
    @Test
    public void renameLeavesNoDuplicate() {
        File root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        File song = TestHost.tone(root, "old_name.mp3", 2);

        MusicInfo2Activity screen = Screens.open(MusicInfo2Activity.class, host -> MusicInfo2Activity.startThisActivity(host, null));
        Screens.pick(screen, R.id.lly_select_music, song);
        edit(screen, R.id.lly_file_name, "new_name");
        // The renamed file is in the same folder, keeps its extension and still lasts 2 s, and the
        // old path no longer exists.
        assertEquals(2, TestHost.duration(new File(root, "new_name.mp3")), 0.1);
        assertFalse(song.exists());
    }
}
