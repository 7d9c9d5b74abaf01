/*
 * Wraps one static MediaPlayer for a single file. initMusic releases any previous player and
 * prepares a new one synchronously; start plays it and launches a background task that polls the
 * position and forwards changes to the position listener until pause or stop sets the isStopPlay
 * flag. Because initMusic clears the listener, setPlayPositionListener has to be called after it.
 */
package www.imxiaoyu.com.musiceditor.module.index.helper;

import android.media.MediaPlayer;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;

import java.io.IOException;

import www.imxiaoyu.com.musiceditor.common.impl.OnPlayPositionListener;

public class MusicPlayHelper {

    private static MediaPlayer musicPlay = new MediaPlayer();
    private static String musicPath = "";
    /**
     * Volatile because the polling task reads it on another thread; true means the loop in start
     * must end.
     */
    private static volatile boolean isStopPlay = true;
    private static OnPlayPositionListener onPlayPositionListener;

    /**
     * 得到文件总时长
     */
    public static int getDuration() {
        if (musicPlay == null) {
            return 0;
        }
        return musicPlay.getDuration();
    }

    /**
     * 获得文件路径
     */
    public static String getMusicPath() {
        return musicPath;
    }

    /**
     * 得到播放进度
     */
    public static int getPosition() {
        // Reading the field once into a local keeps a concurrent initMusic, which nulls and
        // replaces the field, from changing the player between the check and the call; the polling
        // thread calls this method.
        MediaPlayer player = musicPlay;
        if (player == null) {
            return 0;
        }
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * 初始化音乐
     */
    public static void initMusic(String path) {
        isStopPlay = true;
        onPlayPositionListener = null;
        musicPath = path;

        if (musicPlay != null) {
            musicPlay.reset();
            musicPlay.release();
            musicPlay = null;
        }

        musicPlay = new MediaPlayer();
        try {
            musicPlay.setDataSource(musicPath);
            musicPlay.prepare();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // Errors are only printed, and musicPath keeps the new path either way.
            e.printStackTrace();
        }
    }

    /**
     * 是否播放状态
     */
    public static boolean isPlay() {
        if (musicPlay == null) {
            return false;
        }
        try {
            return musicPlay.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 暂停
     */
    public static void pause() {
        isStopPlay = true;
        // The flag is set before the check so the polling loop ends even when the player is not
        // playing.
        if (musicPlay == null || isPlay() == false) {
            return;
        }
        musicPlay.pause();
    }

    /**
     * 设置位置
     */
    public static void seekTo(int msec) {
        musicPlay.seekTo(msec);
    }

    /**
     * 播放完成监听
     */
    public static void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        musicPlay.setOnCompletionListener(listener);
    }

    /**
     * 设置播放进度监听
     */
    public static void setPlayPositionListener(OnPlayPositionListener listener) {
        onPlayPositionListener = listener;
    }

    /**
     * 开始播放
     */
    public static void start() {
        musicPlay.start();
        isStopPlay = false;
        XyObservable.addTask(new XyCallBack() {

            // Last reported position; starting at -1 means the first report needs a position above
            // 9.
            private int position = -1;

            @Override
            public void run() {
                while (MusicPlayHelper.isStopPlay == false) {
                    int position = MusicPlayHelper.getPosition();
                    // Reports only steps of more than 10 ms. Example: with a last report of 100,
                    // position 108 is skipped, while 112 is reported and becomes the new last
                    // report.
                    if (((position - this.position)) > 10) {
                        this.setProgress(position, 0, 0);
                        this.position = position;
                    }
                }
                this.setFinish(null);
            }

            @Override
            public void progress(long current, long all, long step) {
                if (MusicPlayHelper.onPlayPositionListener != null) {
                    // current carries the position passed to setProgress, narrowed back to int.
                    MusicPlayHelper.onPlayPositionListener.position((int) current);
                }
            }

            @Override
            public void finish(String result) {
            }
        });
    }

    /**
     * 停止
     */
    public static void stop() {
        // The flag is set before the null check so the polling loop ends even when there is no
        // player.
        isStopPlay = true;
        if (musicPlay == null) {
            return;
        }

        musicPlay.stop();
    }
}
