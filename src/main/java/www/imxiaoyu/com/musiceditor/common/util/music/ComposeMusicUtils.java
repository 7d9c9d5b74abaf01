/*
 * Joins several audio files into one output file, reporting through OnIntListener: 0 for success,
 * -1 or -2 for failure, and 1, 2 and so on as each transcoding step starts. The quick path either
 * appends file bytes directly or runs an FFmpeg concat with stream copy. The slower path converts
 * each source in turn to a cache file and then hands the list to that FFmpeg concat. The static
 * fields paths and isSuccess are shared by every call.
 */
package www.imxiaoyu.com.musiceditor.common.util.music;

import android.app.Activity;
import android.text.TextUtils;

import com.syvivel.common.impl.OnIntListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.ffmpeg.FFmpegUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.ffmpeg.MusicFormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;

public class ComposeMusicUtils {
    private static List<String> paths;
    private static boolean isSuccess = true;

    /**
     * Runs FFmpeg's concat protocol in a background task and then copies the cache result to
     * outputPath. The finish callback reports 0 unless isSuccess was cleared.
     */
    public static void composeMp3(Activity activity, String outputPath, List<MusicEntity> musicEntities, OnIntListener onIntListener) {
        isSuccess = true;
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                String outputPrefix = MyFileUtils.getPrefix(outputPath);
                String musictems[];
                String cmd = "";
                // An output path that already holds a file stops the task, and finish then reports
                // -1.
                if (MyFileUtils.isFile(outputPath)) {
                    isSuccess = false;
                    return;
                }
                paths = new ArrayList<>();
                for (int i = 0; i < musicEntities.size(); i++) {
                    paths.add(musicEntities.get(i).getPath());
                }
                musictems = new String[paths.size()];
                // The text getPrefix returns for outputPath is reused after the dot of the cache
                // file name.
                String outPath = MyPathConfig.getCachePath() + "/join_output." + outputPrefix;
                ALog.e("合成输出：" + outPath);
                for (int i = 0; i < paths.size(); i++) {
                    musictems[i] = paths.get(i);
                }

                // For sources a.mp3 and b.mp3, the command becomes "-i concat:a.mp3|b.mp3 -c copy
                // -y <cache>/join_output.<ext>".
                String musicName = musictems[0];
                for (int i = 1; i < paths.size(); i++) {
                    musicName = musicName + "|" + musictems[i];
                }

                cmd = "-i concat:" + musicName + " -c copy -y " + outPath;
                FFmpegUtils utils = new FFmpegUtils();
                utils.runCmd(cmd);
                // The cache result is copied to the requested path and then deleted.
                MyFileUtils.copyFile(outPath, outputPath);
                MyFileUtils.deleteFile(outPath);
            }

            @Override
            public void error(String s) {
                if (onIntListener != null) {
                    onIntListener.callback(-1);
                }
            }

            @Override
            public void finish(String s) {
                if (onIntListener != null) {
                    onIntListener.callback(isSuccess ? 0 : -1);
                }
            }
        });
    }

    /**
     * With a null listener nothing runs. isFast chooses between byte appending, which reports 0 or
     * -2, and transcoding followed by concat.
     */
    public static void composeMp3(Activity activity, boolean isFast, String outputPath, List<MusicEntity> musicPaths, OnIntListener onIntListener) {
        if (onIntListener == null) return;
        if (isFast) {
            XyObservable.addTask(new XyCallBack() {
                // Set in run on the task and read in finish, so finish reports the result of the
                // append.
                private boolean composed;

                @Override
                public void run() {
                    List<String> mp3 = new ArrayList<>();
                    for (int i = 0; i < musicPaths.size(); i++) {
                        mp3.add(musicPaths.get(i).getPath());
                    }
                    composed = musicComposeFast(mp3, outputPath);
                }

                @Override
                public void error(String s) {
                    onIntListener.callback(-2);
                }

                @Override
                public void finish(String s) {
                    onIntListener.callback(composed ? 0 : -2);
                }
            });
        } else {
            composeMusicForTrans(activity, outputPath, musicPaths, onIntListener, 0);
        }


    }

    /**
     * 音乐合成，通过转码再合成
     */

    public static void composeMusicForTrans(Activity activity, String outputPath, List<MusicEntity> musicPaths, OnIntListener onIntListener, int index) {
        String outputPrefix = MyFileUtils.getPrefix(outputPath);
        // Each index gets its own cache file, such as join0 and join1, so converted files do not
        // overwrite one another.
        String cachePath = MyPathConfig.getCachePath() + "/join" + index + "." + outputPrefix;
        ALog.e("缓存路径：" + cachePath);
        onIntListener.callback(index + 1);
        MusicFormatUtils.convert(musicPaths.get(index).getPath(), cachePath, musicPaths.get(index).getTime(), 44100, 320, null, new OnFFmpegRunListener() {

            @Override
            public void onCancel() {
                ALog.e("任务取消");
            }

            // An error ends the chain and is reported as -1, as composeMp3's error is.
            @Override
            public void onError(String error) {
                onIntListener.callback(-1);
            }

            @Override
            public void onFinish() {
                if (index < musicPaths.size()) {
                    // The entity's path now points at the converted cache file, which changes the
                    // caller's list in place.
                    musicPaths.get(index).setPath(cachePath);
                }
                // After the last conversion the listener gets -1, then composeMp3 runs over the
                // converted paths and reports its own 0 or -1.
                if (index >= musicPaths.size() - 1) {
                    onIntListener.callback(-1);
                    composeMp3(activity, outputPath, musicPaths, onIntListener);
                } else {
                    composeMusicForTrans(activity, outputPath, musicPaths, onIntListener, index + 1);
                }

            }

            @Override
            public void progress(int progress, int target) {

            }
        });
    }


    /**
     * 合并音频文件（直接文件合并，速度快）
     *
     * @param sourcePaths
     * @param sink
     * @return
     */

    public static boolean musicComposeFast(List<String> sourcePaths, String sink) {
        if (sourcePaths == null || sourcePaths.size() < 1 || TextUtils.isEmpty(sink)) {
            return false;
        }
        if (sourcePaths.size() == 1) {
            // A single source is copied, so it still exists at its old path.
            MyFileUtils.copyFile(sourcePaths.get(0), sink);
            return new File(sink).isFile();
        }

        File[] source = new File[sourcePaths.size()];

        for (int i = 0; i < sourcePaths.size(); i++) {
            source[i] = new File(sourcePaths.get(i));
            if (TextUtils.isEmpty(sourcePaths.get(i)) || !source[i].exists() || !source[i].isFile()) {
                return false;
            }
        }

        File file = new File(sink);
        FileChannel outChannel = null;
        try {
            // The sink is truncated, so any bytes already in it are discarded.
            outChannel = new FileOutputStream(file).getChannel();

            for (int i = 0; i < sourcePaths.size(); i++) {
                FileChannel inChannel = null;
                inChannel = new FileInputStream(source[i]).getChannel();
                try {
                    // Each source is written at the current end of the output: sources of 100 and
                    // 50 bytes go to offsets 0 and 100, giving 150 bytes.
                    outChannel.transferFrom(inChannel, outChannel.size(), inChannel.size());
                } finally {
                    inChannel.close();
                }
            }

            outChannel.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

}
