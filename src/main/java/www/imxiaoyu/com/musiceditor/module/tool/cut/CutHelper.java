/*
 * Trims audio files with FFmpeg in three ways: an exact cut done by slicing decoded PCM bytes, a
 * plain ffmpeg cut with optional fades, and removal of a middle range. Each public method first
 * checks the times and the source file, then shows a Percent2PopupWindow, starts FFmpeg work and
 * closes the popup from the listener callbacks. The caller's OnStringListener receives the output
 * path when a run completes. The two middle-removal methods fall back to cutByNormal when the
 * range touches either end. Otherwise they cut a head and a tail into temporary MP3 files and join
 * them, either with a SpliceHelper fade or with ffmpeg's concat protocol.
 */
package www.imxiaoyu.com.musiceditor.module.tool.cut;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.core.utils.FFmpegUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.compose.SpliceHelper;

/**
 * 功能：剪切帮助类
 */
public class CutHelper extends BaseHelper {

    /**
     * getActivity() then returns this activity, which every toast, popup and FFmpeg call in the
     * class uses.
     */
    public CutHelper(Activity activity){
        super(activity);
    }

    /**
     * 精确裁剪（裁剪到ms，有点慢，需要用PCM）
     * @param source        源数据
     * @param startTime     开始时间（ms）
     * @param stopTime      结束时间（ms）
     * @param output        输出文件
     */
    public void cutByAccurate(MusicEntity source, int startTime, int stopTime, String output, OnStringListener outputPathListener) {
        // A missing or zero-length source only shows a toast, and outputPathListener is never
        // called, so the caller receives nothing on failure.
        if (!MyFileUtils.isFile(source.getPath()) || new File(source.getPath()).length() <= 0) {
            ToastUtils.showToast(getActivity(), "剪切失败，文件不存在或已失效");
            return;
        }
        // Equal times are rejected as well, so the byte math below never works on a zero-length
        // range.
        if (startTime >= stopTime) {
            ToastUtils.showToast(getActivity(), "剪切失败，开始时间大于结束时间");
            return;
        }

        Percent2PopupWindow percent2PopupWindow = new Percent2PopupWindow(getActivity());
        percent2PopupWindow.setToastTxt("正在剪切");
        percent2PopupWindow.setPercent(0, 1);
        percent2PopupWindow.showForAlpha();

        // Two random-named cache files are used: the first gets the whole decoded source and the
        // second gets only the sliced range.
        String pcmPath = StringUtils.format("{}{}{}.pcm", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());
        String pcm2Path = StringUtils.format("{}{}{}.pcm", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());

        List<MusicEntity> musicList = new ArrayList<>();
        musicList.add(source);
        List<String> pcmList = new ArrayList<>();
        pcmList.add(pcmPath);

        // Only the slicing in beforeStop produces the WAV at output, and onFinish checks that file
        // before reporting the path.
        FFmpegUtils.formatMusicListToPcm(getActivity(), musicList, pcmList, null, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {

            }

            @Override
            public void onCancel() {
                percent2PopupWindow.dismiss();
            }

            @Override
            public void beforeStop() {
                long s_pcm;
                long c_pcm;
                try {
                    //转PCM ok
                    //开始读写了
                    s_pcm = startTime * 48000L / 1000L * 2L * 2L;                           //（开始时间ms * 1秒48000次 / 1秒1000ms * 前置字节2byte * 2位）   B数量=开始时间的ms*（每秒次数48000/1000ms）*字节数（16位置=2byte）* 位数 （1byte=8位）
                    // For example, 1500 to 4000 ms is 2500 ms, which gives 480000 bytes to copy.
                    c_pcm = (stopTime - startTime) * 48000L / 1000L * 2L * 2L;             //（持续时间ms * 1秒48000次 / 1秒1000ms * 前置字节2byte * 2位）   B数量=持续时间的ms*（每秒次数48000/1000ms）*字节数（16位置=2byte）* 位数 （1byte=8位）
                    ALog.e("开始：{}；持续：{}；文件总大小：{}", s_pcm, c_pcm, new File(pcmPath).length());
                    // When the decoded PCM ends before the range does, no WAV is written, and
                    // onFinish's output check then shows the failure toast.
                    if (new File(pcmPath).length() < s_pcm + c_pcm) {
                        ALog.e("剪切失败，文件转换失败");
                        return;
                    }
                    try (InputStream inputStream = new FileInputStream(pcmPath);
                         OutputStream outputStream = new FileOutputStream(pcm2Path)) {
                    // Moves the read position to the first byte of the range, so the copy loop
                    // starts at startTime.
                    inputStream.skip(s_pcm);    //开始读写的位置（byte）

                    //写文件PCM
                    byte[] buffer = new byte[20 * 1024 * 10];
                    int len;
                    int sum = 0;
                    // Whole buffers are copied until the next read would pass c_pcm, and then only
                    // the remaining c_pcm - sum bytes are written. For example, with c_pcm 480000
                    // and a 204800-byte buffer, the writes are 204800, 204800 and then 70400.
                    while ((len = inputStream.read(buffer)) != -1) {
                        if (sum + len > c_pcm) {
                            outputStream.write(buffer, 0, (int) (c_pcm - sum));
                            break;
                        }
                        outputStream.write(buffer, 0, len);
                        sum += len;
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    }

                    // A shortfall of up to 1000 bytes (about 5 ms at 192 bytes per ms) is
                    // tolerated, for when the PCM ends slightly early.
                    if (new File(pcm2Path).length() < c_pcm - 1000) {
                        ALog.e("剪切失败，文件剪切失败");
                        return;
                    }

                    //PCM转WAV
                    PcmToWavUtils pcmToWavUtil = new PcmToWavUtils(48000, 2, 16);
                    pcmToWavUtil.convertToWave(pcm2Path, output);
                } catch (Exception e) {
                    ALog.e("剪切失败：{}", e.toString());
                    onError("剪切失败");
                }
            }

            @Override
            public void onError(String error) {
                percent2PopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                percent2PopupWindow.dismiss();
                if (MyFileUtils.isFile(output) && new File(output).length() > 0) {
                    outputPathListener.callback(output);
                } else {
                    ALog.e("剪切失败，PCM转wav失败");
                    ToastUtils.showToast(getActivity(), "剪切失败");
                }
            }

            @Override
            public void progress(int spentTimeS, int totalTimeS) {
                // The total is padded by one percent, so 200 s becomes 202, and the bar stays
                // short of full at the last progress report.
                percent2PopupWindow.setPercent(spentTimeS, totalTimeS + (totalTimeS / 100));
            }
        });
    }

