/*
 * Loads the native ffmpeg libraries when the class initializes and runs one command line through
 * the native playMyMedia, which reports progress back through onCutMusicCallBack. The listener is
 * set only for that call and cleared after it returns, and setCancelState passes 1 or 0 to the
 * native stopFFmpegRun.
 */
package com.syvivel.ffmpeg;

import com.syvivel.common.utils.ALog;

public class FFmpegUtils {

    private static final String STR_FFMPEG = "ffmpeg";

    static {
        // A missing library makes class initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("ffmpegcmd");
        System.loadLibrary("avcodec");
        System.loadLibrary("avdevice");
        System.loadLibrary("avfilter");
        System.loadLibrary("avformat");
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
    }

    private OnCutMusicListener onCutMusicListener;
    private boolean isCancel;

    public native int stopFFmpegRun(int state);

    public native int playMyMedia(int argc, String[] argv);

    // Invoked from native code to report progress
    private int onCutMusicCallBack(int progress, int max) {
        // Negative progress is sent as 0 and max passes through unchanged; 1 is returned whether
        // or not a listener is set.
        if (onCutMusicListener != null) {
            onCutMusicListener.callback(progress<0?0:progress, max);
        }
        return 1;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public int runCmd(String cmd) {
        return runCmd(cmd, null);
    }

    public int runCmd(String cmd, OnCutMusicListener listener) {
        this.onCutMusicListener = listener;
        //判断是否有ffmpeg
        if (!cmd.startsWith(STR_FFMPEG)) {
            // For example "-i a.mp3 b.wav" becomes "ffmpeg -i a.mp3 b.wav", so args[0] names the
            // program.
            cmd = STR_FFMPEG + " " + cmd;
        }
        ALog.e("开始运行cmd:{}",cmd);
        ALog.e("开始-运行时间：{}",System.currentTimeMillis());
        // Splits on each single space, so a path containing a space becomes several arguments; the
        // array overload takes its arguments as given.
        String[] args = cmd.split(" ");
        int result = this.playMyMedia(args.length, args);
        this.onCutMusicListener = null;
        ALog.e("结束-运行时间：{}",System.currentTimeMillis());
        return result;
    }

    public int runCmd(String[] args, OnCutMusicListener listener) {
        this.onCutMusicListener = listener;
        int result = this.playMyMedia(args.length, args);
        this.onCutMusicListener = null;
        return result;
    }

    public void setCancelState(boolean isCancel) {
        this.isCancel = isCancel;
        if (isCancel) {
            stopFFmpegRun(1);
        } else {
            stopFFmpegRun(0);
        }
    }

    public void setOnCutMusicListener(OnCutMusicListener listener) {
        this.onCutMusicListener = listener;
    }

}
