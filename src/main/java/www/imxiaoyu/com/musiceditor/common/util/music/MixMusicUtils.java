/*
 * Mixes several audio files into one using the ffmpeg amix filter. mixMusic first copies each
 * input into the cache directory under a random name. It builds the argument list over those
 * copies and runs it through FFmpeg.runCmd, using the longest input in seconds as the progress
 * total. The result goes to a cache file first and is copied to outPath in beforeStop; cancel,
 * error, finish and progress are passed on when a listener is given.
 */
package www.imxiaoyu.com.musiceditor.common.util.music;

import android.app.Activity;

import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import com.syvivel.tool.media.entity.MusicEntity;

/**
 * 混音
 * 时间基于长的一方
 */
public class MixMusicUtils extends BaseHelper {
    /**
     * Cache copies made by the latest mixMusic call, in the same order as its input list; each
     * call replaces the whole list.
     */
    private List<String> path;

    public MixMusicUtils(Activity activity) {
        super(activity);
    }

    public void mixMusic(final String outPath, List<MusicEntity> list, OnFFmpegRunListener onFFmpegRunListener) {
        //原路径存在就删除
        if (MyFileUtils.isFile(outPath)) {
            MyFileUtils.deleteDir(outPath);
        }

        // Longest input in whole seconds; integer division truncates, so inputs of 125400 ms and
        // 90000 ms give 125.
        int maxTime = 0;
        for (int i = 0; i < list.size(); i++) {
            if (maxTime < list.get(i).getTime() / 1000) {
                maxTime = list.get(i).getTime() / 1000;
            }
        }

        path = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String prefix = MyFileUtils.getPrefix(list.get(i).getPath());
            // Keeps the source extension so ffmpeg can still tell the format from the copy's name.
            path.add(MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + "." + prefix);
            MyFileUtils.copyFile(list.get(i).getPath(), path.get(i));
            ALog.e("混音" + i + ":" + list.get(i).getTime());
        }

        String prefix = MyFileUtils.getPrefix(new File(outPath));
        // ffmpeg writes here rather than to outPath, reusing outPath's extension so the output
        // format follows it.
        final String output = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + "." + prefix;

        //执行命令
        String cmd = "ffmpeg";
        for (int i = 0; i < path.size(); i++) {
            cmd +="!!-i!!" + path.get(i);
        }
        // Arguments are joined with !! and split back into an array, so spaces inside paths stay
        // in one argument; two inputs give ffmpeg -i a -i b -filter_complex amix=inputs=2 -y out.
        cmd += "!!-filter_complex!!amix=inputs=" + path.size() + "!!-y!!" +output;

        FFmpeg.runCmd(getActivity(), cmd.split("!!"), maxTime, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {

            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.onCancel();
                }
            }

            @Override
            public void beforeStop() {
                //拷贝到原文件地址
                MyFileUtils.copyFile(output, outPath);
            }


            @Override
            public void onError(String s) {
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.onError(s);
                }
            }

            @Override
            public void onFinish() {
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.onFinish();
                }
            }

            @Override
            public void progress(int nowLength, int allLength) {
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.progress(nowLength, allLength);
                }
            }
        });
    }
}