    /**
     * 正常裁剪（裁剪到秒，格式不会变）
     *
     * @param source        源数据
     * @param isCopyCodec   是否使用复制的编码减少耗时，WAV格式似乎不可用
     * @param startTime     开始时间（ms）
     * @param stopTime      结束时间（ms）
     * @param fadeInTime    淡入时间（ms）
     * @param fadeOutTime   淡出时间（ms）
     * @param output        输出文件
     * @param listener      保存回调
     */
    public void cutByNormal(MusicEntity source, boolean isCopyCodec, int startTime, int stopTime, int fadeInTime, int fadeOutTime, String output, OnStringListener listener) {
        // Same checks as cutByAccurate, but the time order is tested before the file.
        if (startTime >= stopTime) {
            ToastUtils.showToast(getActivity(), "剪切失败，开始时间大于结束时间");
            return;
        }
        if (!MyFileUtils.isFile(source.getPath()) || new File(source.getPath()).length() <= 0) {
            ToastUtils.showToast(getActivity(), "剪切失败，文件不存在或已失效");
            return;
        }
        // ffmpeg -i "music.mp3" -ss 00:00:00 -t 00:00:10 -af "afade=t=in:st=0:d=3.436,afade=t=out:st=7.436:d=3.445" -y "re_music.mp3"
        // -i：输入文件
        // -ss：开始时间
        // -t：时长
        // -af：设置音频属性
        if (fadeInTime + fadeOutTime > 0 && (fadeInTime + fadeOutTime) > (stopTime - startTime)) {
            ToastUtils.showToast(getActivity(), "剪切失败，剪辑时间不能小于淡入淡出时间之和");
            return;
        }

        Percent2PopupWindow percentPopupWindow = new Percent2PopupWindow(getActivity());
        percentPopupWindow.setToastTxt("正在剪切");
        percentPopupWindow.show();

        // -ss takes the start position and -t takes a duration, which is why t is stop minus start
        // and not the stop time.
        String ss = MusicTimeUtils.intToFfmpeg(startTime);
        String t = MusicTimeUtils.intToFfmpeg(stopTime - startTime);
        List<String> commList = new ArrayList<>();
        commList.add("ffmpeg");
        commList.add("-i");
        commList.add(source.getPath());
        commList.add("-ss");
        commList.add(ss);
        commList.add("-t");
        commList.add(t);
        //区分一下淡入淡出
        if (fadeInTime > 0 && fadeOutTime > 0) {
            commList.add("-af");
            commList.add(StringUtils.format("afade=t=in:st={}:d={},afade=t=out:st={}:d={}", startTime / 1000F, fadeInTime / 1000F, (stopTime - fadeOutTime) / 1000F, fadeOutTime / 1000F));
        } else {
            // When only one fade is set, at most one of these two branches adds an -af, so only a
            // single filter option reaches ffmpeg.
            if (fadeInTime > 0) {
                commList.add("-af");
                commList.add(StringUtils.format("afade=t=in:st={}:d={}", startTime / 1000F, fadeInTime / 1000F));
            }
            if (fadeOutTime > 0) {
                commList.add("-af");
                commList.add(StringUtils.format("afade=t=out:st={}:d={}", (stopTime - fadeOutTime) / 1000F, fadeOutTime / 1000F));
            }
        }
        // Stream copy is not used when the source path ends with "wav", matching the note in the
        // method doc. Otherwise copying skips re-encoding and keeps the source format.
        if (isCopyCodec && !source.getPath().endsWith("wav")) {
            commList.add("-c");
            commList.add("copy");
        }
        // -y lets ffmpeg overwrite an existing file at output without prompting.
        commList.add("-y");
        commList.add(output);
        String[] commands = commList.toArray(new String[commList.size()]);

        // The duration is passed in whole seconds by integer division, so 9500 ms becomes 9.
        FFmpeg.runCmd(getActivity(), commands, (stopTime - startTime) / 1000, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {

            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void onCancel() {
                percentPopupWindow.dismiss();
                ALog.e("任务取消");
            }

            // The failure is reported by a string resource toast and an analytics event, and the
            // TaskCache entry is removed.
            @Override
            public void onError(String error) {
                ToastUtils.showToast(getActivity(), R.string.toast_087);
                percentPopupWindow.dismiss();
                UMengUtils.onTask("剪切-失败");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onFinish() {
                percentPopupWindow.dismiss();
                //判断格式是否完好
                MusicEntity musicEntity = MusicUtil.initMusicEntity(output);
                ALog.e("剪切结果：" + new Gson().toJson(musicEntity));
                if (!Objects.isNull(musicEntity) && musicEntity.getTime()>0 && musicEntity.getSize()>0 && MyFileUtils.isFile(output)) {

                    listener.callback(output);

                } else {
                    // On a failed check the popup suggests reformatting or converting the source,
                    // and the listener is not called.
                    ToastPopupWindow toastPopupWindow = new ToastPopupWindow(getActivity());
                    toastPopupWindow.setContent("剪切失败", "检测到剪切失败，您可以点击“格式化音乐”按钮或者是转换一下音乐格式之后再重新剪切（可以是任意格式，反正转换一下就好）。");
                    toastPopupWindow.show();

                    UMengUtils.onTask("剪切-失败");
                    TaskCache.removeTask(getActivity());
                }
            }

            @Override
            public void progress(int spentTimeS, int totalTimeS) {
                percentPopupWindow.setPercent(spentTimeS, totalTimeS);
            }
        });
    }

    /**
     * 去中间（渐变）
     * @param source                文件
     * @param startTime             开始去中间时间（ms）
     * @param endTime               结束去中间时间（ms）
     * @param output                输出路径
     * @param outputPathListener    保存回调
     */
    public void removeCentralForFade(MusicEntity source, int startTime, int endTime, String output, OnStringListener outputPathListener){
        if (startTime >= endTime) {
            ToastUtils.showToast(getActivity(), "剪切失败，开始时间大于结束时间");
            return;
        }
        if (!MyFileUtils.isFile(source.getPath()) || new File(source.getPath()).length() <= 0) {
            ToastUtils.showToast(getActivity(), "剪切失败，文件不存在或已失效");
            return;
        }

        // Removing from 0 leaves only the tail, so a plain cut without copy or fades replaces the
        // crossfade. For example, removing 0–30000 of a 180000 ms file keeps 30000–180000.
        if (startTime == 0) {
            //从头开始去掉，只保留后段
            cutByNormal(source, false, endTime, source.getTime(), 0, 0, output, outputPathListener);
            return;
        }
        // This branch is taken only when endTime exactly equals the source duration. It then keeps
        // just the head from 0 to startTime.
        if (endTime == source.getTime()) {
            //一直去到结尾，只保留前段
            cutByNormal(source, false, 0, startTime, 0, 0, output, outputPathListener);
            return;
        }

        Percent2PopupWindow percent2PopupWindow = new Percent2PopupWindow(getActivity());
        percent2PopupWindow.setToastTxt("剪切");
        percent2PopupWindow.showForAlpha();
        UMengUtils.onTask("剪切-正常去中心-开始");
        // The task is registered here. The cancel, error and splice-success callbacks below remove
        // it again.
        TaskCache.addTask(getActivity(),"剪切");

        // Both segments are written as .mp3 in the cache, so ffmpeg encodes them to MP3 whatever
        // the source format is, because ffmpeg picks the output format from the file extension.
        String startPath = StringUtils.format("{}{}{}.mp3", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());
        String endPath = StringUtils.format("{}{}{}.mp3", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());

        List<FFmpegCmdEntity> cmdEntityList = new ArrayList<>();
        List<String> commandList;
        //0-start
        commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(source.getPath());
        commandList.add("-ss");
        commandList.add("0");
        commandList.add("-t");
        commandList.add(MusicTimeUtils.intToFfmpeg(startTime));
        commandList.add("-y");
        commandList.add(startPath);
        // The head runs from 0 for startTime ms, and its second constructor argument is that
        // length in whole seconds.
        cmdEntityList.add(new FFmpegCmdEntity(commandList.toArray(new String[commandList.size()]), startTime / 1000));

        //end-总时长
        commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(source.getPath());
        commandList.add("-ss");
        commandList.add(MusicTimeUtils.intToFfmpeg(endTime));
        commandList.add("-t");
        // The tail runs from endTime to the end. For example, removing 60000–90000 of a 180000 ms
        // source keeps a 60 s head and a tail of 90 s starting at 90 s.
        commandList.add(MusicTimeUtils.intToFfmpeg(source.getTime() - endTime));
        commandList.add("-y");
        commandList.add(endPath);
        cmdEntityList.add(new FFmpegCmdEntity(commandList.toArray(new String[commandList.size()]), (source.getTime() - endTime) / 1000));

        // Both cut commands are given to runCmdList as one list, and onFinish then works with both
        // segment files.
        FFmpeg.runCmdList(getActivity(), cmdEntityList, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {
            }

            @Override
            public void beforeStop() {
            }

            @Override
            public void onCancel() {
                ALog.e("取消任务");
                percent2PopupWindow.dismiss();
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onError(String error) {
                percent2PopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_245));
                UMengUtils.onTask("剪切-正常去中心-失败");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onFinish() {
                // Each segment is read back into a MusicEntity, and SpliceHelper.spliceByFade
                // joins them with 3000 as its fade argument. Reporting the result, the success
                // analytics and removing the task happen only inside that splice callback.
                percent2PopupWindow.dismiss();
                List<MusicEntity> list = new ArrayList<>();
                list.add(MusicUtil.initMusicEntity(startPath));
                list.add(MusicUtil.initMusicEntity(endPath));
                SpliceHelper spliceHelper = new SpliceHelper(getActivity());
                spliceHelper.spliceByFade(list,3000,output,new OnStringListener(){
                    @Override
                    public void callback(String result) {
                        outputPathListener.callback(result);
                        UMengUtils.onTask("剪切-正常去中心-成功");
                        TaskCache.removeTask(getActivity());
                    }
                });
            }

            @Override
            public void progress(int spentTimeS, int totalTimeS) {
                percent2PopupWindow.setPercent(spentTimeS, totalTimeS);
            }
        });
    }

