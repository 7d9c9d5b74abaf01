/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which is not served on Maven Central.
 * Speech is made by Debian's espeak-ng (Mandarin voice) and turned by ffmpeg into 16 kHz mono
 * 16-bit PCM, which reaches the listener in chunks on the synthesizer's own thread.
 */
package com.baidu.tts.client;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/** Shared synthesizer: synthesize() and speak() queue a text, results go to the listener. */
public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_AUDIO_ENCODE = "aue";
    public static final String PARAM_AUDIO_RATE = "rate";
    public static final String AUDIO_ENCODE_PCM = "pcm";
    public static final String AUDIO_BITRATE_PCM = "16000";

    /** espeak-ng voice variants for the speaker codes; other codes get the first voice. */
    private static final Map<String, String> VOICES = Map.of("0", "f3", "1", "m3", "3", "m1", "4", "f5",
            "5", "f2", "106", "m2", "110", "f4", "111", "f1");
    /** 0.2 s of PCM per data callback. */
    private static final int CHUNK = 6400;

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tts");
        thread.setDaemon(true);
        return thread;
    });
    private SpeechSynthesizerListener listener;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void auth(TtsMode mode) {
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public synchronized void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** Synthesizes the text; its PCM arrives through onSynthesizeDataArrived. */
    public int synthesize(String text) {
        return queue(text, false);
    }

    /** Synthesizes the text, then reports playback start and end (there is no audio device). */
    public int speak(String text) {
        return queue(text, true);
    }

    /** Nothing is played aloud, so there is nothing to pause. */
    public int pause() {
        return 0;
    }

    /** Drops the queued texts and the listener; getInstance() then makes a new synthesizer. */
    public int release() {
        worker.shutdownNow();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        synchronized (this) {
            listener = null;
        }
        return 0;
    }

    private synchronized int queue(String text, boolean speak) {
        String id = String.valueOf(utterances++);
        Map<String, String> settings = new HashMap<>(params);
        SpeechSynthesizerListener target = listener;
        try {
            worker.execute(() -> run(id, text, settings, target, speak));
            return 0;
        } catch (RejectedExecutionException e) {
            return -1;
        }
    }

    /** The text's results go to the listener that was set when it was queued. */
    private void run(String id, String text, Map<String, String> settings, SpeechSynthesizerListener target,
            boolean speak) {
        byte[] pcm = null;
        String error;
        try {
            pcm = pcm(text, settings);
            error = pcm.length == 0 ? "no speech for the text" : null;
        } catch (IOException e) {
            error = e.getMessage();
        } catch (InterruptedException e) {
            return;
        }
        if (target == null || worker.isShutdown()) {
            return;
        }
        if (error != null) {
            target.onError(id, new SpeechError(-1, error));
            return;
        }
        target.onSynthesizeStart(id);
        long length = text.length();
        for (int start = 0; start < pcm.length; start += CHUNK) {
            int end = Math.min(pcm.length, start + CHUNK);
            target.onSynthesizeDataArrived(id, Arrays.copyOfRange(pcm, start, end),
                    (int) (length * start / pcm.length), (int) (length * end / pcm.length));
        }
        target.onSynthesizeFinish(id);
        if (speak) {
            target.onSpeechStart(id);
            target.onSpeechProgressChanged(id, text.length());
            target.onSpeechFinish(id);
        }
    }

    /** espeak-ng speaks the text as WAV, ffmpeg turns it into 16 kHz mono s16le PCM. */
    private static byte[] pcm(String text, Map<String, String> settings) throws IOException, InterruptedException {
        String voice = "cmn-latn-pinyin+" + VOICES.getOrDefault(settings.get(PARAM_SPEAKER), "f3");
        List<Process> processes = ProcessBuilder.startPipeline(List.of(
                new ProcessBuilder("espeak-ng", "-v", voice, "-b", "1",
                        "-s", String.valueOf(80 + 19 * level(settings.get(PARAM_SPEED))),
                        "-p", String.valueOf(Math.min(99, 10 * level(settings.get(PARAM_PITCH)))),
                        "-a", String.valueOf(Math.min(200, 20 * level(settings.get(PARAM_VOLUME)))),
                        "--stdin", "--stdout").redirectError(ProcessBuilder.Redirect.DISCARD),
                new ProcessBuilder("ffmpeg", "-v", "error", "-f", "wav", "-i", "pipe:0",
                        "-ar", "16000", "-ac", "1", "-f", "s16le", "pipe:1").redirectError(ProcessBuilder.Redirect.DISCARD)));
        try {
            try (OutputStream in = processes.get(0).getOutputStream()) {
                in.write(text.getBytes(StandardCharsets.UTF_8));
            }
            byte[] pcm = processes.get(1).getInputStream().readAllBytes();
            for (Process process : processes) {
                if (process.waitFor() != 0) {
                    throw new IOException(process.info().command().orElse("speech") + " failed");
                }
            }
            return pcm;
        } finally {
            processes.forEach(Process::destroy);
        }
    }

    /** A 0..15 setting, 5 when unset. */
    private static int level(String value) {
        try {
            return Math.max(0, Math.min(15, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return 5;
        }
    }
}
