/*
 * Robolectric tests of the separation screen against a local server that the class starts once
 * through TestHost.server. Each test signs in a user with a set number of points, opens
 * SeparateActivity for a generated song through startThisActivity, and clicks the first row's
 * upload. Task state is followed through SeparateCache and the server's state JSON. Downloads go
 * through a chain of popups: track choice, an optional notice, then a name editor, which the
 * download and latestPopup helpers walk through. The cases covered are a full separation with both
 * downloads, no points, a refund, and a track missing from the server.
 */
package www.imxiaoyu.com.musiceditor.module.tool.separate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.syvivel.common.utils.SystemUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.SeparateCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;

@RunWith(RobolectricTestRunner.class)
public class SeparateActivityTest {

    @BeforeClass
    public static void server() {
        // The server is started once before any test; the tests later call TestHost.server() again
        // to reach its files directory.
        TestHost.server();
    }

    /**
     * A song from the per-file menu is uploaded, the server task is created and one point is used;
     * once the task is done both tracks are downloaded into the app's "other" folder.
     */
    @Test
    public void songIsSeparatedIntoTwoDownloadedTracks() {
        File root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        // A plain host activity is used because Robolectric does not launch the next activity
        // itself: the intent startThisActivity sends is read back through shadowOf(host) and built
        // by hand.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The user starts with 2 points, and the upload is expected to spend one of them.
        TestHost.signIn(host, "u-separate", 2);
        File song = TestHost.tone(new File(root, "Music"), "song.mp3", 3);

        SeparateActivity.startThisActivity(host, song.getPath());
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(SeparateActivity.class, intent).setup().get();
        View row = row(screen);
        row.findViewById(R.id.rly_upload).performClick();
        awaitSeparated();
        // The paid point count falls from 2 to 1 once the task is paid.
        TestHost.await(() -> UserCache.getUserPoint().getPayPoint() == 1);

        // Back on the list later: the row asks for the task's state and offers the download.
        screen.finish();
        // The screen is rebuilt from a plain intent with no song path, so its row comes from the
        // stored task list and the row fetches its state from the server.
        screen = Robolectric.buildActivity(SeparateActivity.class, new Intent(host, SeparateActivity.class)).setup().get();
        View done = row(screen);
        TestHost.await(() -> done.findViewById(R.id.rly_down).getVisibility() == View.VISIBLE);
        assertEquals("处理成功，请点击右边的下载按钮", ((TextView) done.findViewById(R.id.tv_status)).getText().toString());

        File other = new File(MyPathConfig.getOtherPath());
        // A paid task not yet downloaded could still be refunded: the first download says so first.
        download(done, R.id.rly_down_people, "人声", true);
        download(done, R.id.rly_down_sound, "伴奏", false);
        // The server's vocal track is mono and the accompaniment is stereo; the probe returns the
        // channel counts as strings.
        assertEquals("1", TestHost.audioStream(new File(other, "人声.mp3"), "channels"));
        assertEquals("2", TestHost.audioStream(new File(other, "伴奏.mp3"), "channels"));
        // The accompaniment keeps the song's 3 s length.
        assertEquals(3, TestHost.duration(new File(other, "伴奏.mp3")), 0.2);
    }

