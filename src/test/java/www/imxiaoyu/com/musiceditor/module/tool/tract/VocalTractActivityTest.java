/*
 * Tests the surround, separate and compose channel tools by opening each screen, feeding it a
 * generated tone through its picker or a file menu, saving, and checking the written files with
 * ffprobe and ffmpeg. Each test gets a fresh root and the shared static context. The separate test
 * also subscribes to the shared "other" media list and unsubscribes at its end. channelVolume
 * measures a single channel of an output from a time offset on, which the compose test uses to
 * show that one side goes silent.
 */
package www.imxiaoyu.com.musiceditor.module.tool.tract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.data.OnMediaListListener;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenu3PopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.effect.Screens;

@RunWith(RobolectricTestRunner.class)
public class VocalTractActivityTest {

    /**
     * Storage root returned by TestHost.setUp for each test; the input tones are generated inside
     * it.
     */
    private File root;

    @Before
    public void setUp() {
        root = TestHost.setUp();
        // A static field, so every screen built in the test reads this application as its context.
        SystemUtils.context = RuntimeEnvironment.getApplication();
    }

    /** The mean volume of one channel from the given second on. */
    private static double channelVolume(File file, int channel, double from) {
        // pan=mono|c0=cN keeps only channel N (0 is left, 1 is right) before volumedetect, and -ss
        // ahead of -i seeks the input, so only audio after `from` seconds is measured; for
        // example, channel 1 from 2.3 s in a 3 s file measures the right side's last 0.7 s.
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(TestHost.run("ffmpeg", "-ss", String.valueOf(from),
                "-i", file.getPath(), "-af", "pan=mono|c0=c" + channel + ",volumedetect", "-f", "null", "-"));
        // Fails the test instead of returning a default when ffmpeg printed no mean volume.
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void surround() {
        File in = TestHost.tone(root, "surround_in.mp3", 4);
        VocalTractSurroundActivity screen = Screens.open(VocalTractSurroundActivity.class,
                host -> VocalTractSurroundActivity.startThisActivity(host, null));
        Screens.pick(screen, R.id.lly_select_music, in);
        // One press of the range plus button gives a non-default surround setting before saving.
        screen.findViewById(R.id.iv_range_plus).performClick();
        screen.findViewById(R.id.tv_save).performClick();
        File out = Screens.result(screen);
        // The output must land under the editor folder and stay stereo at the input's 4 s length.
        assertTrue(out.getPath(), out.getPath().startsWith(MyPathConfig.getMusicEditorPath()));
        assertEquals("2", TestHost.audioStream(out, "channels"));
        assertEquals(4, TestHost.duration(out), 0.2);
    }

    /** The preview plays the merged stereo file, and the two one-sided passes it was made from are gone. */
    @Test
    public void surroundPreviewLeavesOnlyWhatItPlays() {
        File in = TestHost.tone(root, "preview_in.mp3", 2);
        VocalTractSurroundActivity screen = Screens.open(VocalTractSurroundActivity.class,
                host -> VocalTractSurroundActivity.startThisActivity(host, null));
        Screens.pick(screen, R.id.lly_select_music, in);
        screen.findViewById(R.id.tv_play).performClick();
        // The player's path moving into the cache folder marks that the generated preview, not the
        // picked input, is playing.
        TestHost.await(() -> MusicPlayHelper.getMusicPath().startsWith(MyPathConfig.getCachePath()));
        File played = new File(MusicPlayHelper.getMusicPath());
        assertEquals("2", TestHost.audioStream(played, "channels"));
        // Only .wav files in the cache are listed; the single one left must be the played file, so
        // the one-sided intermediates must have been deleted.
        File[] wavs = new File(MyPathConfig.getCachePath()).listFiles((dir, name) -> name.endsWith(".wav"));
        assertEquals(List.of(played), Arrays.asList(wavs));
    }

    @Test
    public void separateIntoTwoMonoFiles() {
        // Collects the paths the "other" list reports; each callback clears and refills the list,
        // so it mirrors the latest list.
        List<String> others = new ArrayList<>();
        OnMediaListListener otherList = new OnMediaListListener() {
            @Override
            public void callback(List<File5Entity> list) {
                others.clear();
                for (File5Entity entity : list) {
                    others.add(entity.getPath());
                }
            }

            @Override
            public void finishRefresh() {
            }
        };
        // Registered before saving, so any list update caused by the save reaches the collector.
        MediaListObserver.addObserver(MusicListTypeEnum.OTHER, otherList);
        File in = TestHost.tone(root, "separate_in.mp3", 3);
        VocalTractSeparateActivity screen = Screens.open(VocalTractSeparateActivity.class,
                VocalTractSeparateActivity::startThisActivity);
        Screens.pick(screen, R.id.lly_select_music, in);
        screen.findViewById(R.id.tv_save).performClick();
        // the two outputs show on the screen once written
        View output = screen.findViewById(R.id.lly_output);
        // Checked right after the click: the panel must still be hidden at this point, so it only
        // appears once the files are written.
        assertEquals(View.GONE, output.getVisibility());
        TestHost.await(() -> output.getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.tv_output_left, R.id.tv_output_right}) {
            // Each output's name is read from its text view, and the file is expected in the
            // "other" folder with an .mp3 suffix.
            File out = new File(MyPathConfig.getOtherPath(), ((TextView) screen.findViewById(id)).getText() + ".mp3");
            // in the home screen's "other" list
            TestHost.await(() -> others.contains(out.getPath()));
            // Each side is a mono file covering the input's full 3 s.
            assertEquals("1", TestHost.audioStream(out, "channels"));
            assertEquals(3, TestHost.duration(out), 0.2);
        }
        MediaListObserver.removeObserver(MusicListTypeEnum.OTHER, otherList);
    }

    @Test
    public void composeTwoTracksIntoLeftAndRight() {
        File left = TestHost.tone(root, "compose_left.mp3", 3);
        // The right track is a 2 s WAV, shorter than the 3 s left track and in another format.
        File right = TestHost.tone(root, "compose_right.wav", 2);
        // from the file's menu, the file taken as the left track
        VocalTractComposeActivity screen = Screens.open(VocalTractComposeActivity.class, host -> {
            // The file's own menu opens the compose screen, so the left file arrives without the
            // picker.
            new MusicMenu3PopupWindow(host).showMusic(MediaUtils.initMusic(left.getPath()));
            Screens.choose("立体声合成");
        });
        Screens.choose("导入为左声道");
        Screens.pick(screen, R.id.lly_select_music_right, right);
        screen.findViewById(R.id.tv_save).performClick();
        // The output follows the longer left track, so it lasts 3 s.
        File out = Screens.result(screen);
        assertTrue(out.getPath(), out.getPath().startsWith(MyPathConfig.getMusicEditorPath()));
        assertEquals("2", TestHost.audioStream(out, "channels"));
        assertEquals(3, TestHost.duration(out), 0.2);
        // the shorter right track leaves its channel silent at the end
        assertTrue(channelVolume(out, 0, 2.3) > -30);
        assertTrue(channelVolume(out, 1, 2.3) < -60);
    }
}
