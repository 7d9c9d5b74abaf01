/*
 * Robolectric test of AudioAdMixView's touch handling. A 400x214 px view is zoomed in, given a 6 s
 * background and a 2 s ad built from generated tones, and then dragged at several points. A drag
 * on the ad's row, over the ad, moves only the ad's start time and fires the data-change listener
 * once. The other drags leave both start times and the listener untouched.
 */
package www.imxiaoyu.com.musiceditor.module.tool.mix2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AudioAdMixViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The down, move and up events share one timestamp and go straight to onTouchEvent, so the
     * move covers the whole distance in a single step.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void draggingTheAdMovesOnlyItsStartTime() {
        TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        File bgFile = TestHost.tone(folder.getRoot(), "bg.mp3", 6);
        File adFile = TestHost.tone(folder.getRoot(), "ad.ogg", 2);

        AudioAdMixView view = new AudioAdMixView(RuntimeEnvironment.getApplication(), null);
        // Exact measure and layout fix the row geometry that the pixel coordinates of every drag
        // below depend on.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(214, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 214);
        // 500 -> 200 -> 100 -> 50 ms per dp
        view.levelEnlarge();
        view.levelEnlarge();
        view.levelEnlarge();

        MusicEntity bgMusic = MediaUtils.initMusic(bgFile.getPath());
        // getAdMixByMusic builds the view's entity from a MusicEntity: it copies the length and,
        // where a reader handles the format, the waveform data.
        AudioAdMixView.AdMixEntity bg = view.getAdMixByMusic(bgMusic);
        AudioAdMixView.AdMixEntity ad = view.getAdMixByMusic(MediaUtils.initMusic(adFile.getPath()));
        // mp3 gets its waveform read, a format the readers lack is drawn flat
        assertNotNull(bg.dbData);
        assertNull(ad.dbData);
        // The entity's musicTime is taken from the MusicEntity's time.
        assertEquals(bgMusic.getTime(), bg.musicTime);
        view.setBgMusic(bg);
        view.setAdMusic(ad);

        List<AudioAdMixView.AdMixEntity> changes = new ArrayList<>();
        // Every entity the view reports as changed is collected, so the count shows how many drags
        // counted as moves.
        view.setOnDataChangeListener(changes::add);

        // rows: time marks 14 px, background 14-114, ad 114-214; 50 ms a pixel
        // on the ad, 50 px to the right: it starts 2.5 s later
        drag(view, 10, 60, 180);
        // The 50 ms tolerance is one pixel's worth at this zoom.
        assertEquals(2500, ad.startTime, 50);
        assertEquals(1, changes.size());
        assertSame(ad, changes.get(0));

        // further left than its start: it stops at 0
        drag(view, 70, 0, 180);
        assertEquals(0, ad.startTime);
        assertEquals(2, changes.size());

        // the ad's row beside the ad, and the background's row, only scroll the time line
        drag(view, 300, 200, 180);
        drag(view, 10, 0, 50);
        assertEquals(0, ad.startTime);
        assertEquals(0, bg.startTime);
        // The count is still 2, so scrolling the time line reports no change.
        assertEquals(2, changes.size());
    }
}
