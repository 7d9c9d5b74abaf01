/*
 * Reads basic properties of an audio file from a path string. Duration, bitrate and the
 * track-count key come from MediaMetadataRetriever, and the sample rate comes from the first
 * track's MediaFormat. Extension, name and stem come from plain string slicing. Each media reader
 * is created per call and released in a finally block, so no state is kept between calls.
 */
package www.imxiaoyu.com.musiceditor.module.tool.info;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioFileInfo {
    /**
     * 获取音频时长(毫秒)
     */
    public String getAudioDuration(String path) {
        // Returns the duration metadata as a string of milliseconds, or null when the key is
        // absent; the finally block releases the retriever even when setDataSource throws.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            releaseRetriever(mmr);
        }
    }

    /**
     * Logs and swallows any failure from release, so a cleanup error in a caller's finally block
     * never replaces that caller's result or exception.
     */
    private static void releaseRetriever(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取音频采样率
     */
    public String getAudioSampleRate(String path) {
        // 创建MediaPlayer对象
        MediaPlayer mediaPlayer = new MediaPlayer();
        int sampleRate = 0;
        try {
            // 设置音频文件的数据源
            mediaPlayer.setDataSource(path);
            // 准备播放（同步准备）
            mediaPlayer.prepare();
            // 获取音频的格式
            MediaFormat mediaFormat;
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
                mediaFormat = extractor.getTrackFormat(0);
            } finally {
                extractor.release();
            }
            // 获取采样率
            if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
        } catch (IOException e) {
            // An IOException from the player or the extractor yields null, while a readable file
            // whose track 0 has no sample-rate key yields "0".
            e.printStackTrace();
            return null;
        } finally {
            // 释放MediaPlayer
            mediaPlayer.release();
        }
        return String.valueOf(sampleRate);
    }

    /**
     * 获取音频轨道数
     */
    public String getAudioChannels(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            // Reads METADATA_KEY_NUM_TRACKS, the number of tracks in the container, as a string or
            // null.
            return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
        } finally {
            releaseRetriever(mmr);
        }
    }

    /**
     * 获取音频文件后缀
     */
    public String getAudioFileExtension(String path) {
        // With no dot, lastIndexOf gives -1, so the whole path comes back; "/music/a.mp3" gives
        // "mp3".
        return path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * 获取音频文件名,不含后缀
     */
    public String getAudioFileName(String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        // "/music/a.b.mp3" yields "a.b"; a name without a dot makes lastIndexOf return -1, and
        // substring then throws StringIndexOutOfBoundsException.
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * 获取音频文件路径，去掉后缀
     */
    public String getAudioFilePathWithoutExtension(String path) {
        // Cuts at the last dot anywhere in the path, so "/my.dir/song" becomes "/my", and a path
        // with no dot throws StringIndexOutOfBoundsException.
        return path.substring(0, path.lastIndexOf("."));
    }

    /**
     * 获取比特率
     *
     * @return 比特率（bps）
     */
    public String getAudioBitrate(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } finally {
            releaseRetriever(mmr);
        }
    }
}
