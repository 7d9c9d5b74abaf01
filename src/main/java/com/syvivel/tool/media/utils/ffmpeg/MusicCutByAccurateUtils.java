/*
 * Cuts an exact time range out of a music file by decoding it to raw PCM in cacheDir, copying the
 * matching byte range, then wrapping that range as a WAV file at cutFilePath. The Activity
 * overload adds a progress popup, an error toast and a callback with the output path around the
 * core method, which reports through OnFFmpegRunListener. The byte cut and WAV step run inside the
 * finish callback of the PCM conversion, and the two temporary PCM files are deleted on every way
 * that callback chain ends.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 音乐裁切_精准：先转换为pcm，按字节裁切后再转换为wav
 */
public class MusicCutByAccurateUtils {

    /**
     * Only onFinish passes cutFilePath to onStringListener; errors end in a toast, and
     * cancellation only dismisses the popup.
     */
    public static void cut(Activity context,
                           MusicEntity musicEntity,
                           String cutFilePath,
                           String cacheDir,
                           int startTime,
                           int stopTime,
                           OnStringListener onStringListener) {
        //显示进度弹窗
        ProgressPopup progressPopup = new ProgressPopup(context);
        progressPopup.setToastTxt("正在剪切");
        progressPopup.setPercent(0,1);
        progressPopup.showForAlpha();

        cut(musicEntity, cutFilePath, cacheDir, startTime, stopTime, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopup.dismiss();
                onStringListener.callback(cutFilePath);
            }

            @Override
            public void onError(String msg) {
                progressPopup.dismiss();
                ToastUtils.showToast(context,
                        StrUtils.format("剪切失败:{}", msg));
            }

            @Override
            public void progress(int progressTime, int totalTime) {
                progressPopup.setPercent(progressTime,totalTime);
            }
        });
    }

    public static void cut(MusicEntity musicEntity,
                           String cutFilePath,
                           String cacheDir,
                           int startTime,
                           int stopTime,
                           OnFFmpegRunListener onFFmpegRunListener){
        //判断文件是否存在
        if (!MyFileUtils.isFile(musicEntity.getPath()) || new File(musicEntity.getPath()).length() <= 0) {
            onFFmpegRunListener.onError("文件不存在或已失效");
            return;
        }
        // Equal times are rejected too, since they would give an empty cut.
        if (startTime >= stopTime ){
            onFFmpegRunListener.onError("开始时间大于结束时间");
            return;
        }

        //文件路径
        String cacheFormatPcmPath = MyFileUtils.getNoRepeatPath(cacheDir, UUID.randomUUID().toString(),"pcm");
        String cacheCutPcmPath = MyFileUtils.getNoRepeatPath(cacheDir, UUID.randomUUID().toString(),"pcm");

        //缓存文件列表
        ArrayList<String> list = new ArrayList<>();
        // Both cache paths are listed up front so deleteFiles can remove them whether conversion
        // finishes, fails or is cancelled.
        list.add(cacheFormatPcmPath);
        list.add(cacheCutPcmPath);


        //2、转换为Pcm后裁切
        MusicFormatUtils.toPcm(musicEntity, cacheFormatPcmPath, null, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                deleteFiles(list);
                onFFmpegRunListener.onCancel();
            }
            @Override
            public void onError(String msg) {
                deleteFiles(list);
                onFFmpegRunListener.onError(msg);
            }
            // Times become byte offsets at 48 frames per millisecond and 4 bytes per frame (two
            // 16-bit channels), which keeps each offset on a frame boundary; e.g. startTime 1500
            // and stopTime 4000 give start 1500*48*4 = 288000 and continued 2500*48*4 = 480000. If
            // start plus continued passes the PCM size, continued is cut back to end at the file's
            // end.
            @Override
            public void onFinish() {
                //计算开始位置（48000采样率、双声道、16位）
                long start = startTime * 48000L / 1000L * 2L * 2L;
                //计算持续大小
                long continued = (stopTime - startTime) * 48000L / 1000L * 2L * 2L;
                //文件总大小
                long size = new File(cacheFormatPcmPath).length();

                //如果截取大小超过总大小，则截取到最末尾
                if ((start + continued) > size) {
                    continued = size - start;
                }

                ALog.e("开始：{}；持续：{}；文件总大小：{}", start, continued, size);

                if (new File(cacheFormatPcmPath).length() < start + continued){
                    ALog.e("剪切失败，文件转换失败");
                    deleteFiles(list);
                    return;
                }
                //写入波形路径
                InputStream in = null;
                OutputStream out = null;
                // A return or exception in this try still runs the finally block, which closes
                // both streams and deletes the two PCM files before the output check below.
                try {
                    in = new FileInputStream(cacheFormatPcmPath);
                    out = new FileOutputStream(cacheCutPcmPath);

                    //跳过开头的文件流
                    in.skip(start);

                    //缓存大小
                    int bf = 1024 * 200;
                    //缓存空间
                    byte[] buffer;
                    //加入数组的数据量
                    int index = 0;

                    int buffSize = 0;
                    //将数据放入数组中
                    while ((buffSize = in.read((buffer = new byte[bf]))) != -1) {
                        // index counts bytes read since the skip; once it passes continued, only
                        // the bytes up to continued are written from this buffer. With continued
                        // 480000 and full 204800-byte reads, two reads are written whole (index
                        // 409600), and the third writes 480000 - 409600 = 70400 bytes and stops.
                        index = index + buffSize;

                        if (index > continued) {
                            //写入，并减去多余的字节
                            out.write(buffer, 0, (int) (continued - (index - buffSize)));
                            break;
                        }

                        //写入
                        out.write(buffer, 0, buffSize);
                    }


                    // Closing here makes the cut PCM complete on disk before its length is checked
                    // and it is converted.
                    out.flush();
                    out.close();
                    in.close();

                    // A shortfall of up to 1000 bytes (250 frames, about 5 ms) is tolerated.
                    if (new File(cacheCutPcmPath).length() < continued - 1000){
                        ALog.e("剪切失败，文件剪切失败");
                        return;
                    }

                    //3、pcm转wav文件
                    PcmToWavUtils pcmToWavUtils = new PcmToWavUtils(48000, 2, 16);
                    // These WAV settings must match the 48000 Hz, two-channel, 16-bit layout the
                    // offset math assumes, or the cut times would not match the audio.
                    pcmToWavUtils.convertToWave(cacheCutPcmPath, cutFilePath);

                } catch (Exception e) {
                    ALog.e("剪切失败：{}", e.toString());
                    // Calls this listener's own onError, which deletes the cache files and
                    // forwards the message to the outer listener.
                    onError("剪切失败");
                    return;
                } finally {
                    MyFileUtils.closeQuietly(out);
                    MyFileUtils.closeQuietly(in);
                    deleteFiles(list);
                }

                //目标文件是否存在
                if (!MyFileUtils.isFile(cutFilePath) || new File(cutFilePath).length() <= 0) {
                    // Success is judged only by a non-empty file existing at cutFilePath.
                    ALog.e("剪切失败，PCM转wav失败");
                    onFFmpegRunListener.onError("PCM转wav失败");
                    return;
                }

                onFFmpegRunListener.onFinish();
            }
            @Override
            public void progress(int progressTime, int totalTime) {
                // Total time is raised by one percent so conversion alone stops near 99%; e.g.
                // totalTime 10000 is reported as 10100.
                onFFmpegRunListener.progress(progressTime, totalTime + totalTime / 100);
            }
        });

    }

    /**
     * File.delete just returns false for a path never created, so listing paths before they exist
     * is harmless.
     */
    private static void deleteFiles(ArrayList<String> list) {
        for (String path : list) {
            new File(path).delete();
        }
    }

}
