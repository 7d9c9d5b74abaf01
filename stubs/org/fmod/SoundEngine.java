/*
 * Each owner's engine is kept in a synchronized weak map, and init first releases any earlier
 * engine for that owner. The other calls look the engine up there and do nothing when none is
 * loaded, and isPlay then gives false. In play mode, a daemon thread adds round(100 × speed) ms to
 * the position every 100 ms, for example 150 at speed 1.5, and stops at duration. In save mode,
 * play only marks the start, and settingsDone launches ffmpeg on its own thread. Its output time,
 * times speed, gives positions held below duration. release ends the clock and destroys a running
 * render.
 */
package org.fmod;

import com.qualavel.FmodJniUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for the FMOD engine behind com.qualavel.FmodJniUtils; its natives (stubs/native/sound.c)
 * hand on here. Play mode is a silent clock that moves at the set speed and reports the position
 * in ms through playPosition. Save mode renders the file with ffmpeg (speed as a rate change,
 * pitch with rubberband) once play(0) and the settings batch that follows it have arrived; it
 * reports the input position through playPosition, and the input's full length only when the
 * file is written.
 */
public final class SoundEngine {

    private static final Map<Object, SoundEngine> ENGINES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final int TICK_MS = 100;
    private static final int RATE = 44100;

    private final FmodJniUtils owner;
    private final String path;
    private final String savePath;
    private final int duration;
    private final boolean save;
    private volatile float speed = 1f;
    private volatile float pitch = 1f;
    private volatile int position;
    private volatile boolean playing;
    private volatile boolean released;
    private boolean saveStarted;
    private boolean saving;
    private Thread clock;
    private Process render;

    private SoundEngine(FmodJniUtils owner, String path, String savePath, int duration, boolean save) {
        this.owner = owner;
        this.path = path;
        this.savePath = savePath;
        this.duration = duration;
        this.save = save;
    }

    /** Loads the file (play mode, or save mode writing to savePath) and reports initFinish. */
    public static void init(Object owner, String path, String savePath, int duration, boolean save) {
        release(owner);
        FmodJniUtils fmod = (FmodJniUtils) owner;
        ENGINES.put(owner, new SoundEngine(fmod, path, savePath, duration, save));
        fmod.initFinish(0, duration);
    }

    public static void setSpeed(Object owner, float speed) {
        SoundEngine engine = ENGINES.get(owner);
        if (engine != null) {
            engine.speed = speed;
        }
    }

    public static void setPitch(Object owner, float pitch) {
        SoundEngine engine = ENGINES.get(owner);
        if (engine != null) {
            engine.pitch = pitch;
        }
    }

    public static void play(Object owner, int startTime) {
        SoundEngine engine = ENGINES.get(owner);
        if (engine == null) {
            return;
        }
        synchronized (engine) {
            if (engine.save) {
                engine.saveStarted = true;
                return;
            }
            engine.position = startTime;
            engine.playing = true;
            if (engine.clock == null) {
                engine.clock = new Thread(engine::tick, "fmod-clock");
                engine.clock.setDaemon(true);
                engine.clock.start();
            }
        }
    }

    /** The end of a settings batch (tremolo comes last): a save that was started renders now. */
    public static void settingsDone(Object owner) {
        SoundEngine engine = ENGINES.get(owner);
        if (engine == null) {
            return;
        }
        synchronized (engine) {
            if (engine.save && engine.saveStarted && !engine.saving) {
                engine.saving = true;
                Thread thread = new Thread(engine::render, "fmod-save");
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    public static void pause(Object owner) {
        SoundEngine engine = ENGINES.get(owner);
        if (engine != null) {
            engine.playing = false;
        }
    }

    /** True while a sound is loaded, paused or not. */
    public static boolean isPlay(Object owner) {
        return ENGINES.get(owner) != null;
    }

    public static void stop(Object owner) {
        SoundEngine engine = ENGINES.get(owner);
        if (engine != null) {
            engine.playing = false;
            engine.position = 0;
        }
    }

    public static void release(Object owner) {
        SoundEngine engine = ENGINES.remove(owner);
        if (engine == null) {
            return;
        }
        engine.released = true;
        engine.playing = false;
        synchronized (engine) {
            if (engine.render != null) {
                engine.render.destroy();
            }
        }
    }

    private void tick() {
        while (!released) {
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (playing && !released) {
                position = Math.min(duration, position + Math.round(TICK_MS * speed));
                if (position >= duration) {
                    playing = false;
                }
                owner.playPosition(position, duration);
            }
        }
    }

    private void render() {
        List<String> filters = new ArrayList<>();
        if (speed != 1f) {
            filters.add("aresample=" + RATE + ",asetrate=" + Math.round(RATE * speed) + ",aresample=" + RATE);
        }
        if (pitch != 1f) {
            filters.add("rubberband=pitch=" + pitch);
        }
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-hide_banner", "-loglevel", "error",
                "-progress", "pipe:1", "-i", path, "-af", filters.isEmpty() ? "anull" : String.join(",", filters),
                "-y", savePath));
        try {
            Process process;
            synchronized (this) {
                if (released) {
                    return;
                }
                process = new ProcessBuilder(cmd).redirectInput(new File("/dev/null"))
                        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                render = process;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("out_time_us=") && !line.endsWith("N/A") && duration > 0) {
                        long outMs = Long.parseLong(line.substring("out_time_us=".length())) / 1000;
                        int at = (int) Math.min(duration - 1, Math.max(0, outMs * speed));
                        owner.playPosition(at, duration);
                    }
                }
            }
            if (process.waitFor() == 0 && !released) {
                owner.playPosition(duration, duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