    /**
     * 去中心
     * @param source        文件
     * @param startTime     开始去中心时间
     * @param endTime       结束去中心时间
     * @param output        输出路径
     */
    public void removeCentralForNormal(MusicEntity source, int startTime, int endTime, String output, OnStringListener outputPathListener){
        // ffmpeg -i file.mp3 -ss 55 -t 10 -y output.mp3    #截取
        // ffmpeg -i concat:"file2.mp3|file3.mp3" -y output.mp3  #合并
        if (startTime >= endTime) {
            ToastUtils.showToast(getActivity(), "剪切失败，开始时间大于结束时间");
            return;
        }
        if (!MyFileUtils.isFile(source.getPath()) || new File(source.getPath()).length() <= 0) {
            ToastUtils.showToast(getActivity(), "剪切失败，文件不存在或已失效");
            return;
        }

        // The same shortcut as in removeCentralForFade: when the range touches either end, one
        // plain cut replaces the split and join.
        if (startTime == 0) {
            //从头开始去掉，只保留后段
            cutByNormal(source, false, endTime, source.getTime(), 0, 0, output, outputPathListener);
            return;
        }
        if (endTime == source.getTime()) {
            //一直去到结尾，只保留前段
            cutByNormal(source, false, 0, startTime, 0, 0, output, outputPathListener);
            return;
        }

        Percent2PopupWindow percent2PopupWindow = new Percent2PopupWindow(getActivity());
        percent2PopupWindow.setToastTxt(StringUtils.get(R.string.toast_044));
        percent2PopupWindow.showForAlpha();
        UMengUtils.onTask("剪切-正常去中心-开始");
        TaskCache.addTask(getActivity(),"剪切");

        // The segments are MP3 because ffmpeg's concat: protocol joins files byte-by-byte, which
        // suits formats like MP3 that can be joined frame by frame.
        String startPath = StringUtils.format("{}{}{}.mp3", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());
        String endPath = StringUtils.format("{}{}{}.mp3", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());

        List<FFmpegCmdEntity> cmdEntityList = new ArrayList<>();
        List<String> commandList;
        //0-start
        commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(source.getPath());
        commandList.add("-ss");
        commandList.add("0");
        commandList.add("-t");
        commandList.add(MusicTimeUtils.intToFfmpeg(startTime));
        commandList.add("-y");
        commandList.add(startPath);
        cmdEntityList.add(new FFmpegCmdEntity(commandList.toArray(new String[commandList.size()]), startTime / 1000));

        //end-总时长
        commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(source.getPath());
        commandList.add("-ss");
        commandList.add(MusicTimeUtils.intToFfmpeg(endTime));
        commandList.add("-t");
        commandList.add(MusicTimeUtils.intToFfmpeg(source.getTime() - endTime));
        commandList.add("-y");
        commandList.add(endPath);
        cmdEntityList.add(new FFmpegCmdEntity(commandList.toArray(new String[commandList.size()]), (source.getTime() - endTime) / 1000));

        //合并
        commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        // The pipe-joined input makes ffmpeg read the head followed directly by the tail as a
        // single stream, with no fade at the join.
        commandList.add(StringUtils.format("concat:{}|{}", startPath, endPath));
        commandList.add("-y");
        commandList.add(output);
        // The merge length is the sum of the kept parts. For example, a 60000 ms head plus a 90000
        // ms tail gives 150 s.
        cmdEntityList.add(new FFmpegCmdEntity(commandList.toArray(new String[commandList.size()]), (startTime + (source.getTime() - endTime)) / 1000));
        FFmpeg.runCmdList(getActivity(), cmdEntityList, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {
            }

            @Override
            public void beforeStop() {
            }

            // Cancelling here only logs. Unlike removeCentralForFade, it neither closes the popup
            // nor removes the TaskCache entry.
            @Override
            public void onCancel() {
                ALog.e("取消任务");
            }

            @Override
            public void onError(String error) {
                percent2PopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_245));
                UMengUtils.onTask("剪切-正常去中心-失败");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onFinish() {
                percent2PopupWindow.dismiss();
                // The path is passed on as soon as the command list finishes, without reading the
                // output back the way cutByNormal does.
                outputPathListener.callback(output);
                UMengUtils.onTask("剪切-正常去中心-成功");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void progress(int spentTimeS, int totalTimeS) {
                percent2PopupWindow.setPercent(spentTimeS, totalTimeS);
            }
        });
    }
}
