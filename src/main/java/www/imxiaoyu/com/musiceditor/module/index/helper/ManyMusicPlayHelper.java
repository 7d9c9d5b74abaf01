/*
 * Plays several prepared tracks together, each started at its own offset on one shared timeline.
 * The longest track acts as the clock: start() plays only that track, and updateThread polls it on
 * the Handler, starting every other track once the clock passes that track's offset. getPosition,
 * isPlay, pause, seekTo and the completion listener all read or drive the clock track. All state
 * is static and shared, so initMusic must run before the other calls, and each new initMusic
 * releases the players of the previous set.
 */
package www.imxiaoyu.com.musiceditor.module.index.helper;

import android.media.MediaPlayer;
import android.os.Handler;

import com.syvivel.tool.media.entity.MusicEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.common.impl.OnPlayPositionListener;

public class ManyMusicPlayHelper {

    /**
     * Holds one player per entry of the list given to initMusic, in the same order, so index i
     * matches startTimeList index i.
     */
    private static List<MediaPlayer> mediaPlayerList;
    private static OnPlayPositionListener onPlayPositionListener;
    /**
     * Holds each track's offset on the clock timeline, which updateThread compares with the clock
     * position; it is the caller's list itself, stored by reference.
     */
    private static List<Integer> startTimeList;
    /**
     * Index of the clock track; getPosition, isPlay, pause, seekTo, start and
     * setOnCompletionListener all act on this player.
     */
    private static int maxIndex;
    /**
     * Time of the longest entry as reported by MusicEntity.getTime; getDuration returns it.
     */
    private static int maxTime;

    /**
     * Created when the class is initialized, so updateThread runs on the looper of the thread that
     * first uses this class.
     */
    static Handler handler = new Handler();
    /**
     * Runs every 10 ms while the clock track plays. Any track that is not playing, whose offset
     * has passed and whose end is not reached is seeked into place and started. Example: offset 3000, clock at 5000 gives
     * seekTo(2000).
     */
    static Runnable updateThread= new Runnable() {
        @Override
        public void run() {
            if (isPlay()) {
                for (int i = 0; i < mediaPlayerList.size(); i++) {
                    if (mediaPlayerList.get(i).isPlaying() == false) {
                        // A track without an offset entry gets 0, so it starts as soon as the
                        // clock moves past 0; the padding adds to the caller's list.
                        while (startTimeList.size() < i + 1) {
                            startTimeList.add(0);
                        }
                        // Both bounds matter: before its offset the track must stay silent, and
                        // once the elapsed time reaches its duration it would be seeked past its
                        // end. Example: offset 3000, duration 4000 and clock at 7500 give elapsed
                        // 4500, so the track is left alone.
                        if (getPosition() > startTimeList.get(i)
                                && getPosition() - startTimeList.get(i) < mediaPlayerList.get(i).getDuration()) {
                            int position = getPosition() - startTimeList.get(i);
                            mediaPlayerList.get(i).seekTo(position);
                            mediaPlayerList.get(i).start();
                        }
                    }
                }
                if (onPlayPositionListener != null) {
                    onPlayPositionListener.position(getPosition());
                }
                // The loop posts itself again only while the clock track plays, so pausing or
                // stopping the clock ends the polling until start() posts it again.
                handler.postDelayed(updateThread, 10);
            }
        }
    };

    private static int nowPlayTime;

    /**
     * 得到文件总时长
     */
    public static int getDuration() {
        if (mediaPlayerList == null || mediaPlayerList.size() <= 0) {
            return 0;
        }
        // Comes from the entity times, not from the players, so it stays the longest length chosen
        // in initMusic.
        return maxTime;
    }

    /**
     * 得到播放进度
     */
    public static int getPosition() {
        if (mediaPlayerList == null || mediaPlayerList.size() <= 0) {
            return 0;
        }
        // The clock track's position stands for the position of the whole mix.
        return mediaPlayerList.get(maxIndex).getCurrentPosition();
    }

