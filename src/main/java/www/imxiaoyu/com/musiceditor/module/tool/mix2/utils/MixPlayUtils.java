/*
 * Plays several audio tracks together on one shared timeline, each track starting at its own
 * offset. init builds one MediaPlayer per entry of the list and sets the mix length to the latest
 * startTime + musicTime. play then runs a loop that works out the progress from the clock and
 * starts each player once the progress falls inside its track's window. It reports each new value
 * through setFinish, and finish passes it to the progress listener. All state is static, so only
 * one mix plays at a time, and init must run before play, because play reads mediaPlayerList by
 * the same index as audioList.
 */
package www.imxiaoyu.com.musiceditor.module.tool.mix2.utils;

import android.media.MediaPlayer;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnIntListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.module.tool.mix2.ui.AudioMixView;

/**
 * 混音播放管理
 */
public class MixPlayUtils {

    /**
     * Position on the mix timeline, in the units of DateUtil.getTimeForLong; the play loop writes
     * it and getProgress reads it.
     */
    private static int progress;

    private static List<AudioMixView.AudioMixEntity> audioList;
    /**
     * Parallel to audioList, index for index; an entry is null when that track failed to prepare.
     */
    private static List<MediaPlayer> mediaPlayerList;

    private static boolean isPlay;
    /**
     * volatile because pause, stop, release and the end-of-mix branch clear it while the play loop
     * keeps reading it to decide whether to continue.
     */
    private static volatile boolean isRun = true;
    // 进度改变事件的回调
    private static OnIntListener onProgressListener;

    /**
     * Last progress value that was reported; a new report goes out only when progress differs from
     * it.
     */
    private static int lastProgress;
    /**
     * End of the mix, the largest startTime + musicTime. For tracks (0, 3000) and (2000, 4000) it
     * is 6000.
     */
    private static int maxProgress;
    // 开始播放的时间
    private static long startPlayTime;
    // 播放状态改变事件的回调
    private static OnBooleanListener onPlayStatusListener;

    private static void callbackPlayStatus(boolean playStatus) {
        if (onPlayStatusListener != null) {
            onPlayStatusListener.callback(playStatus);
        }
    }

    public static int getProgress() {
        return progress;
    }

    public static void init(List<AudioMixView.AudioMixEntity> audioList) {
        isRun = true;
        MixPlayUtils.audioList = audioList;
        if (mediaPlayerList != null && mediaPlayerList.size() > 0) {
            // Walks backwards so that remove(i) never shifts an index that has not been visited
            // yet.
            for (int i = mediaPlayerList.size() - 1; i >= 0; i--) {
                if (mediaPlayerList.get(i) != null) {
                    mediaPlayerList.get(i).reset();
                    mediaPlayerList.get(i).release();
                    mediaPlayerList.remove(i);
                }
            }
        }

        mediaPlayerList = new ArrayList<>();
        try {
            MediaPlayer mediaPlayer;
            maxProgress = 0;
            for (int i = 0; i < audioList.size(); i++) {
                if (maxProgress < audioList.get(i).startTime + audioList.get(i).musicTime) {
                    maxProgress = (int) (audioList.get(i).startTime + audioList.get(i).musicTime);
                }
                mediaPlayer = new MediaPlayer();
                try {
                    // 设置数据源
                    mediaPlayer.setDataSource(audioList.get(i).pathUrl);
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayerList.add(mediaPlayer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPlaying() {
        return isPlay;
    }

    /**
     * 暂停播放
     */
    public static void pause() {
        callbackPlayStatus(false);
        isPlay = false;
        // Ends the play loop. The paused players keep their position, and the next play seeks them
        // again because they are no longer playing.
        isRun = false;
        if (mediaPlayerList != null && mediaPlayerList.size() > 0) {
            for (int i = 0; i < mediaPlayerList.size(); i++) {
                if (mediaPlayerList.get(i) != null) {
                    mediaPlayerList.get(i).pause();
                }
            }
        }
    }

    public static void play(int startProgress) {
        if (audioList == null || audioList.size() <= 0) {
            ALog.e("列表是空的");
            return;
        }

        callbackPlayStatus(true);
        isPlay = true;
        isRun = true;
        // Moves the start time back so that progress begins at startProgress. For startProgress
        // 1500 at clock 10000, startPlayTime is 8500, and at clock 10500 progress is 2000.
        startPlayTime = DateUtil.getTimeForLong() - startProgress;

        XyObservable.addTaskNotFinish(new XyCallBack() {
            private int num;
            @Override
            public void run() {
                // Runs until pause, stop, release or the end sets isRun to false.
                while (isRun) {
                    progress = (int) (DateUtil.getTimeForLong() - startPlayTime);
                    // At the end, progress is clamped to maxProgress, the loop stops and one final
                    // report is sent.
                    if (progress >= maxProgress) {
                        progress = maxProgress;
                        isRun = false;
                        isPlay = false;
                        setFinish();
                        return;
                    }
                    for (int i = 0; i < audioList.size(); i++) {
                        // Only a player that is not already playing is touched, so running tracks
                        // are not seeked on every pass. Both bounds are strict. For startTime 2000
                        // at progress 2500, the player seeks to 500 and starts.
                        if (mediaPlayerList.get(i) != null && !mediaPlayerList.get(i).isPlaying()
                                && audioList.get(i).startTime < progress
                                && (audioList.get(i).startTime + audioList.get(i).musicTime) > progress) {
                            mediaPlayerList.get(i).seekTo((int) (progress - audioList.get(i).startTime));
                            mediaPlayerList.get(i).start();
                        }
                    }
                    // Reports only on change, so a loop that spins faster than the clock ticks
                    // does not flood the listener.
                    if (lastProgress != progress) {
                        lastProgress = progress;
                        num = progress;
                        setFinish();
                    }
                }

            }

            @Override
            public void finish(String data) {
                // Nothing happens here, not even the end-of-mix pause, unless a progress listener
                // is set.
                if (onProgressListener != null) {
                    // At the end, pause stops all players and reports false to the status
                    // listener.
                    if (progress >= maxProgress) {
                        MixPlayUtils.pause();
                    }
                    onProgressListener.callback(progress);
                }
            }

        });
    }

    /**
     * 释放所有播放器
     */
    public static void release() {
        isPlay = false;
        isRun = false;
        callbackPlayStatus(false);
        if (mediaPlayerList == null) {
            return;
        }
        // Removes every entry, nulls included, so the list is left empty while audioList is kept.
        for (int i = mediaPlayerList.size() - 1; i >= 0; i--) {
            if (mediaPlayerList.get(i) != null) {
                mediaPlayerList.get(i).reset();
                mediaPlayerList.get(i).release();
            }
            mediaPlayerList.remove(i);
        }
    }

    /**
     * 设置播放状态改变事件
     * @param onBooleanListener 回调
     */
    public static void setOnPlayStatusListener(OnBooleanListener onBooleanListener) {
        onPlayStatusListener = onBooleanListener;
        // A new listener is told the current state at once, so it does not wait for the next
        // change.
        callbackPlayStatus(isPlay);
    }

    public static void setOnProgressListener(OnIntListener onProgressListener) {
        MixPlayUtils.onProgressListener = onProgressListener;
    }

    /**
     * 停止所有播放器
     */
    public static void stop() {
        callbackPlayStatus(false);
        isPlay = false;
        isRun = false;
        if (mediaPlayerList != null && mediaPlayerList.size() > 0) {
            for (int i = 0; i < mediaPlayerList.size(); i++) {
                if (mediaPlayerList.get(i) != null) {
                    mediaPlayerList.get(i).stop();
                }
            }
        }
    }

}
