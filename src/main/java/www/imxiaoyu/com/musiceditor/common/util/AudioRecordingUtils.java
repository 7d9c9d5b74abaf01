/*
 * Records microphone PCM on a background thread and appends it to one file, so pause and resume
 * add to the same data. startRecording builds a new AudioRecord and thread each time. The loop
 * runs while the volatile isRecording flag is true, writing each buffer and posting its volume to
 * the UI thread. pause and stop clear the flag and wait briefly for the loop to finish and release
 * the recorder. init must come first, since the loop uses its activity and path.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.syvivel.common.utils.ALog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音：麦克风的声音以 48000Hz、双声道、16 位的 PCM 追加写入一个文件，暂停后再开始接着写。
 * 录音时在主线程回调音量（0 到 100）
 */
public class AudioRecordingUtils {

    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_STEREO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * 音量回调
     */
    public interface OnVolumeListener {
        void callback(double volume);
    }

    private Activity activity;
    private String pcmPath;
    private OnVolumeListener onVolumeListener;
    /**
     * Shared with the recording thread; volatile so clearing it from the caller's thread ends the
     * loop.
     */
    private volatile boolean isRecording = false;
    private Thread thread;

    /**
     * @param pcmPath 写入的 PCM 文件
     */
    public void init(Activity activity, String pcmPath, OnVolumeListener onVolumeListener) {
        this.activity = activity;
        this.pcmPath = pcmPath;
        this.onVolumeListener = onVolumeListener;
    }

    /**
     * 开始（或暂停后继续）录音
     */
    @SuppressLint("MissingPermission")
    public void startRecording() {
        // A second start while recording is ignored, so only one thread writes the file.
        if (isRecording) {
            return;
        }
        // getMinBufferSize returns a negative error code for unsupported settings; the max with
        // 4096 also covers that case.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), 4096);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        // Set before the thread starts so the loop's first check already sees true.
        isRecording = true;
        thread = new Thread(() -> record(audioRecord, bufferSize));
        thread.start();
    }

    private void record(AudioRecord audioRecord, int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        // Append mode lets a resumed recording continue the existing file instead of truncating
        // it.
        try (OutputStream out = new FileOutputStream(pcmPath, true)) {
            audioRecord.startRecording();
            while (isRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Zero or error reads are skipped without writing.
                if (read <= 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                double volume = volume(buffer, read);
                if (onVolumeListener != null) {
                    // The listener is checked again inside the runnable because stopRecording may
                    // clear it after the task was posted.
                    activity.runOnUiThread(() -> {
                        if (onVolumeListener != null) {
                            onVolumeListener.callback(volume);
                        }
                    });
                }
            }
        } catch (IOException | IllegalStateException e) {
            ALog.e("录音失败：{}", e.toString());
        } finally {
            try {
                // stop throws if recording never started, e.g. after startRecording itself failed;
                // release still runs.
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
        }
    }

    /**
     * 均方值的分贝数，0 到 100
     */
    private static double volume(byte[] buffer, int length) {
        // Mean square of 16-bit samples, with both channels counted together. A constant amplitude
        // of 1000 gives 1,000,000, so 60. Full scale gives about 90, so the upper clamp only
        // guards the range.
        double sum = 0;
        int count = length / 2;
        // Little-endian: the low byte is masked to stay unsigned, and the high byte keeps its
        // sign. A trailing odd byte is ignored.
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += (double) sample * sample;
        }
        // Silence or an empty read returns 0 instead of log10(0).
        if (count == 0 || sum == 0) {
            return 0;
        }
        return Math.max(0, Math.min(100, 10 * Math.log10(sum / count)));
    }

    /**
     * 暂停：停止写入，文件保留，可以再 startRecording
     */
    public void pauseRecording() {
        // The listener is kept, so a later startRecording resumes volume callbacks.
        stop();
    }

    /**
     * 结束录音，不再回调音量
     */
    public void stopRecording() {
        onVolumeListener = null;
        stop();
    }

    private void stop() {
        isRecording = false;
        if (thread != null) {
            try {
                // Waits at most one second for the loop to end; the reference is cleared either
                // way.
                thread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
