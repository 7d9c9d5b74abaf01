/*
 * Cuts a span out of an MP3, AAC or WAV file on a background task and reports the output path to a
 * listener. cutMusicForFast builds an XyCallBack and queues it with XyObservable. Its run picks a
 * Cheap* class by the input's extension, writes the span and registers the result with the media
 * library. Its finish then checks the result's duration before calling back. The outputPathFinish
 * field carries the result from run to finish and holds null when the cut failed or the extension
 * is not one of the three handled.
 */
package www.imxiaoyu.com.musiceditor.common.util.music;

import android.content.Context;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.MyFileUtils;

import java.io.File;

import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapAAC;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapMP3;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapWAV;
import com.syvivel.tool.media.entity.MusicEntity;

/*
 * 裁剪音频
 */
public class CutMusicUtils {

    // 最终完成的路径
    private String outputPathFinish;

    // 剪辑音频
    public void cutMusicForFast(Context context, String inputPath, String outputPath, int mStartTime, int mStopTime, int allTime, OnStringListener onStringListener) {
        /*
         * 包含剪辑操作
         */
        XyCallBack callBack = new XyCallBack() {
            // Reports null for a failed cut; otherwise it reports the path only if the output's
            // measured length is close to the requested span.
            @Override
            public void finish() // 结束之后，将回调结果
            {
                if (onStringListener == null) {
                    return;
                }
                if (outputPathFinish == null) {
                    onStringListener.callback(outputPathFinish);
                    return;
                }
                MusicEntity musicEntity = MusicUtil.initMusicEntity(outputPathFinish);

                // 剪辑结果的时长与预期时长之差不超过总时长的二十分之一才算成功
                int maxSM = allTime / 20;
                int timeD = (musicEntity.getTime() - (mStopTime - mStartTime));
                // Takes the absolute value, so outputs that are too long and too short are judged
                // alike.
                if (timeD < 0) {
                    timeD = -1 * timeD;
                }
                if (timeD <= maxSM) {
                    onStringListener.callback(outputPathFinish);
                } else {
                    onStringListener.callback(null);
                }
            }

            @Override
            public void run() //线程中的操作，耗时的操作写到这里
            {
                File fileIn = new File(inputPath);
                File fileOut = new File(outputPath);
                // 判断文件类型
                outputPathFinish = null;
                String houzhui = MyFileUtils.getPrefix(inputPath);
                // Lowercased so "MP3" and "mp3" both match; a null extension becomes empty and
                // matches no branch.
                houzhui = houzhui == null ? "" : houzhui.toLowerCase();
                if (houzhui.equals("mp3")) {
                    CheapMP3 mp3 = new CheapMP3();
                    try {
                        mp3.ReadFile(fileIn);
                        mp3.WriteFileForSeconds(fileOut, mStartTime, mStopTime, allTime);
                        // The media library is updated before outputPathFinish is set, so an
                        // exception here also reports the cut as failed.
                        MusicUtil.updateMediaLibraryInsert(context, outputPath);
                        outputPathFinish = outputPath;
                    } catch (Exception e) {
                        outputPathFinish = null;
                        e.printStackTrace();
                    }
                }
                if (houzhui.equals("aac")) {
                    CheapAAC aac = new CheapAAC();
                    try {
                        aac.ReadFile(fileIn);
                        aac.WriteFileForSeconds(fileOut, mStartTime, mStopTime, allTime);
                        MusicUtil.updateMediaLibraryInsert(context, outputPath);
                        outputPathFinish = outputPath;
                    } catch (Exception e) {
                        outputPathFinish = null;
                        e.printStackTrace();
                    }
                }
                if (houzhui.equals("wav")) {
                    CheapWAV wav = new CheapWAV();
                    try {
                        wav.ReadFile(fileIn);
                        wav.WriteFileForSeconds(fileOut, mStartTime, mStopTime, allTime);
                        MusicUtil.updateMediaLibraryInsert(context, outputPath);
                        outputPathFinish = outputPath;
                    } catch (Exception e) {
                        outputPathFinish = null;
                        e.printStackTrace();
                    }
                }
            }
        };
        // Returns at once; the listener is called later from finish.
        XyObservable.addTask(callBack);
    }
}
