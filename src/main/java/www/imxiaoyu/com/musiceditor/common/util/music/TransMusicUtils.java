/*
 * Re-encodes one audio file with ffmpeg, optionally setting the bit rate and sample rate and
 * always forcing two channels. A .pcm output path switches to a fixed raw 16-bit little-endian
 * command instead. The command runs through FFmpeg.runCmd with the input duration in seconds as
 * the progress total, and every callback is forwarded to the caller's listener when it is not
 * null.
 */
package www.imxiaoyu.com.musiceditor.common.util.music;

import android.app.Activity;

import com.syvivel.common.utils.ALog;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;

/**
 * 音乐转码
 */
public class TransMusicUtils{

    public TransMusicUtils() {
    }

    /**
     * 转码    ab:码率   ar:采样率
     * !!-ac!!2
     * @param activity
     * @param inPath
     * @param outPath
     * @param ar
     * @param ab
     */
    public void musicTrans(Activity activity, final String inPath, final String outPath, int ar, int ab, final OnFFmpegRunListener onFFmpegRunListener) {
        String ffmpeg = "ffmpeg";
        // Arguments are joined with !! and split later, so paths with spaces stay whole; ar=22050
        // and ab=128 yield ffmpeg -i in -ab 128k -ar 22050 -ac 2 -y out.
        String cmd = ffmpeg +"!!-i!!" + inPath;
        if (ab != 0) {  //不等于0的修改码率
            cmd += "!!-ab!!" + ab + "k";
        }
        if (ar != 0) { //不等于0的修改采样率
            cmd += "!!-ar!!" + ar + "";
        }
        cmd += "!!-ac!!2!!-y!!" + outPath;

        //转pcm
        if (outPath.endsWith(".pcm")) {
             // Replaces the whole command built above, so ar and ab are ignored and the output is
             // always 44100 Hz stereo pcm_s16le.
             cmd = ffmpeg +  "!!-i!!" + inPath +  "!!-f!!s16le!!-ar!!44100!!-ab!!320k!!-ac!!2!!-acodec!!pcm_s16le!!" + outPath;
        }
        // The duration from MusicUtil is divided by 1000 to give the whole seconds that runCmd
        // takes as its total.
        FFmpeg.runCmd(activity, cmd.split("!!"), MusicUtil.getDurationByPath(inPath) / 1000, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.beforeStart();
                }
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
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.beforeStop();
                }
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


    public void musicTrans(Activity activity, final String inPath, final String outPath, final OnFFmpegRunListener onFFmpegRunListener) {
        // Defaults to 44100 Hz and 320 kbps.
        musicTrans(activity, inPath, outPath, 44100, 320, onFFmpegRunListener);
    }
}