    /**
     * 初始化音乐
     */
    public static void initMusic(List<MusicEntity> musicList, List<Integer> startTimeList) {
        if (ManyMusicPlayHelper.startTimeList == null) {
            ManyMusicPlayHelper.startTimeList = new ArrayList<>();
        }
        while (ManyMusicPlayHelper.startTimeList.size() < musicList.size()) {
            ManyMusicPlayHelper.startTimeList.add(0);
        }
        ManyMusicPlayHelper.startTimeList = startTimeList;

        //加入播放器
        if (mediaPlayerList != null && mediaPlayerList.size() > 0) {
            for (int i = mediaPlayerList.size() - 1; i >= 0; i--) {
                if (mediaPlayerList.get(i) != null) {
                    mediaPlayerList.get(i).reset();
                    mediaPlayerList.get(i).release();
                    mediaPlayerList.remove(i);
                }
            }
            mediaPlayerList = new ArrayList<>();
        } else {
            mediaPlayerList = new ArrayList<>();
        }

        maxTime = 0;
        maxIndex = 0;
        // Picks the first entry with the strictly greatest time. Example: times 5000, 8000, 8000
        // give maxIndex 1 and maxTime 8000; if no time is above 0, index 0 is kept.
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).getTime() > maxTime) {
                maxTime = musicList.get(i).getTime();
                maxIndex = i;
            }
        }

        // Each player is prepared synchronously. An IOException stops at the failing track and
        // releases the players added before it.
        try {
            for (int i = 0; i < musicList.size(); i++) {
                MediaPlayer musicPlay = new MediaPlayer();
                try {
                    musicPlay.setDataSource(musicList.get(i).getPath());
                    musicPlay.prepare();
                } catch (IOException e) {
                    musicPlay.release();
                    throw e;
                }
                mediaPlayerList.add(musicPlay);
            }
            ManyMusicPlayHelper.startTimeList = startTimeList;
        } catch (IOException e) {
            e.printStackTrace();
            // Leaves the list empty, so every other method returns early until a later initMusic
            // succeeds.
            release();
        }
    }

    /**
     * 是否播放状态
     */
    public static boolean isPlay() {
        if (mediaPlayerList == null || mediaPlayerList.size() <= 0) {
            return false;
        }
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
            // release, and that case is reported as not playing.
            return mediaPlayerList.get(maxIndex).isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 暂停
     */
    public static void pause() {
        if (mediaPlayerList == null || mediaPlayerList.size() <= 0) {
            return;
        }

        // Pausing the clock first makes isPlay false, so the polling loop does not post itself
        // again and cannot restart the tracks paused by the loop below.
        if (mediaPlayerList.get(maxIndex) != null) {
            nowPlayTime = getPosition();
            mediaPlayerList.get(maxIndex).pause();
        }

        for (int i = 0; i < mediaPlayerList.size(); i++) {
            if (mediaPlayerList.get(i).isPlaying()) {
                mediaPlayerList.get(i).pause();
            }
        }
    }

    /**
     * 释放
     */
    public static void release() {
        if (mediaPlayerList == null) {
            return;
        }

        // Iterating from the end lets remove(i) run without shifting the indices still to visit;
        // the emptied list stays non-null.
        for (int i = mediaPlayerList.size() - 1; i >= 0; i--) {
            mediaPlayerList.get(i).reset();
            mediaPlayerList.get(i).release();
            mediaPlayerList.remove(i);
        }
    }

    /**
     * 设置位置
     */
    public static void seekTo(int msec) {
        // Moves the clock track and pauses the other playing tracks, so updateThread restarts them
        // at their offset positions.
        if (mediaPlayerList == null || mediaPlayerList.size() <= 0) {
            return;
        }

        mediaPlayerList.get(maxIndex).seekTo(msec);
        for (int i = 0; i < mediaPlayerList.size(); i++) {
            if (i != maxIndex && mediaPlayerList.get(i).isPlaying()) {
                mediaPlayerList.get(i).pause();
            }
        }
    }

    /**
     * 播放完成监听
     */
    public static void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayerList == null || mediaPlayerList.size() <= 0) {
            return;
        }

        // Only the clock track reports completion, and initMusic creates new players, so the
        // listener has to be set again after each initMusic.
        mediaPlayerList.get(maxIndex).setOnCompletionListener(listener);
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
        if (mediaPlayerList == null || mediaPlayerList.size() <= 0) {
            return;
        }

        // Other tracks are not started here; the first poll, 26 ms later, starts those whose
        // offset the clock has already passed.
        mediaPlayerList.get(maxIndex).start();
        handler.postDelayed(updateThread, 26);
    }

    /**
     * 停止
     */
    public static void stop() {
        if (mediaPlayerList == null || mediaPlayerList.size() <= 0) {
            return;
        }

        if (mediaPlayerList.get(maxIndex) != null) {
            nowPlayTime = 0;
            mediaPlayerList.get(maxIndex).stop();
        }

        // After stop a MediaPlayer has to be prepared again before it can play, and here that
        // happens only in initMusic.
        for (int i = 0; i < mediaPlayerList.size(); i++) {
            mediaPlayerList.get(i).stop();
        }
    }
}
