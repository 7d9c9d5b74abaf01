/*
 * Plays raw PCM buffers through one streaming AudioTrack that is set up at the device's native
 * output rate as stereo 16-bit. Each play call hands the buffer to a background task, which starts
 * the track, writes the whole buffer and stops it; isPlaying makes calls that arrive during such a
 * write return at once. After release, later tasks see a null track and do nothing.
 */
package www.imxiaoyu.com.musiceditor.module.tool.equalizer.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;

public class AudioTrackPlayer {
    private AudioTrack audioTrack;
    private int bufferSizeInBytes;

    private int sampleRate;
    private int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private boolean isPlaying;

    public AudioTrackPlayer() {
        // 初始化AudioTrack
        sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        // The smallest buffer the platform allows for this format is used.
        bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, channelConfig,
                audioFormat,bufferSizeInBytes, AudioTrack.MODE_STREAM);
    }

    public void play(byte[] pcmData){
        if (isPlaying) { return;}

        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                // Copying the field into a local means a release on another thread cannot turn the
                // track into null between the check and the calls below.
                AudioTrack track = audioTrack;
                if (track == null) { return; }
                // 播放 PCM 数据
                isPlaying = true;
                try {
                    track.play();
                    // In stream mode this write blocks until the whole buffer has been queued,
                    // which is why it runs on a background task.
                    track.write(pcmData, 0, pcmData.length);
                    track.stop();
                } catch (IllegalStateException e) {
                    // The track was released while this buffer was playing.
                } finally {
                    isPlaying = false;
                }
            }

            @Override
            public void finish(String key) { }
        });
    }

    public void release() {
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }
}