    /** Without a point (and not a member) the song is not uploaded: the screen asks to buy points. */
    @Test
    public void withoutPointsNothingIsUploaded() {
        File root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.signIn(host, "u-no-points", 0);
        File song = TestHost.tone(new File(root, "Music"), "song.mp3", 2);
        File uploads = new File(TestHost.server(), "files/input");
        // The upload directory may not exist yet, in which case the count starts at 0.
        int before = uploads.isDirectory() ? uploads.list().length : 0;

        SeparateActivity.startThisActivity(host, song.getPath());
        Activity screen = Robolectric.buildActivity(SeparateActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        row(screen).findViewById(R.id.rly_upload).performClick();

        // The popup is already showing right after the click, before any idling.
        assertEquals("积分不足", ((TextView) latestPopup().getContentView().findViewById(R.id.tv_title)).getText().toString());
        // Idling 2 s gives any upload that had been posted time to run before the files are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, uploads.isDirectory() ? uploads.list().length : 0);
    }

    /** A task paid with a point and not yet downloaded can give its point back, which removes it. */
    @Test
    public void paidTaskRefundsItsPoint() {
        File root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.signIn(host, "u-refund", 1);
        File song = TestHost.tone(new File(root, "Music"), "song.mp3", 2);

        SeparateActivity.startThisActivity(host, song.getPath());
        Activity screen = Robolectric.buildActivity(SeparateActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        row(screen).findViewById(R.id.rly_upload).performClick();
        // The single point is spent, which shows the task was paid.
        TestHost.await(() -> UserCache.getUserPoint().getPayPoint() == 0);
        row(screen).findViewById(R.id.rly_more).performClick();
        ViewGroup menu = latestPopup().getContentView().findViewById(R.id.lly_add_menu);
        View refund = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = menu.getChildAt(i).findViewById(R.id.tv_item);
            // Only an item with exactly this text sets refund; every other item leaves it as it
            // was.
            refund = item.getText().toString().equals("效果不满意，退回积分") ? item : refund;
        }
        assertNotNull(refund);
        refund.performClick();
        // This confirms the refund in the popup the menu item opened.
        latestPopup().getContentView().findViewById(R.id.tv_right).performClick();

        TestHost.await(() -> UserCache.getUserPoint().getPayPoint() == 1);
        assertEquals("积分清退成功", ((TextView) latestPopup().getContentView().findViewById(R.id.tv_title)).getText().toString());
        // The refunded task is removed from the cached list.
        assertEquals(0, SeparateCache.getList().size());
    }

    /** A done task whose track is gone from the server: the download says it failed and saves nothing. */
    @Test
    public void trackGoneFromServerIsNotSaved() {
        File root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.signIn(host, "u-gone", 1);
        File song = TestHost.tone(new File(root, "Music"), "song.mp3", 2);

        SeparateActivity.startThisActivity(host, song.getPath());
        Activity screen = Robolectric.buildActivity(SeparateActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        row(screen).findViewById(R.id.rly_upload).performClick();
        String id = awaitSeparated();
        // Deleting this task's vocal output on the server makes its download fail; assertTrue also
        // shows the file existed.
        assertTrue(new File(TestHost.server(), "files/output/" + id + "_vocals.mp3").delete());

        screen.finish();
        View done = row(Robolectric.buildActivity(SeparateActivity.class, new Intent(host, SeparateActivity.class)).setup().get());
        TestHost.await(() -> done.findViewById(R.id.rly_down).getVisibility() == View.VISIBLE);
        done.findViewById(R.id.rly_down).performClick();
        // Choose the vocals, pass the first-download notice, then name the file and confirm.
        latestPopup().getContentView().findViewById(R.id.rly_down_people).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_go).performClick();
        ((EditText) latestPopup().getContentView().findViewById(R.id.et_content)).setText("人声");
        latestPopup().getContentView().findViewById(R.id.btn_right).performClick();
        // The popup showing right after the confirm is the loading one, and its closing ends the
        // wait.
        PopupWindow loading = latestPopup();
        TestHost.await(() -> !loading.isShowing());
        assertEquals("下载出错", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(MyPathConfig.getOtherPath(), "人声.mp3").exists());
    }

    /** Waits until the server has separated the task of the list's first song; returns its id. */
    private static String awaitSeparated() {
        // First the server's task must be recorded in the cache; then the server's state must list
        // that task with status 2, the state this test waits for.
        TestHost.await(() -> SeparateCache.getList().get(0).getWebSeparateEntity() != null);
        String id = SeparateCache.getList().get(0).getWebSeparateEntity().getTaskId();
        TestHost.await(() -> TestHost.serverState(null).getAsJsonArray("tasks").asList().stream().map(JsonElement::getAsJsonObject)
                .anyMatch(t -> t.get("taskId").getAsString().equals(id) && t.get("taskStatus").getAsInt() == 2));
        return id;
    }

    /** Download one track under a name: the menu's choice, the notice before a first download, the name. */
    private static void download(View row, int choice, String name, boolean notice) {
        row.findViewById(R.id.rly_down).performClick();
        latestPopup().getContentView().findViewById(choice).performClick();
        // The notice popup appears only when it is expected, and the check tells it apart by its
        // class.
        assertEquals(notice, latestPopup() instanceof SeparateDownToastPopupWindow);
        if (notice) {
            latestPopup().getContentView().findViewById(R.id.tv_go).performClick();
        }
        // The editor is kept so the wait below can tell it from the popups opened after it.
        PopupWindow editor = latestPopup();
        ((EditText) editor.getContentView().findViewById(R.id.et_content)).setText(name);
        // The wait needs a popup newer than the editor that shows the success text.
        editor.getContentView().findViewById(R.id.btn_right).performClick();
        // one download at a time: the next one is dropped until this one says it is done
        TestHost.await(() -> latestPopup() != editor && TestHost.shown(latestPopup().getContentView(), "下载成功") != null);
    }

    /** The first row of the task list, once laid out. */
    private static View row(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rlv_file);
        // Idling 500 ms lets the adapter bind and lay out the rows before the first child is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(list.getChildAt(0));
        return list.getChildAt(0);
    }

    private static PopupWindow latestPopup() {
        // Robolectric tracks the latest popup window for the whole application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
