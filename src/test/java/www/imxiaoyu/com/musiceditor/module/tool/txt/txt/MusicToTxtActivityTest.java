/*
 * Tests speech recognition end to end against the local test server. espeak-ng speaks an English
 * phrase into a WAV, and ten minutes of time are bought with the user's single point. The phrase
 * is then submitted as English, and its recognised words are read back on the result screen
 * reached from a reopened task list. lastAsr and txtTime read the server's JSON state afresh on
 * each call, so waits built on them see current values. click idles the main looper before each
 * tap.
 */
package www.imxiaoyu.com.musiceditor.module.tool.txt.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.module.tool.txt.success.MusicToTxtSuccessActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicToTxtActivityTest {

    @BeforeClass
    public static void server() {
        TestHost.server();
    }

    /**
     * A point buys ten minutes on the time page; an English phrase is then submitted from the create
     * page, its length taken off the time, the task listed, and once the server has recognised it the
     * result screen shows its words.
     */
    @Test
    public void spokenPhraseBecomesWordsOnTheResultScreen() {
        File root = TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.signIn(host, "u-asr", 1);
        // The phrase sits under Music/ in the root, and the screen is opened directly on it.
        File phrase = new File(root, "Music/phrase.wav");
        phrase.getParentFile().mkdirs();
        // espeak-ng writes the spoken phrase as a WAV; -s 130 sets its speaking rate.
        TestHost.run("espeak-ng", "-v", "en-us", "-s", "130", "-w", phrase.getPath(), "hello world, good morning");

        MusicToTxtActivity.startActivity(host, MediaUtils.initMusic(phrase.getPath()));
        Activity screen = Robolectric.buildActivity(MusicToTxtActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Time page, one plus step, then confirm: this exchanges the single point for time.
        click(screen, R.id.tv_title_time);
        click(screen, R.id.rly_pay_plus);
        click(screen, R.id.tv_start_convert);
        // 600_000 ms is ten minutes, the amount the one point buys.
        TestHost.await(() -> txtTime("u-asr") == 600_000);
        // The screen must show the same ten minutes in its minutes-and-seconds format.
        TestHost.await(() -> "10分00秒".equals(text(screen, R.id.tv_music_to_txt_time)));
        TestHost.await(() -> UserCache.getUserPoint().getPayPoint() == 0);

        click(screen, R.id.tv_title_create);
        click(screen, R.id.cb_en);
        click(screen, R.id.tv_submit);
        TestHost.await(() -> txtTime("u-asr") < 600_000);
        // The time used is what the submission took off; for example, 600000 - 597300 = 2700 ms
        // for a 2.7 s phrase, which must match the phrase length within 100 ms.
        int used = 600_000 - (int) txtTime("u-asr");
        assertEquals(TestHost.duration(phrase) * 1000, used, 100);
        RecyclerView tasks = screen.findViewById(R.id.rlv_task);
        TestHost.await(() -> tasks.getAdapter().getItemCount() == 1);
        // The task just created is the last entry of the server's asr list; it is kept so its id
        // can be compared once it finishes.
        JsonArray asr = TestHost.serverState(null).getAsJsonArray("asr");
        JsonObject task = asr.get(asr.size() - 1).getAsJsonObject();
        // Waits until the server no longer reports the newest task as running.
        TestHost.await(() -> !"Running".equals(lastAsr().get("task_status").getAsString()));

        // Back on the task list later: the task is asked for again and opens its result.
        Activity again = Robolectric.buildActivity(MusicToTxtActivity.class, new Intent(host, MusicToTxtActivity.class)).setup().get();
        RecyclerView list = again.findViewById(R.id.rlv_task);
        // Idles first so the list's load is posted before its first row is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestHost.await(() -> list.getChildAt(0) != null
                && "任务完成，点击查看结果".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString()));
        list.getChildAt(0).findViewById(R.id.lly_music).performClick();
        // The tap must start the result screen, and that intent is used to build it.
        Intent result = shadowOf(again).getNextStartedActivity();
        assertNotNull(result);
        Activity success = Robolectric.buildActivity(MusicToTxtSuccessActivity.class, result).setup().get();
        String words = text(success, R.id.ev_txt);
        assertFalse(words.isEmpty());
        // The words shown must equal the first entry of the server's result array for the task.
        assertEquals(lastAsr().getAsJsonObject("task_result").getAsJsonArray("result").get(0).getAsString(), words);
        // A matching task id shows that the finished task is the one submitted, not a later one.
        assertEquals(task.get("task_id").getAsString(), lastAsr().get("task_id").getAsString());
    }

    /**
     * Returns the newest recognition task; a missing or empty asr array fails here.
     */
    private static JsonObject lastAsr() {
        JsonArray asr = TestHost.serverState(null).getAsJsonArray("asr");
        return asr.get(asr.size() - 1).getAsJsonObject();
    }

    /**
     * Returns the user's remaining time in ms: 0 when the user has no txtTime field, and -1 when
     * the user is not listed at all.
     */
    private static long txtTime(String userId) {
        for (com.google.gson.JsonElement user : TestHost.serverState(null).getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return user.getAsJsonObject().has("txtTime") ? user.getAsJsonObject().get("txtTime").getAsLong() : 0;
            }
        }
        return -1;
    }

    private static void click(Activity screen, int id) {
        // Half a second of looper time lets pending work, such as page switches, finish before the
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View view = screen.findViewById(id);
        // A missing view fails here instead of with a NullPointerException on the click.
        assertNotNull(view);
        view.performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
