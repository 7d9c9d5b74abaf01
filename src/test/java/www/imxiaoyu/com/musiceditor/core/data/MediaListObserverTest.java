/*
 * Checks that the media-list observer reads each list folder separately. A Seen records every list
 * and refresh it is told for one list type. updateAllList and updateMusic queue reads on a worker,
 * and settle waits for that worker, then runs the main looper so the results arrive. Observers for
 * the cut and other lists are registered up front and all three are removed at the end, so tests
 * that run later in the same process get no calls from them.
 */
package www.imxiaoyu.com.musiceditor.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;

@RunWith(RobolectricTestRunner.class)
public class MediaListObserverTest {

    /** What one list's observer was told. */
    private static class Seen implements OnMediaListListener {
        /**
         * Each callback appends one list of paths, so the size counts deliveries and last() gives
         * the newest. The test compares sizes before and after an update to prove a list was not
         * told.
         */
        final List<List<String>> lists = new ArrayList<>();
        /**
         * Counts finishRefresh calls; the test only needs two or more on the cut observer.
         */
        int refreshes;

        @Override
        public void callback(List<File5Entity> list) {
            // Only the paths are kept, so the assertions compare plain strings rather than
            // entities.
            List<String> paths = new ArrayList<>();
            for (File5Entity entity : list) {
                paths.add(entity.getPath());
            }
            lists.add(paths);
        }

        @Override
        public void finishRefresh() {
            refreshes++;
        }

        /**
         * Throws if no list has been delivered yet, so calling it also proves that at least one
         * callback came.
         */
        List<String> last() {
            return lists.get(lists.size() - 1);
        }
    }

    @Test
    public void anOutputRefreshesTheListOfItsFolderOnly() throws Exception {
        TestHost.setUp();
        // The shared utilities read a static context, so the Robolectric application is put there
        // before any list is read.
        SystemUtils.context = RuntimeEnvironment.getApplication();
        File cut = new File(MyPathConfig.getCutPath());
        File first = TestHost.tone(cut, "first.mp3", 1);
        // This non-audio file sits in the cut folder, and the first assertion shows it is left
        // out: the cut list holds only first.mp3.
        new File(cut, "notes.txt").createNewFile();

        Seen cutList = new Seen();
        Seen otherList = new Seen();
        MediaListObserver.addObserver(MusicListTypeEnum.CUT, cutList);
        MediaListObserver.addObserver(MusicListTypeEnum.OTHER, otherList);
        // As the home screen does on start (lists read by an earlier test stay cached).
        MediaListObserver.updateAllList();
        settle();
        assertEquals(List.of(first.getPath()), cutList.last());
        // Nothing was written to the other folder, so its list arrives empty but still arrives.
        assertTrue(otherList.last().isEmpty());

        // A tool writes a new cut: the cut list is read again, newest first.
        File second = TestHost.tone(cut, "second.wav", 1);
        // Ten seconds newer than the first file, which makes the newest-first order certain even
        // where timestamps are coarse.
        second.setLastModified(first.lastModified() + 10_000);
        // How many lists the other observer has had so far; the cut update must not add to it.
        int otherCalls = otherList.lists.size();
        MediaListObserver.updateMusic(File5Entity.initByFile(second.getPath()));
        settle();
        assertEquals(List.of(second.getPath(), first.getPath()), cutList.last());
        assertEquals(otherCalls, otherList.lists.size());

        // An output in the "other" folder reaches that list and leaves the cut list alone.
        File mixed = TestHost.tone(new File(MyPathConfig.getOtherPath()), "mixed.mp3", 1);
        int cutCalls = cutList.lists.size();
        MediaListObserver.updateMusic(File5Entity.initByFile(mixed.getPath()));
        settle();
        assertEquals(List.of(mixed.getPath()), otherList.last());
        assertEquals(cutCalls, cutList.lists.size());
        // Requires at least two finishRefresh calls on the cut observer after the reads above,
        // without fixing which reads send them.
        assertTrue(cutList.refreshes >= 2);

        // A new observer gets the list at once, without another read.
        Seen late = new Seen();
        // The new observer is handed the cached cut list at once, which is why last() works here
        // without a settle call.
        MediaListObserver.addObserver(MusicListTypeEnum.CUT, late);
        assertEquals(cutList.last(), late.last());
        MediaListObserver.removeObserver(MusicListTypeEnum.CUT, cutList);
        MediaListObserver.removeObserver(MusicListTypeEnum.CUT, late);
        MediaListObserver.removeObserver(MusicListTypeEnum.OTHER, otherList);
    }

    /** Waits until the single worker has run every queued read, then delivers their results. */
    private static void settle() throws InterruptedException {
        // Tasks run in order on one worker, so this marker task runs only after every read queued
        // before it.
        CountDownLatch done = new CountDownLatch(1);
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Fails instead of hanging if the worker is stuck for a minute.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // The reads deliver their results through the main looper, which only runs its queued work
        // when idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
