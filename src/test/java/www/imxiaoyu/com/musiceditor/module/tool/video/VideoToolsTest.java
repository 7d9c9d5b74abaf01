/*
 * Drives each video screen as a user would. Inputs are generated with ffmpeg into the app's
 * folders, and each screen is opened from a plain home activity. Files are picked in
 * File5Activity, or external pickers are answered with their own result, then the test saves and
 * rebuilds the result entity from the success screen's intent. Pictures are compared through
 * single raw frames extracted after an ffmpeg filter. Three tests share slideshowOfThreePictures,
 * which writes three coloured PNGs to the public DCIM folder and sets the album screen to two
 * seconds per picture.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.yalantis.ucrop.UCropActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.VideAlbumCache;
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

    /**
     * Plain activity that starts each screen; the intents it records are read by TestHost.next.
     */
    private Activity home;
    // the storage outlives a test, so every input name here is new
    private final String clip = "clip" + System.nanoTime();

    @Before
    public void setUp() {
        TestHost.setUp();
        SystemUtils.context = RuntimeEnvironment.getApplication();
        // Rebuilt before every test, so no started intents carry over between tests.
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void extractsTheSoundOfAPickedVideo() {
        // A 3 s video in the video folder, where the picker's video list can find it.
        File video = TestHost.video(new File(MyPathConfig.getVideoPath()), clip + ".mp4", 3);
        AppRoute.startTransVideoActivity(home);
        TransVideoActivity screen = TestHost.next(home, TransVideoActivity.class);

        screen.findViewById(R.id.lly_select_music).performClick();
        pick(screen, video, MusicListTypeEnum.VIDEO_ALL);
        // The picked video's name without its extension is shown as the music name.
        assertEquals(clip, ((TextView) screen.findViewById(R.id.tv_music_name)).getText().toString());
        screen.findViewById(R.id.tv_save).performClick();

        // SuccessActivity receives a MusicEntity in the "music" extra; the sound must be an mp3 in
        // the "other" folder with the video's 3 s length.
        File out = new File(result(screen, SuccessActivity.class, "music", MusicEntity.class).getPath());
        assertEquals(MyPathConfig.getOtherPath(), out.getParent());
        assertEquals("mp3", TestHost.audioStream(out, "codec_name"));
        assertEquals(3.0, TestHost.duration(out), 0.2);
    }

    @Test
    public void putsMusicOnAPickedVideo() {
        File video = TestHost.video(new File(MyPathConfig.getVideoPath()), clip + ".mp4", 3);
        File music = new File(MyPathConfig.getCutPath(), "music" + clip + ".mp3");
        // A 4 s silent mono mp3 at 22.05 kHz, longer than the 3 s video.
        TestHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=22050:cl=mono", "-t", "4", music.getPath());
        ComposeVideoActivity.startThisActivity(home, null, null);
        ComposeVideoActivity screen = TestHost.next(home, ComposeVideoActivity.class);

        screen.findViewById(R.id.lly_select_music).performClick();
        pick(screen, music, MusicListTypeEnum.ALL);
        screen.findViewById(R.id.lly_select_video).performClick();
        pick(screen, video, MusicListTypeEnum.VIDEO_ALL);
        screen.findViewById(R.id.tv_save).performClick();

        File out = new File(result(screen, SuccessVideoActivity.class, "video", VideoEntity.class).getPath());
        assertEquals(MyPathConfig.getVideoPath(), out.getParent());
        // The output is as long as the video, so the 4 s music is cut to 3 s.
        assertEquals(3.0, TestHost.duration(out), 0.2);
        // the sound is the music fitted to the video (the video's own is a 44.1 kHz mono tone)
        assertEquals("aac", TestHost.audioStream(out, "codec_name"));
        // 48 kHz matches neither the music's 22.05 kHz nor the video's own 44.1 kHz, so the track
        // was re-encoded to aac.
        assertEquals("48000", TestHost.audioStream(out, "sample_rate"));
        assertEquals(3.0, Double.parseDouble(TestHost.audioStream(out, "duration")), 0.2);
    }

    @Test
    public void reversesAPickedVideo() throws Exception {
        File video = TestHost.video(new File(MyPathConfig.getVideoPath()), clip + ".mp4", 3);
        UpendVideoActivity.startThisActivity(home, null);
        UpendVideoActivity screen = TestHost.next(home, UpendVideoActivity.class);

        screen.findViewById(R.id.lly_select_music).performClick();
        pick(screen, video, MusicListTypeEnum.VIDEO_ALL);
        screen.findViewById(R.id.cb_music_upend).performClick();
        screen.findViewById(R.id.tv_save).performClick();

        File out = new File(result(screen, SuccessVideoActivity.class, "video", VideoEntity.class).getPath());
        assertEquals(MyPathConfig.getVideoPath(), out.getParent());
        // Reversing keeps the input's length within 0.2 s.
        assertEquals(TestHost.duration(video), TestHost.duration(out), 0.2);
        // the output starts where the input ends
        byte[] first = frame(out, "scale=16:12", "gray");
        // The output's first frame must be more than four times closer to the input's reversed
        // first frame (its last) than to its plain first frame; for example, 500 against 4000
        // passes, because 500 < 1000.
        assertTrue(difference(first, frame(video, "reverse,scale=16:12", "gray"))
                < difference(first, frame(video, "scale=16:12", "gray")) / 4);
    }

    @Test
    public void speedsUpAVideoFromTheVideoMenu() {
        File video = TestHost.video(new File(MyPathConfig.getVideoPath()), clip + ".mp4", 6);
        VideoMenuPopupWindow menu = new VideoMenuPopupWindow(home);
        menu.showVideo(MediaUtils.initVideo(video.getPath()));
        menu.getView().findViewById(R.id.rly_speed).performClick();
        SpeedVideoActivity screen = TestHost.next(home, SpeedVideoActivity.class);

        // Ten presses must raise the speed to 1.50, so from 1.00 each press adds 0.05.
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

    @Test
    public void makesASlideshowOfTheGalleryPictures() throws Exception {
        VideoAlbumActivity screen = slideshowOfThreePictures();
        screen.findViewById(R.id.lly_rate).performClick();
        // The frame-size popup holds two wheel pickers; dragging them by 2 and 10 rows and
        // confirming must give 320x240.
        View ratio = popup();
        drag(ratio.findViewById(R.id.epv_range), 2);
        drag(ratio.findViewById(R.id.epv_rate), 10);
        ratio.findViewById(R.id.tv_right).performClick();
        assertEquals("320x240", ((TextView) screen.findViewById(R.id.tv_rate)).getText().toString());
        screen.findViewById(R.id.lly_crop_model).performClick();
        tap(popup(), "不裁剪");
        // the wide picture cropped to the video's ratio, so it fills the picture rather than being letterboxed
        RecyclerView list = screen.findViewById(R.id.rlv_file);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three pictures are listed, and index 2 is the wide 640x240 blue one.
        assertEquals(3, list.getAdapter().getItemCount());
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.rly_corp).performClick();
        // Its crop button opens CropActivity, which starts UCropActivity for a result; answer runs
        // that activity and hands its result back.
        answer(TestHost.next(screen, CropActivity.class), UCropActivity.class);
        // the preview plays the pictures over a silent track of their length
        screen.findViewById(R.id.tv_play).performClick();
        // peek waits without taking the intent, which getNextStartedActivity then takes to build
        // the review.
        TestHost.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        ActivityController<VideoAlbumReviewActivity> review = Robolectric.buildActivity(VideoAlbumReviewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 3 pictures × 2 s = 6 s, shown as 00:06.000.
        assertEquals("00:06.000", ((TextView) review.get().findViewById(R.id.tv_time)).getText().toString());
        assertTrue(review.get().findViewById(R.id.btn_pause).isShown());
        // The review is taken through its full lifecycle before the slideshow is saved.
        review.pause().stop().destroy();
        screen.findViewById(R.id.tv_save).performClick();

        File out = new File(result(screen, SuccessVideoActivity.class, "video", VideoEntity.class).getPath());
        assertEquals(MyPathConfig.getVideoPath(), out.getParent());
        // The saved video also lasts 3 × 2 = 6 s, within 0.3 s.
        assertEquals(6.0, TestHost.duration(out), 0.3);
        assertEquals("320x240", TestHost.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=s=x:p=0", out.getPath()).trim());
        // A 2×2 patch at the centre (160, 120) sampled at 1 s, 3 s and 5 s falls in the first,
        // second and third 2 s slots: red, green, blue.
        assertEquals("red", colour(frame(out, "trim=start=1,crop=2:2:160:120", "rgb24")));
        assertEquals("green", colour(frame(out, "trim=start=3,crop=2:2:160:120", "rgb24")));
        assertEquals("blue", colour(frame(out, "trim=start=5,crop=2:2:160:120", "rgb24")));
        // At y = 10, near the top edge, the wide picture is still blue, so no black bar was added
        // above it.
        assertEquals("blue", colour(frame(out, "trim=start=5,crop=2:2:160:10", "rgb24")));
    }

    /** Three gallery pictures at 2 s each over a 1 s music, timed by the pictures: a 6 s slideshow is saved. */
    @Test
    public void makesASlideshowOverAMusicShorterThanItsFade() throws Exception {
        // The 1 s tone goes in the cut folder with the clip's unique name.
        File music = TestHost.tone(new File(MyPathConfig.getCutPath()), "music" + clip + ".mp3", 1);
        VideoAlbumActivity screen = slideshowOfThreePictures();
        screen.findViewById(R.id.lly_select_music).performClick();
        pick(screen, music, MusicListTypeEnum.ALL);
        // The picked music's name, without its extension, is shown on the screen.
        assertEquals("music" + clip, ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        screen.findViewById(R.id.tv_save).performClick();

        File out = new File(result(screen, SuccessVideoActivity.class, "video", VideoEntity.class).getPath());
        assertEquals(MyPathConfig.getVideoPath(), out.getParent());
        assertEquals(6.0, TestHost.duration(out), 0.3);
    }

    /** The first picture dragged by its handle onto the second place: its remove button then takes out that picture. */
    @Test
    public void removesADraggedPicture() throws Exception {
        VideoAlbumActivity screen = slideshowOfThreePictures();
        RecyclerView list = screen.findViewById(R.id.rlv_file);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The card at position 0 holds a.png, the first picture written.
        View card = list.getLayoutManager().findViewByPosition(0);
        View handle = card.findViewById(R.id.iv_drag);
        int[] from = new int[2];
        int[] base = new int[2];
        handle.getLocationInWindow(from);
        list.getLocationInWindow(base);
        // Touch points are relative to the list: the handle's window position minus the list's
        // window position, plus half the handle, gives the handle's centre inside the list.
        float x = from[0] - base[0] + handle.getWidth() / 2f;
        float y = from[1] - base[1] + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Six moves of a fifth of a card width carry the finger 1.2 cards right, and the looper
        // idles 100 ms between moves so the drag can follow.
        for (int step = 1; step <= 6; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + card.getWidth() * step / 5f, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + card.getWidth() * 6 / 5f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a.png has moved from first place to second.
        assertEquals(List.of("b.png", "a.png", "c.png"), names());

        // Position 1 now holds a.png, so removing it leaves b.png and c.png.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rly_remove).performClick();
        assertEquals(List.of("b.png", "c.png"), names());
    }

    /** The names of the slideshow's pictures, in order. */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the order from VideAlbumCache, so it shows what the screen stored, not what the
        // list draws.
        for (String path : VideAlbumCache.getImg()) {
            names.add(new File(path).getName());
        }
        return names;
    }

    /** The slideshow screen with three gallery pictures (red, green, a wide blue) at 2 s each. */
    private VideoAlbumActivity slideshowOfThreePictures() throws Exception {
        // The pictures are written to the shared DCIM folder, and the picker's answer then carries
        // them back to the screen.
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        picture(gallery, "a.png", "0xFF0000", "320x240");
        picture(gallery, "b.png", "0x00FF00", "320x240");
        // The third picture is twice as wide as the others, so it does not fit the 4:3 frame
        // unchanged.
        picture(gallery, "c.png", "0x0000FF", "640x240");
        VideoAlbumActivity.startThisActivity(home, null);
        VideoAlbumActivity screen = TestHost.next(home, VideoAlbumActivity.class);
        screen.findViewById(R.id.lly_select_img).performClick();
        // Runs the picture picker and returns its result to the album screen.
        answer(screen, MatisseActivity.class);
        screen.findViewById(R.id.lly_select_time).performClick();
        tap(popup(), "2秒");
        return screen;
    }

    @Test
    public void savesNothingWithoutAVideoOrAPicture() {
        SpeedVideoActivity.startThisActivity(home, null);
        SpeedVideoActivity speed = TestHost.next(home, SpeedVideoActivity.class);
        // Saving with no video chosen must only show a prompt and start nothing.
        speed.findViewById(R.id.tv_save).performClick();
        assertEquals("请先选择视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(speed).getNextStartedActivity());

        // an empty gallery hands back no picture and the screen stays
        VideoAlbumActivity.startThisActivity(home, null);
        VideoAlbumActivity album = TestHost.next(home, VideoAlbumActivity.class);
        album.findViewById(R.id.lly_select_img).performClick();
        answer(album, MatisseActivity.class);
        assertFalse(album.isFinishing());
        album.findViewById(R.id.tv_save).performClick();
        // With no pictures imported, saving only shows a prompt.
        assertEquals("请先导入图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    /** A picture of one colour made with ffmpeg. */
    private static void picture(File dir, String name, String colour, String size) {
        // The folder is created first so that ffmpeg's output path exists.
        dir.mkdirs();
        // The colour source sized s=WxH gives one frame, written as a single image.
        TestHost.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=" + colour + ":s=" + size,
                "-frames:v", "1", new File(dir, name).getPath());
    }

    /** The name of an RGB pixel's colour: the one channel that is lit, or black. */
    private static String colour(byte[] rgb) {
        String[] names = {"red", "green", "blue"};
        String lit = "black";
        for (int i = 0; i < 3; i++) {
            // Only the first pixel's three bytes are read; a channel above 160 of 255 counts as
            // lit. One lit channel names the colour, two or more give mixed, none gives black. For
            // example, (230, 12, 8) gives red.
            if ((rgb[i] & 0xff) > 160) {
                lit = lit.equals("black") ? names[i] : "mixed";
            }
        }
        return lit;
    }

    /** The content of the popup window shown last. */
    private static View popup() {
        // Half a second of looper time lets the popup be shown before TestHost.popup reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return TestHost.popup();
    }

    /** Taps the shown text in the view, once it is laid out. */
    private static void tap(View root, String text) {
        shown(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Drags a picker's rows up by the given number of rows, then lets go. */
    private static void drag(View picker, int rows) {
        // One row is a fifth of the picker's height, at least one pixel, so a picker not yet laid
        // out still moves.
        float row = Math.max(1f, picker.getHeight() / 5f);
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        // A negative y drags the rows upward by rows × row pixels from the starting point at the
        // top.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, -rows * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, -rows * row, 0));
    }

    /** Runs the screen that `from` started for a result and hands its result back to `from`. */
    private static void answer(Activity from, Class<? extends Activity> screen) {
        // Both calls take from the started queue; the second one must return the same intent, so
        // it is consumed and later checks do not see it.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(intent, shadowOf(from).getNextStartedActivity());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity answering = Robolectric.buildActivity(screen, intent).setup().get();
        // The answering screen's result code and intent, as set during its setup, are delivered
        // back to `from` as if it had finished.
        shadowOf(from).receiveResult(intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
        // One second of looper time lets `from` act on the result it received.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The first frame of the video after the filter, as raw pixels in the format. */
    private static byte[] frame(File video, String filter, String format) throws Exception {
        File raw = File.createTempFile("frame", ".raw");
        // -y overwrites the empty temp file with one filtered frame of raw pixels; for example,
        // 16×12 gray gives 192 bytes and 2×2 rgb24 gives 12.
        TestHost.run("ffmpeg", "-y", "-v", "error", "-i", video.getPath(), "-vf", filter, "-frames:v", "1",
                "-pix_fmt", format, "-f", "rawvideo", raw.getPath());
        return java.nio.file.Files.readAllBytes(raw.toPath());
    }

    /** The summed difference of two grey frames. */
    private static int difference(byte[] a, byte[] b) {
        int sum = 0;
        for (int i = 0; i < a.length; i++) {
            // Walks a's length, so b must be at least as long; masking with 0xff reads the bytes
            // as 0..255 instead of signed values.
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return sum;
    }

    /** Picks the file in the media picker the screen just opened, by tapping its row in the list. */
    private static void pick(Activity screen, File file, MusicListTypeEnum list) {
        File5Activity picker = TestHost.next(screen, File5Activity.class);
        // The list is refreshed first so the newly written file shows up in the picker.
        MediaListObserver.updateList(list);
        // The row is found by the file name without its last extension; for example, clip123.mp4
        // gives clip123.
        TestHost.row(picker.getWindow().getDecorView(), file.getName().replaceAll("\\.[^.]*$", "")).performClick();
        // Tapping a row must close the picker.
        assertTrue(picker.isFinishing());
        // Idles the main looper so the screen handles the picked file before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to a minute) for a text view with the text to be laid out and shown. */
    private static View shown(View root, String text) {
        // Polls for up to 60 s of real time. Each turn idles the looper for 100 ms of virtual time
        // and sleeps 20 ms of real time, and the test fails with the missing text when the minute
        // runs out.
        long end = System.currentTimeMillis() + 60_000;
        View view;
        while ((view = TestHost.shown(root, text)) == null) {
            assertTrue("no " + text, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(20);
        }
        return view;
    }

    /** Waits for the job to open its result screen and returns the entity handed to it. */
    private static <T> T result(Activity screen, Class<? extends Activity> success, String extra, Class<T> type) {
        // peek leaves the intent queued, so getNextStartedActivity can take it next.
        TestHost.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(success.getName(), intent.getComponent().getClassName());
        // The entity arrives as JSON in the named extra and is rebuilt with Gson into the
        // requested type.
        return new Gson().fromJson(intent.getStringExtra(extra), type);
    }
}
