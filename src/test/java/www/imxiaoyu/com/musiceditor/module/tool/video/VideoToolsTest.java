package www.imxiaoyu.com.musiceditor.module.tool.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.success.SuccessActivity;
import www.imxiaoyu.com.musiceditor.module.success.SuccessVideoActivity;

/** The video tools, each from its screen: input through the screen's picker, output read back with ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    private Activity home;
    // the storage outlives a test, so every input name here is new
    private final String clip = "clip" + System.nanoTime();

    @Before
    public void setUp() {
        TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void extractsTheSoundOfAPickedVideo() {
        File video = TestHost.video(new File(MyPathConfig.getVideoPath()), clip + ".mp4", 3);
        AppRoute.startTransVideoActivity(home);
        TransVideoActivity screen = open(home, TransVideoActivity.class);

        screen.findViewById(R.id.lly_select_music).performClick();
        pick(screen, video, MusicListTypeEnum.VIDEO_ALL);
        assertEquals(clip, ((TextView) screen.findViewById(R.id.tv_music_name)).getText().toString());
        screen.findViewById(R.id.tv_save).performClick();

        File out = new File(result(screen, SuccessActivity.class, "music", MusicEntity.class).getPath());
        assertEquals(MyPathConfig.getOtherPath(), out.getParent());
        assertEquals("mp3", TestHost.audioStream(out, "codec_name"));
        assertEquals(3.0, TestHost.duration(out), 0.2);
    }

    @Test
    public void putsMusicOnAPickedVideo() {
        File video = TestHost.video(new File(MyPathConfig.getVideoPath()), clip + ".mp4", 3);
        File music = new File(MyPathConfig.getCutPath(), "music" + clip + ".mp3");
        TestHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=22050:cl=mono", "-t", "4", music.getPath());
        ComposeVideoActivity.startThisActivity(home, null, null);
        ComposeVideoActivity screen = open(home, ComposeVideoActivity.class);

        screen.findViewById(R.id.lly_select_music).performClick();
        pick(screen, music, MusicListTypeEnum.ALL);
        screen.findViewById(R.id.lly_select_video).performClick();
        pick(screen, video, MusicListTypeEnum.VIDEO_ALL);
        screen.findViewById(R.id.tv_save).performClick();

        File out = new File(result(screen, SuccessVideoActivity.class, "video", VideoEntity.class).getPath());
        assertEquals(MyPathConfig.getVideoPath(), out.getParent());
        assertEquals(3.0, TestHost.duration(out), 0.2);
        // the sound is the music fitted to the video (the video's own is a 44.1 kHz mono tone)
        assertEquals("aac", TestHost.audioStream(out, "codec_name"));
        assertEquals("48000", TestHost.audioStream(out, "sample_rate"));
        assertEquals(3.0, Double.parseDouble(TestHost.audioStream(out, "duration")), 0.2);
    }

    @Test
    public void reversesAPickedVideo() throws Exception {
        File video = TestHost.video(new File(MyPathConfig.getVideoPath()), clip + ".mp4", 3);
        UpendVideoActivity.startThisActivity(home, null);
        UpendVideoActivity screen = open(home, UpendVideoActivity.class);

        screen.findViewById(R.id.lly_select_music).performClick();
        pick(screen, video, MusicListTypeEnum.VIDEO_ALL);
        screen.findViewById(R.id.cb_music_upend).performClick();
        screen.findViewById(R.id.tv_save).performClick();

        File out = new File(result(screen, SuccessVideoActivity.class, "video", VideoEntity.class).getPath());
        assertEquals(MyPathConfig.getVideoPath(), out.getParent());
        assertEquals(TestHost.duration(video), TestHost.duration(out), 0.2);
        // the output starts where the input ends
        byte[] first = frame(out, "null");
        assertTrue(difference(first, frame(video, "reverse")) < difference(first, frame(video, "null")) / 4);
    }

    @Test
    public void speedsUpAVideoFromTheVideoMenu() {
        File video = TestHost.video(new File(MyPathConfig.getVideoPath()), clip + ".mp4", 6);
        VideoMenuPopupWindow menu = new VideoMenuPopupWindow(home);
        menu.showVideo(MediaUtils.initVideo(video.getPath()));
        menu.getView().findViewById(R.id.rly_speed).performClick();
        SpeedVideoActivity screen = open(home, SpeedVideoActivity.class);

        for (int i = 0; i < 10; i++) {
            screen.findViewById(R.id.rly_speed_plus).performClick();
        }
        assertTrue(((TextView) screen.findViewById(R.id.tv_speed)).getText().toString().endsWith("1.50"));
        screen.findViewById(R.id.tv_save).performClick();

        File out = new File(result(screen, SuccessVideoActivity.class, "video", VideoEntity.class).getPath());
        assertEquals(MyPathConfig.getVideoPath(), out.getParent());
        // picture and sound both last 6 s / 1.5 (the picture to its frame, a tenth of a second)
        assertEquals(4.0, Double.parseDouble(TestHost.run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=duration", "-of", "default=nw=1:nk=1", out.getPath()).trim()), 0.25);
        assertEquals(4.0, Double.parseDouble(TestHost.audioStream(out, "duration")), 0.1);
    }

    /** The first frame of the video after the filter, as 16x12 grey pixels. */
    private static byte[] frame(File video, String filter) throws Exception {
        File raw = File.createTempFile("frame", ".gray");
        TestHost.run("ffmpeg", "-y", "-v", "error", "-i", video.getPath(), "-vf", filter + ",scale=16:12,format=gray",
                "-frames:v", "1", "-f", "rawvideo", raw.getPath());
        return java.nio.file.Files.readAllBytes(raw.toPath());
    }

    /** The summed difference of two grey frames. */
    private static int difference(byte[] a, byte[] b) {
        int sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return sum;
    }

    /** The screen that `from` started last, opened as that intent opens it. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Picks the file in the media picker the screen just opened, by tapping its row in the list. */
    private static void pick(Activity screen, File file, MusicListTypeEnum list) {
        File5Activity picker = open(screen, File5Activity.class);
        MediaListObserver.updateList(list);
        String name = file.getName().replaceAll("\\.[^.]*$", "");
        View row = null;
        for (int i = 0; i < 600 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            row = find(picker.getWindow().getDecorView(), name);
        }
        assertNotNull("no row for " + name, row);
        while (row.getId() != R.id.lly_bg) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(picker.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view that holds the text, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the job to open its result screen and returns the entity handed to it. */
    private static <T> T result(Activity screen, Class<? extends Activity> success, String extra, Class<T> type) {
        TestHost.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(success.getName(), intent.getComponent().getClassName());
        return new Gson().fromJson(intent.getStringExtra(extra), type);
    }
}
