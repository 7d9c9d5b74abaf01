/*
 * Static entry point over one shared FFmpegHelper. runCmdList runs a list of commands one after
 * another, starting each one from the previous one's onFinish, and reports progress against the
 * sum of all durations by adding the time of the finished commands, kept in runTime.
 */
package com.syvivel.tool.media.base;

import com.google.gson.Gson;
import com.syvivel.common.utils.ALog;
import com.syvivel.ffmpeg.FFmpegHelper;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.util.List;

public class FFmpegBase {

    /**
     * Every call shares this helper, so cancel() sets the cancel state of whichever command is
     * running.
     */
    private static final FFmpegHelper FFMPEG_HELPER = new FFmpegHelper();
    /**
     * Static and reset only by the public runCmdList, so two lists running at once would add into
     * the same total.
     */
    private static int runTime = 0;

    public static void cancel() {
        FFMPEG_HELPER.cancel();
    }

    public static void runCmd(String[] cmd, int allTime, OnFFmpegRunListener onFFmpegRunListener) {
        ALog.e(allTime + "毫秒，运行cmd:" + new Gson().toJson(cmd));
        FFMPEG_HELPER.runCmd(cmd, allTime, onFFmpegRunListener);
    }

    public static void runCmdByList(List<String> list, int allTime, OnFFmpegRunListener onFFmpegRunListener) {
        String[] cmd = list.toArray(new String[list.size()]);
        runCmd(cmd, allTime, onFFmpegRunListener);
    }

    private static void runCmdList(List<FFmpegCmdEntity> list, int allTime, int index, OnFFmpegRunListener onFFmpegRunListener) {
        // An empty list returns here without calling any listener method.
        if (index >= list.size()) {
            return;
        }
        runCmd(list.get(index).getFfmpegCmd(),
                list.get(index).getAllTime(),
                new OnFFmpegRunListener() {
                    @Override
                    public void onCancel() {
                        onFFmpegRunListener.onCancel();
                    }

                    @Override
                    public void onError(String error) {
                        // Only onFinish starts the next command, so after an error or a cancel the
                        // remaining commands never run.
                        onFFmpegRunListener.onError(error);
                    }

                    @Override
                    public void progress(int progress, int max) {
                        // For durations 3000 and 2000, progress 500 in the second command is
                        // reported as 3500 of 5000.
                        onFFmpegRunListener.progress(progress + runTime, allTime);
                    }

                    @Override
                    public void onFinish() {
                        runTime = runTime + list.get(index).getAllTime();
                        if (index < list.size() - 1) {
                            runCmdList(list, allTime, index + 1, onFFmpegRunListener);
                        } else {
                            onFFmpegRunListener.onFinish();
                        }
                    }
                });
    }

    public static void runCmdList(List<FFmpegCmdEntity> list, OnFFmpegRunListener onFFmpegRunListener) {
        int allTime = 0;
        runTime = 0;
        for (FFmpegCmdEntity entity : list) {
            allTime += entity.getAllTime();
        }
        runCmdList(list, allTime, 0, onFFmpegRunListener);
    }
}
