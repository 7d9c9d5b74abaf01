/*
 * Plays several audio clips together on one shared timeline, each clip starting at its own offset.
 * init builds one prepared MediaPlayer per clip and finds the timeline length. play runs a
 * background loop that turns elapsed clock time into a progress value, starts each clip once
 * progress enters its window, and reports progress through the task's finish callback. pause, stop
 * and release end the loop by clearing isRun. All state is static, so only one mix can be loaded
 * at a time.
 */
package www.imxiaoyu.com.musiceditor.module.tool.ad;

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

import www.imxiaoyu.com.musiceditor.module.tool.mix2.ui.AudioAdMixView;

/**
 * 混合播放工具
 */
public class AdMixPlayUtils {

    private static List<AudioAdMixView.AdMixEntity> audioList;

    /**
     * Kept index-aligned with audioList; a clip whose source failed to load is held as null, and
     * every loop skips it.
     */
    private static List<MediaPlayer> mediaPlayerList;

    private static OnBooleanListener onPlayStatusListener;
    private static void callbackPlayStatus(boolean isPlay){
        if(onPlayStatusListener != null){
            onPlayStatusListener.callback(isPlay);
        }
    }

    private static boolean isPlay = false;
    public static boolean isPlaying(){return isPlay;}

    /**
     * Volatile because the playback thread reads it while pause, stop and release clear it from
     * other threads.
     */
    private static volatile boolean isRun = true;

    private static int progress = 0;
    public static int getProgress(){return progress;}

    /**
     * End of the latest clip, startTime plus musicTime, in the millisecond units that seekTo
     * takes.
     */
    private static int maxProgress = 0;

    /**
     * Clock time that progress zero maps to.
     */
    private static long startPlayTime;

    private static OnIntListener onProgressListener;

    public static void setOnProgressListener(OnIntListener onProgressListener) {
        AdMixPlayUtils.onProgressListener = onProgressListener;
    }

    public static void init(List<AudioAdMixView.AdMixEntity> list){
        isRun = true;
        audioList = list;
        // Frees players left over from an earlier init before new ones are built.
        if(mediaPlayerList != null && mediaPlayerList.size() > 0){
            for (int j = mediaPlayerList.size() -1;j >=0; j --){
                if(mediaPlayerList.get(j) != null){
                    mediaPlayerList.get(j).reset();
                    mediaPlayerList.get(j).release();
                    mediaPlayerList.remove(j);
                }
            }
        }
        mediaPlayerList = new ArrayList<>();
        maxProgress = 0;
        for (int j=0; j< audioList.size(); j++){
            // For example, clips spanning 0 to 4000 and 2000 to 7000 give maxProgress 7000.
            if(maxProgress < (audioList.get(j).startTime + audioList.get(j).musicTime)) maxProgress = (int) (audioList.get(j).startTime + audioList.get(j).musicTime);
            MediaPlayer mediaPlayer = new MediaPlayer();//创建对象
            try {
                mediaPlayer.setDataSource(audioList.get(j).pathUrl);//装载数据
                mediaPlayer.prepare();//准备
            } catch (IOException e) {
                e.printStackTrace();
                // The null is still added below so the indexes keep matching audioList.
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayerList.add(mediaPlayer);
        }
    }


    public static void play(int startPlayProgress){
        if(audioList == null || audioList.size() <= 0) {
            ALog.e("列表是空的");
            return;
        }

        //创建播放线程
        callbackPlayStatus(true);
        isPlay = true;
        isRun = true;

        // Shifting the origin back makes progress resume at startPlayProgress: with now 10000 and
        // a start of 3000, startPlayTime is 7000 and progress begins at 3000.
        startPlayTime = DateUtil.getTimeForLong() - startPlayProgress;

        XyObservable.addTaskNotFinish(new XyCallBack() {

            private int num;

            @Override
            public void run() {
                // Polls continuously without sleeping until the end is reached or isRun is cleared
                // elsewhere.
                while (isRun) {
                    //线程控制
                    progress =(int) (DateUtil.getTimeForLong() - startPlayTime);
                    if(progress >= maxProgress){
                        progress = maxProgress;
                        isRun = false;
                        isPlay = false;
                        setFinish();
                        return;
                    }
                    // Shares the class lock with release, so players are not freed while this loop
                    // is using them.
                    synchronized (AdMixPlayUtils.class) {
                        if (!isRun) return;
                        for (int j=0; j < audioList.size(); j ++){
                            // The window check is strict, so a clip starts only once progress
                            // passes its startTime. Because isPlaying is checked first, a clip
                            // already playing is not restarted.
                            if(mediaPlayerList.get(j) != null && !mediaPlayerList.get(j).isPlaying() && audioList.get(j).startTime < progress && (audioList.get(j).startTime + audioList.get(j).musicTime) > progress){
                                // Seeks to the offset inside the clip: a clip at 2000 reached at
                                // progress 3500 starts 1500 into its audio.
                                mediaPlayerList.get(j).seekTo((int) (progress - audioList.get(j).startTime));
                                mediaPlayerList.get(j).start();
                            }
                        }
                    }
                    // Calls setFinish only when progress has changed, so the listener is not
                    // called again for the same value.
                    if(lastProgress != progress){
                        lastProgress = progress;
                        num = progress;
                        setFinish();
                    }
                }
            }

            @Override
            public void finish(String runClassName) {
                // With no progress listener set, reaching the end does not trigger the pause call
                // below either.
                if(onProgressListener == null) return;
                if(progress >= maxProgress) pause();
                onProgressListener.callback(progress);
            }
        });
    }

    /**
     * Shared across runs and never reset, so after a restart the first update is skipped if
     * progress happens to equal the last value.
     */
    private static int lastProgress = 0;

    /**
     * 停止播放
     */
    public static void stop(){
        callbackPlayStatus(false);
        isPlay = false;
        isRun = false;
        if(mediaPlayerList != null && mediaPlayerList.size() > 0){
            for (int j = 0;j < mediaPlayerList.size(); j ++){
                if(mediaPlayerList.get(j) != null) mediaPlayerList.get(j).stop();
            }
        }
    }

    /**
     * Pauses the players in place. The next play call seeks from whatever progress value it is
     * given.
     */
    public static void pause(){
        callbackPlayStatus(false);
        isPlay = false;
        isRun = false;
        if(mediaPlayerList != null && mediaPlayerList.size() > 0){
            for (int j = 0;j < mediaPlayerList.size(); j ++){
                if(mediaPlayerList.get(j) != null) mediaPlayerList.get(j).pause();
            }
        }
    }

    /**
     * Removes every entry, null ones included, so init must be called again before the next play.
     */
    public static void release(){
        isPlay = false;
        isRun = false;
        callbackPlayStatus(false);
        synchronized (AdMixPlayUtils.class) {
            if(mediaPlayerList == null) return;
            for (int j = mediaPlayerList.size() -1; j >= 0; j --){
                if(mediaPlayerList.get(j) != null){
                    mediaPlayerList.get(j).reset();
                    mediaPlayerList.get(j).release();
                }
                mediaPlayerList.remove(j);
            }
        }
    }

    public static void setOnPlayStatusListener(OnBooleanListener onPlayStatusListener) {
        AdMixPlayUtils.onPlayStatusListener = onPlayStatusListener;
        // Reports the current state immediately, so a newly set listener does not wait for the
        // next change.
        callbackPlayStatus(isPlay);
    }

}
