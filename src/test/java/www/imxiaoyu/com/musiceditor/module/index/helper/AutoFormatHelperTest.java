/*
 * Runs AutoFormatHelper on a plain Activity and checks where a finished job's output ends up, what
 * format it has and what follows: the result screen started with the file as JSON, the newest
 * history entry, and the other list reporting the path. setUp registers a listener on the OTHER
 * media list and waits until it has answered once, so later waits on otherList see fresh updates;
 * tearDown removes it again. Outputs get names unique to the run, and results are read through
 * startedMusic, which takes the next started intent, so each call sees the screen the latest job
 * opened.
 */
package www.imxiaoyu.com.musiceditor.module.index.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.HistoryCache;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.data.OnMediaListListener;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.entity.HistoryEntity;
import www.imxiaoyu.com.musiceditor.module.success.SuccessActivity;
import www.imxiaoyu.com.musiceditor.module.success.SuccessVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class AutoFormatHelperTest {

    /**
     * A bare Activity is enough: the helper only needs a context to start the result screens and
     * read history.
     */
    private Activity activity;
    private ShadowActivity shadow;
    /**
     * Holds the paths from the OTHER list's latest callback; it is cleared and refilled on each
     * update, so it never keeps stale entries.
     */
    private final List<String> otherList = new ArrayList<>();
    /**
     * Turns true on the listener's first answer; setUp waits on it before any test runs.
     */
    private boolean loaded;
    // the storage outlives a test, so every output name here is new
    private final String song = "song" + System.nanoTime();
    private final OnMediaListListener otherListener = new OnMediaListListener() {
        @Override
        public void callback(List<File5Entity> list) {
            // Both callbacks set the flag, so setUp's wait ends whether the first answer is a list
            // or only a finished refresh.
            loaded = true;
            otherList.clear();
            for (File5Entity entity : list) {
                otherList.add(entity.getPath());
            }
        }

        @Override
        public void finishRefresh() {
            loaded = true;
        }
    };

    @Before
    public void setUp() {
        TestHost.setUp();
        // The helper's code reads this static context, so it must be set before the helper is
        // built.
        SystemUtils.context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
        // Registered before the wait so the first load is not missed; the registration is static,
        // hence the removal in tearDown.
        MediaListObserver.addObserver(MusicListTypeEnum.OTHER, otherListener);
        TestHost.await(() -> loaded);
    }

    @After
    public void tearDown() {
        MediaListObserver.removeObserver(MusicListTypeEnum.OTHER, otherListener);
    }

    @Test
    public void aResultInTheNamedFormatGoesToItsNameListsAndResultScreen() {
        File tmp = TestHost.tone(new File(MyPathConfig.getCachePath()), "echo.wav", 2);
        File out = new File(MyPathConfig.getOtherPath(), "回声_" + song + ".wav");

        // Arguments are the history label, the job's temporary output and the wanted final path;
        // the same WAV format means the temporary file is moved, not converted.
        new AutoFormatHelper(activity).autoFormat("回声_", tmp.getPath(), out.getPath());
        // The list updates asynchronously, so this waits for the new path before the file checks.
        TestHost.await(() -> otherList.contains(out.getPath()));
        assertFalse(tmp.exists());
        // Two seconds in, two seconds out, within a tenth of a second: the move kept the audio
        // intact.
        assertEquals(2.0, TestHost.duration(out), 0.1);
        assertEquals(out.getPath(), startedMusic().getPath());
        // The newest history entry is at index 0, and it records the label and the output path.
        HistoryEntity history = HistoryCache.getHistory(activity).get(0);
        assertEquals("回声_", history.getTypeLabel());
        assertEquals(out.getPath(), history.getOutputList().get(0).getPath());

        // a job that wrote straight to its name keeps the file where it is
        new AutoFormatHelper(activity).autoFormat("均衡器", out.getPath(), out.getPath());
        assertTrue(out.exists());
        assertEquals(out.getPath(), startedMusic().getPath());
        assertEquals("均衡器", HistoryCache.getHistory(activity).get(0).getTypeLabel());
    }

    @Test
    public void anotherFormatIsKeptUnlessAutoFormatIsOn() {
        File cache = new File(MyPathConfig.getCachePath());
        String other = MyPathConfig.getOtherPath();

        // With auto-format off, the result keeps the temporary file's format even though an MP3
        // path was asked for.
        SettingsCache.setAutoFormat(false);
        File tmp = TestHost.tone(cache, "join.wav", 2);
        new AutoFormatHelper(activity).autoFormat("合成", tmp.getPath(), other + "/" + song + ".mp3");
        // The kept file takes the requested name with the source's suffix: "<song>.mp3" becomes
        // "<song>.wav".
        File kept = new File(other, song + ".wav");
        assertEquals(kept.getPath(), startedMusic().getPath());
        // The PCM codec shows no conversion happened, and the requested MP3 path must stay absent.
        assertEquals("pcm_s16le", TestHost.audioStream(kept, "codec_name"));
        assertFalse(new File(other, song + ".mp3").exists());

        SettingsCache.setAutoFormat(true);
        File tmp2 = TestHost.tone(cache, "join2.wav", 2);
        File out = new File(other, song + "-2.mp3");
        new AutoFormatHelper(activity).autoFormat("合成", tmp2.getPath(), out.getPath());
        // Conversion to MP3 finishes later, so the test waits until a result screen has been
        // started.
        TestHost.await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(out.getPath(), startedMusic().getPath());
        // The codec check proves a real conversion, and the temporary WAV is deleted afterwards.
        assertEquals("mp3", TestHost.audioStream(out, "codec_name"));
        assertEquals(2.0, TestHost.duration(out), 0.1);
        assertFalse(tmp2.exists());
    }

    @Test
    public void aVideoResultOpensTheVideoResultScreen() {
        File clip = TestHost.video(new File(MyPathConfig.getVideoPath()), "倒放_" + song + ".mp4", 2);

        // show skips the format step and opens the result screen for an existing video at once.
        new AutoFormatHelper(activity).show("视频倒放", clip.getPath());
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(SuccessVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The video travels as Gson JSON in the "video" extra, read back here into VideoEntity.
        VideoEntity video = new Gson().fromJson(intent.getStringExtra("video"), VideoEntity.class);
        assertEquals(clip.getPath(), video.getPath());
    }

    @Test
    public void aMissingOutputOpensNoResultScreen() {
        // One missing path is used as both input and output, so there is nothing to move or show.
        String missing = MyPathConfig.getCachePath() + "/none.wav";
        new AutoFormatHelper(activity).autoFormat("剪切", missing, missing);
        new AutoFormatHelper(activity).show("视频倒放", MyPathConfig.getVideoPath() + "/none.mp4");
        // Neither call may start a screen; the failure is reported only by a toast.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("失败"));
        // A failed job must leave no history entry either.
        assertTrue(HistoryCache.getHistory(activity).isEmpty());
    }

    /** The music handed to the result screen that was just started. */
    private MusicEntity startedMusic() {
        // getNextStartedActivity removes the intent it returns, so back-to-back calls see
        // successive screens.
        Intent intent = shadow.getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SuccessActivity.class.getName(), intent.getComponent().getClassName());
        return new Gson().fromJson(intent.getStringExtra("music"), MusicEntity.class);
    }
}
