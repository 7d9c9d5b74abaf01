package www.imxiaoyu.com.musiceditor;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that the tests share: Robolectric's external storage, media lengths for
 * MediaPlayer (read with ffprobe), and media files made with ffmpeg.
 */
public final class TestHost {

    /** Each set-up gets a storage of its own, as files outlive a test in the JVM's temporary folder. */
    private static int storages;

    private TestHost() {
    }

    /**
     * Mounts the external storage, lets MediaPlayer know each file's length and installs the app
     * signed with a development certificate (not the official one, so the app's signature check
     * shows its notice); returns the (fresh) storage root.
     */
    public static File setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("6465762d6365727469666963617465")};
        File root = ShadowEnvironment.addExternalDir("sdcard" + (++storages));
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the folders it read for the process: the new storage needs them read again
        try {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File(path(source));
            int ms = file.exists() ? (int) Math.round(duration(file) * 1000) : 0;
            return new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
        return root;
    }

    /** A sine tone of the given length; the format follows the name's suffix. */
    public static File tone(File dir, String name, double seconds) {
        File out = new File(dir, name);
        dir.mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds,
                "-ac", "2", out.getPath());
        return out;
    }

    /** A small test-pattern video with a tone. */
    public static File video(File dir, String name, double seconds) {
        File out = new File(dir, name);
        dir.mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", out.getPath());
        return out;
    }

    /** The length of a media file in seconds, as ffprobe reads it. */
    public static double duration(File file) {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).trim());
    }

    /** One stream property (e.g. "codec_name", "sample_rate", "channels") of the file's first audio stream. */
    public static String audioStream(File file, String entry) {
        return run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=" + entry,
                "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    /**
     * Waits (up to a minute) for work on other threads, running what they post to the main looper,
     * until the condition holds.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Records what an ffmpeg run reports. */
    public static class FFmpegRun implements OnFFmpegRunListener {
        public final List<int[]> progress = new ArrayList<>();
        public boolean finished;
        public boolean cancelled;
        public String error;

        public boolean ended() {
            return finished || cancelled || error != null;
        }

        @Override
        public void onError(String msg) {
            error = String.valueOf(msg);
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }

        @Override
        public void progress(int nowLength, int allLength) {
            progress.add(new int[]{nowLength, allLength});
        }
    }

    /** Runs a program and returns what it printed; fails on a non-zero exit. */
    public static String run(String... command) {
        try {
            List<String> cmd = new ArrayList<>(Arrays.asList(command));
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException(cmd + " failed: " + out);
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String path(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(source));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The backend stand-in's data folder, once server() has started it. */
    private static File serverData;

    /**
     * Starts the backend stand-in (stubs' backend.BackendServer) once, on a fresh data folder, and
     * sets musiceditor.server, the setting that points the app at it; call it before the app is made
     * (in @BeforeClass). Returns the data folder.
     */
    public static File server() {
        if (serverData == null) {
            try {
                File dir = java.nio.file.Files.createTempDirectory("backend").toFile();
                System.setProperty("musiceditor.server", backend.BackendServer.start(dir).url());
                serverData = dir;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return serverData;
    }

    /** The code the stand-in "sent" by SMS to the phone (waits for it; a used code is gone). */
    public static String smsCode(String phone) {
        File sms = new File(server(), "sms/" + phone + ".txt");
        await(sms::isFile);
        try {
            return new String(java.nio.file.Files.readAllBytes(sms.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stand-in's state (its state.json), changed first by edit when one is given: the only way
     * points or membership are seeded, from the tests alone.
     */
    public static com.google.gson.JsonObject serverState(java.util.function.Consumer<com.google.gson.JsonObject> edit) {
        synchronized (backend.BackendServer.class) {
            try {
                File file = new File(server(), "state.json");
                com.google.gson.JsonObject state = file.isFile() ? com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(file.toPath()),
                        java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject() : new com.google.gson.JsonObject();
                if (edit != null) {
                    edit.accept(state);
                    java.nio.file.Files.write(file.toPath(), state.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                return state;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Taps what shows the given text in the topmost window showing it (a screen or a popup): that
     * view or its nearest parent that takes clicks; then runs the main looper's clock a second.
     */
    public static void tap(String text) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = shown(windows.get(i), text);
            while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view != null) {
                view.performClick();
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** The shown text view under root whose text is the given one, or null. */
    public static TextView shown(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /**
     * Signs the app in as a user seeded into the stand-in's state with that many paid points (the
     * tests' own seeding), and waits until the app has read the balance back from the server.
     */
    public static void signIn(android.app.Activity host, String userId, int points) {
        serverState(state -> {
            for (String name : new String[]{"users", "points"}) {
                if (!state.has(name)) {
                    state.add(name, new com.google.gson.JsonArray());
                }
            }
            com.google.gson.JsonObject user = new com.google.gson.JsonObject();
            user.addProperty("userId", userId);
            user.addProperty("userToken", "token-" + userId);
            user.addProperty("userPhone", "13800000010");
            state.getAsJsonArray("users").add(user);
            com.google.gson.JsonObject point = new com.google.gson.JsonObject();
            point.addProperty("id", 9000 + state.getAsJsonArray("points").size());
            point.addProperty("point", points);
            point.addProperty("pointAll", points);
            point.addProperty("pointStatus", points > 0 ? 0 : 1);
            point.addProperty("userId", userId);
            state.getAsJsonArray("points").add(point);
        });
        www.imxiaoyu.com.musiceditor.core.cache.user.UserCache.setUser(host, new com.google.gson.Gson().fromJson("{\"userId\":\""
                + userId + "\",\"userToken\":\"token-" + userId + "\",\"userPhone\":\"13800000010\"}",
                www.imxiaoyu.com.musiceditor.module.index.entity.MusicEditorUserEntity.class));
        new www.imxiaoyu.com.musiceditor.core.http.PointHttp().getUserPoint();
        await(() -> www.imxiaoyu.com.musiceditor.core.cache.user.UserCache.getUserPoint().getPayPoint() == points);
    }

    /**
     * The row (its lly_bg) of a media list under page whose tv_title reads title, waiting for the
     * list to read and lay it out.
     */
    public static View row(View page, String title) {
        View[] found = new View[1];
        await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<RecyclerView> lists = new ArrayList<>();
            collect(page, RecyclerView.class, lists);
            for (RecyclerView list : lists) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = list.getChildAt(i).findViewById(R.id.tv_title);
                    if (name != null && name.isShown() && title.contentEquals(name.getText())) {
                        found[0] = list.getChildAt(i).findViewById(R.id.lly_bg);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Every view of the type under view, in layout order. */
    public static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, into);
        }
    }

    /** The first view under root (root itself included, in layout order) that passes the test, or null. */
    public static View find(View root, java.util.function.Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen (of that type) the activity started last, opened as its intent opens it; then a second of the main looper's clock. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        android.content.Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no screen started", intent);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * The host's end of each test (robolectric.properties lists it as the Application's shadow): a
     * test ends while the app's one worker thread may still run its work (a list read after an
     * output, a player's progress loop); that work would post to the next test's main looper before
     * its app exists. The player is stopped and the worker's queue run out first.
     */
    @Implements(Application.class)
    public static class EndOfTest extends ShadowApplication {
        @Implementation
        protected void onTerminate() {
            www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper.pause();
            java.util.concurrent.CountDownLatch idle = new java.util.concurrent.CountDownLatch(1);
            XyObservable.addTaskNotFinish(new XyCallBack() {
                @Override
                public void run() {
                    idle.countDown();
                }
            });
            try {
                idle.await(60, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
