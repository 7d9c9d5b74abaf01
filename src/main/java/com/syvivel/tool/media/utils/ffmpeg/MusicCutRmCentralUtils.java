/*
 * Removes the span between startTime and stopTime from a music file and keeps the audio on either
 * side. Both public methods validate input the same way and, when the span touches either end of
 * the track, hand off to MusicCutUtils.cut to keep the single remaining part. Otherwise they build
 * ffmpeg commands that copy the part before startTime and the part after stopTime into two
 * temporary mp3 files in cacheDir and run them through FFmpegBase.runCmdList behind a progress
 * popup. removeForFade then joins the parts with MusicSpliceUtils.spliceByFade, while
 * removeForNormal adds a third command that joins them straight into targetFilePath.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * APP音乐裁切-移除工具
 */
public class MusicCutRmCentralUtils {

    /**
     * 裁切【淡入淡出】
     */
    public static void removeForFade(Activity activity,
                                     MusicEntity musicEntity,
                                     String targetFilePath,
                                     String cacheDir,
                                     int startTime,
                                     int stopTime,
                                     OnStringListener onStringListener){

        // The time check runs before the file check; both report by toast and return without
        // calling onStringListener.
        if (startTime >= stopTime){
            ToastUtils.showToast(activity, "剪切失败，开始时间大于结束时间");
            return;
        }

        //判断文件是否存在
        if (!MyFileUtils.isFile(musicEntity.getPath()) || new File(musicEntity.getPath()).length() <= 0) {
            ToastUtils.showToast(activity, "剪切失败，文件不存在或已失效");
            return;
        }

        //从开头移除时，只保留结束时间之后的部分
        if (startTime == 0){
            // Keeps stopTime up to musicEntity.getTime(); e.g. removing 0 to 10000 from a
            // 60000-long track keeps 10000 to 60000. The branch below takes its shortcut only when
            // stopTime equals getTime() exactly.
            MusicCutUtils.cut(activity,
                    musicEntity,
                    targetFilePath,
                    false,
                    stopTime,
                    musicEntity.getTime(),
                    0,
                    0,
                    onStringListener);
            return;

        }else if (stopTime == musicEntity.getTime()) {
            //文件进行裁切
            MusicCutUtils.cut(activity,
                    musicEntity,
                    targetFilePath,
                    false,
                    0,
                    startTime,
                    0,
                    0,
                    onStringListener);
            return;
        }

        //显示进度弹窗
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.setToastTxt("剪切");
        progressPopup.showForAlpha();

        // Random UUID names give each call its own pair of temporary mp3 files.
        String tempFilePathStart = MyFileUtils.getNoRepeatPath(cacheDir, UUID.randomUUID().toString(),"mp3");
        String tempFilePathStop = MyFileUtils.getNoRepeatPath(cacheDir, UUID.randomUUID().toString(),"mp3");

        //1、格式化和移除
        List<FFmpegCmdEntity> list = new ArrayList<>();
        //1)、提取第一段(淡出)
        List<String> cmd1 = new ArrayList<>();
        cmd1.add("ffmpeg");

        //1、主文件，输入文件
        cmd1.add("-i");
        cmd1.add(musicEntity.getPath());

        //2、播放开始时间
        cmd1.add("-ss");
        // The first part runs from 0 for startTime, i.e. everything before the removed span; with
        // startTime 10000 it covers 0 to 10000.
        cmd1.add("0");

        //8、加入长度
        cmd1.add("-t");
        cmd1.add(MusicTimeUtils.intToFfmpeg(startTime));

        //9、覆盖
        cmd1.add("-y");

        //4、输出文件
        cmd1.add(tempFilePathStart);
        // Each command is queued together with the length of audio it produces, here startTime.
        list.add(new FFmpegCmdEntity(cmd1.toArray(new String[cmd1.size()]), startTime));

        //2)、提取第二段(淡入)
        List<String> cmd2 = new ArrayList<>();
        cmd2.add("ffmpeg");

        //1、主文件，输入文件
        cmd2.add("-i");
        cmd2.add(musicEntity.getPath());

        //2、截取开始时间
        cmd2.add("-ss");
        // With -ss after -i, ffmpeg applies it as an output option, decoding from the start and
        // discarding audio up to stopTime rather than seeking within the input.
        cmd2.add(MusicTimeUtils.intToFfmpeg(stopTime));

        //3、加入长度
        cmd2.add("-t");
        // getTime() - stopTime makes the second part run to the end; with stopTime 25000 on a
        // 60000-long track it is 35000, so the kept parts total 10000 + 35000 = 45000.
        cmd2.add(MusicTimeUtils.intToFfmpeg(musicEntity.getTime() - stopTime));

        //9、覆盖
        cmd2.add("-y");

        //4、输出文件
        cmd2.add(tempFilePathStop);
        list.add(new FFmpegCmdEntity(cmd2.toArray(new String[cmd2.size()]), musicEntity.getTime() - stopTime));

        //3)、执行裁切
        FFmpegBase.runCmdList(list, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                ALog.e("取消任务");
            }

            // The splice begins only after runCmdList reports both temporary files written;
            // activity and onStringListener go to spliceByFade, so the final result is delivered
            // from there.
            @Override
            public void onFinish() {
                //关闭进度弹窗
                progressPopup.dismiss();

                //合并文件
                List<MusicEntity> pathList = new ArrayList<>();
                // The before-part is listed first and the after-part second, the order in which
                // they are passed to spliceByFade.
                pathList.add(MediaUtils.initMusic(tempFilePathStart));
                pathList.add(MediaUtils.initMusic(tempFilePathStop));

                //淡入淡出合成
                MusicSpliceUtils.spliceByFade(activity, pathList, targetFilePath, cacheDir, 2000L, onStringListener);
            }

            @Override
            public void onError(String msg) {
                //关闭进度弹窗
                progressPopup.dismiss();
                // Any failure gets the same toast asking the user to format the music and retry;
                // msg itself is not shown.
                ToastUtils.showToast(activity, "剪切失败，请点击“格式化音乐”按钮后重试");
            }

            @Override
            public void progress(int progressTime, int totalTime) {
                progressPopup.setPercent(progressTime, totalTime);
            }
        });
    }

    /**
     * 裁切【不带淡化的裁切】
     */
    public static void removeForNormal(Activity activity,
                                       MusicEntity musicEntity,
                                       String targetFilePath,
                                       String cacheDir,
                                       int startTime,
                                       int stopTime,
                                       OnStringListener onStringListener){

        // Same validation and end-of-track shortcuts as removeForFade; only the general case
        // differs.
        if (startTime >= stopTime){
            ToastUtils.showToast(activity, "剪切失败，开始时间大于结束时间");
            return;
        }

        //判断文件是否存在
        if (!MyFileUtils.isFile(musicEntity.getPath()) || new File(musicEntity.getPath()).length() <= 0) {
            ToastUtils.showToast(activity, "剪切失败，文件不存在或已失效");
            return;
        }

        //从开头移除时，只保留结束时间之后的部分
        if (startTime == 0){
            MusicCutUtils.cut(activity,
                    musicEntity,
                    targetFilePath,
                    false,
                    stopTime,
                    musicEntity.getTime(),
                    0,
                    0,
                    onStringListener);
            return;

        }else if (stopTime == musicEntity.getTime()) {
            //文件进行裁切
            MusicCutUtils.cut(activity,
                    musicEntity,
                    targetFilePath,
                    false,
                    0,
                    startTime,
                    0,
                    0,
                    onStringListener);
            return;
        }

        //显示进度弹窗
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.setToastTxt("正在处理");
        progressPopup.showForAlpha();

        String tempFilePathStart = MyFileUtils.getNoRepeatPath(cacheDir, UUID.randomUUID().toString(),"mp3");
        String tempFilePathStop = MyFileUtils.getNoRepeatPath(cacheDir, UUID.randomUUID().toString(),"mp3");

        //1、格式化和移除
        List<FFmpegCmdEntity> list = new ArrayList<>();
        //1)、提取第一段
        List<String> cmd1 = new ArrayList<>();
        cmd1.add("ffmpeg");

        //1、主文件，输入文件
        cmd1.add("-i");
        cmd1.add(musicEntity.getPath());

        //2、播放开始时间
        cmd1.add("-ss");
        cmd1.add("0");

        //8、加入长度
        cmd1.add("-t");
        cmd1.add(MusicTimeUtils.intToFfmpeg(startTime));

        //9、覆盖
        cmd1.add("-y");

        //4、输出文件
        cmd1.add(tempFilePathStart);
        list.add(new FFmpegCmdEntity(cmd1.toArray(new String[cmd1.size()]), startTime));

        //2)、提取第二段
        List<String> cmd2 = new ArrayList<>();
        cmd2.add("ffmpeg");

        //1、主文件，输入文件
        cmd2.add("-i");
        cmd2.add(musicEntity.getPath());

        //2、截取开始时间
        cmd2.add("-ss");
        cmd2.add(MusicTimeUtils.intToFfmpeg(stopTime));

        //3、加入长度
        cmd2.add("-t");
        cmd2.add(MusicTimeUtils.intToFfmpeg(musicEntity.getTime() - stopTime));

        //9、覆盖
        cmd2.add("-y");

        //4、输出文件
        cmd2.add(tempFilePathStop);
        list.add(new FFmpegCmdEntity(cmd2.toArray(new String[cmd2.size()]), musicEntity.getTime() - stopTime));

        //3)、合并两段
        List<String> cmd3 = new ArrayList<>();
        cmd3.add("ffmpeg");

        //1、合并文件
        cmd3.add("-i");
        // ffmpeg's concat: protocol reads the two temporary mp3 files back to back as one input;
        // both parts come from the same source through matching commands.
        cmd3.add(StrUtils.format("concat:{}|{}", tempFilePathStart, tempFilePathStop));

        //4、覆盖
        cmd3.add("-y");

        //5、输出文件
        cmd3.add(targetFilePath);
        // This step reads the two extraction outputs, so it must stay after them in the list; its
        // length is the sum of both parts, e.g. 10000 + 35000 = 45000.
        list.add(new FFmpegCmdEntity(cmd3.toArray(new String[cmd3.size()]), startTime + (musicEntity.getTime() - stopTime)));

        //4)、执行裁切
        FFmpegBase.runCmdList(list, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                ALog.e("取消任务");
            }

            @Override
            public void onFinish() {
                //关闭进度弹窗
                progressPopup.dismiss();
                // Only the joined file at targetFilePath is passed on.
                onStringListener.callback(targetFilePath);
            }

            @Override
            public void onError(String msg) {
                //关闭进度弹窗
                progressPopup.dismiss();
                ToastUtils.showToast(activity, "剪切失败，请点击“格式化音乐”按钮后重试");
            }

            @Override
            public void progress(int progressTime, int totalTime) {
                progressPopup.setPercent(progressTime, totalTime);
            }
        });
    }
}
