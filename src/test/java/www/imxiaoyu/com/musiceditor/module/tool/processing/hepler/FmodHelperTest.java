/*
 * Robolectric test of FmodHelper's save after a preview. A 6 s WAV is loaded for playback and
 * paused, then saved at 1.5x speed with a pitch shift, using the call order the speed/pitch screen
 * uses. Each listener is set before the call that fires it, and the test waits on each one with
 * TestHost.await.
 */
package www.imxiaoyu.com.musiceditor.module.tool.processing.hepler;

import static org.junit.Assert.assertEquals;

import com.qualavel.entity.FmodDspEntity;
import com.qualavel.entity.FmodDspPitchShiftEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.TestHost;

@RunWith(RobolectricTestRunner.class)
public class FmodHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveRendersTheChosenSpeedAfterThePreviewLoaded() {
        TestHost.setUp();
        File source = TestHost.tone(folder.getRoot(), "voice.wav", 6);
        File saved = new File(folder.getRoot(), "saved.wav");
        FmodHelper helper = new FmodHelper();
        // Single-element arrays let the listener lambdas store their results for the waits and
        // assertions.
        boolean[] ready = {false};
        helper.setOnInitListener(isReady -> ready[0] = isReady);
        helper.initWav(source.getPath());
        // Waiting for the init callback makes the save start only after the preview has loaded.
        TestHost.await(() -> ready[0]);
        helper.pause();

        // as the speed/pitch screen does: settings follow savePlay once the save has loaded
        FmodDspEntity dsp = new FmodDspEntity();
        dsp.setSpeed(1.5f);
        dsp.setPitchShiftEntity(new FmodDspPitchShiftEntity(1.2f));
        helper.setOnSaveInitListener(isReady -> {
            helper.savePlay();
            helper.updateSaveFmodDspSetting(dsp);
        });
        List<int[]> progress = new ArrayList<>();
        // Each callback's position and duration are kept as a pair, and only the last pair is
        // checked.
        helper.setOnSaveListener((position, duration) -> progress.add(new int[]{position, duration}));
        String[] finished = {null};
        // The finish listener receives the output path, and its arrival ends the wait below.
        helper.setOnSaveFinishListener(path -> finished[0] = path);
        helper.saveMusic(source.getPath(), saved.getPath(), dsp);
        TestHost.await(() -> finished[0] != null);

        assertEquals(saved.getPath(), finished[0]);
        // 1.5 times as fast: 6 s of input become 4 s
        assertEquals(4.0, TestHost.duration(saved), 0.1);
        // progress runs over the input's length in ms and ends there
        int[] last = progress.get(progress.size() - 1);
        // The last reported position equals the duration, so progress reaches the end.
        assertEquals(last[1], last[0]);
        // Progress is reported over the 6000 ms input, not the 4000 ms output.
        assertEquals(6000, last[1], 100);
    }
}
