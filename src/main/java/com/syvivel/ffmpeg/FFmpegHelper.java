/*
 * Runs an ffmpeg argument array as a background task and turns native progress into listener calls
 * measured against the caller's expected duration. One FFmpegUtils instance holds the cancel flag:
 * cancel() sets it, runCmd clears it before starting, and finish reads it to choose onCancel or
 * onFinish.
 */
package com.syvivel.ffmpeg;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

public class FFmpegHelper {

    /**
     * The native side reports this value as both progress and max to signal a failure rather than
     * progress. FFmpegUtils clamps negative progress to 0, so only max still carries it here.
     */
    private static final int DEFAULT_ERROR_FRAME = -1000;
    private final FFmpegUtils ffmpegUtils = new FFmpegUtils();

    public void cancel() {
        ffmpegUtils.setCancelState(true);
    }

    public void runCmd(String[] cmd, int allTime, OnFFmpegRunListener onFFmpegRunListener) {
        // A zero duration becomes 1 so the listener never gets a max of 0; the first report is
        // then progress(0, 1).
        if (allTime == 0) {
            allTime = 1;
        }
        // Clears a cancel left from an earlier run; without this the new command would be reported
        // as cancelled at finish.
        ffmpegUtils.setCancelState(false);
        if (onFFmpegRunListener != null) {
            onFFmpegRunListener.progress(0, allTime);
        }
        // The copy is needed because allTime is reassigned above, and the lambda can only capture
        // an effectively final local.
        int finalAllTime = allTime;
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                ffmpegUtils.runCmd(cmd, (progress, max) -> {
                    if (max == DEFAULT_ERROR_FRAME) {
                        setError("未知错误");
                    } else {
                        // The native max is dropped; progress is reported against the caller's
                        // duration, with 0 as the extra value.
                        setProgress(progress, finalAllTime, 0);
                    }
                });
            }

            @Override
            public void error(String error) {
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.onError(error);
                }
            }

            @Override
            public void finish(String result) {
                if (ffmpegUtils.isCancel()) {
                    if (onFFmpegRunListener != null) {
                        onFFmpegRunListener.onCancel();
                    }
                } else {
                    if (onFFmpegRunListener != null) {
                        onFFmpegRunListener.onFinish();
                    }
                }
            }

            @Override
            public void progress(long progress, long max, long extra) {
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.progress((int) progress, (int) max);
                }
            }
        });
    }
}
