/*
 * Joins several audio files end to end in one ffmpeg run. The list-based compose checks that there
 * are at least two entries and that each file exists. It then builds an ffmpeg concat: input from
 * their paths and uses the summed entry times as the progress total. The Activity overload wraps
 * this with a progress popup and shows a toast on failure.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 常规模式，多个音频合成一条，其实就是拼接
 */
public class MusicComposeByNormalUtils {

    /**
     * 合成音频，带进度条
     * @param activity
     * @param allList 需要合成的音乐文件列表
     * @param outputPath 输出路径
     * @param cacheFolder 缓存路径
     * @param listener 完成回调，需在页面中监听，注意销毁问题
     */
    public static void compose(Activity activity, List<MusicEntity> allList, String outputPath, String cacheFolder, OnStringListener listener) {
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.show();
        compose(allList, outputPath, cacheFolder, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopup.dismiss();
                // Only a successful run reaches listener; a cancel just closes the popup.
                listener.callback(outputPath);
            }

            @Override
            public void onError(String msg) {
                progressPopup.dismiss();
                ToastUtils.showToast(activity, StrUtils.format("合成失败：{}", msg));
            }

            @Override
            public void progress(int current, int total) {
                progressPopup.setPercent(current, total);
            }
        });
    }

    /**
     * 拼接配置的多个音乐文件
     * 配置中为空音乐文件会拼接失败
     *
     * @param allList             音乐文件列表
     * @param outputPath          合成的输出路径
     * @param onFFmpegRunListener 完成回调
     */
    public static void compose(List<MusicEntity> allList, String outputPath, String cacheFolder, OnFFmpegRunListener onFFmpegRunListener) {
        // Fewer than two entries fail at once through onError, and ffmpeg never runs.
        if (allList.size() < 2) {
            onFFmpegRunListener.onError("合成失败，文件不能少于2个");
            return;
        }

        int time = 0;
        String path = "";
        for (int i = 0; i < allList.size(); i++) {
            // Checking stops at the first empty entry or missing file and reports its 1-based
            // position, so index 1 is reported as the second song; no command runs in that case.
            if (XyObjUtils.isEmpty(allList.get(i)) || MyFileUtils.isNotFile(allList.get(i).getPath())) {
                onFFmpegRunListener.onError(StrUtils.format("合成失败，第{}首音乐，文件不存在", i + 1));
                return;
            }
            time += allList.get(i).getTime();
            if (i == 0) {
                path = allList.get(i).getPath();
            } else {
                path = StrUtils.format("{}|{}", path, allList.get(i).getPath());
            }
        }

        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        // The paths become a single argument such as concat:a.mp3|b.mp3, which ffmpeg's concat
        // protocol reads as one stream. No codec is given, so ffmpeg chooses the output encoding
        // from outputPath.
        cmd.add(StrUtils.format("concat:{}", path));
        cmd.add("-y");
        cmd.add(outputPath);

        FFmpegBase.runCmdByList(cmd, time, onFFmpegRunListener);
    }


}
