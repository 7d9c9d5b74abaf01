/*
 * Builds ffmpeg argument arrays that re-encode audio to the shared output settings (320k bit rate,
 * 48000 Hz, 2 channels) and runs them through FFmpegBase, either as one command or as a list.
 * batchFormatMusic and formatMusic write files. They show a Percent2PopupWindow from before the
 * run until cancel, finish or error, and report output paths to the caller only on finish.
 * formatMusicListToPcm instead writes raw PCM with an optional volume filter. It hands the
 * caller's OnFFmpegRunListener straight to FFmpegBase, so that caller handles progress and results
 * itself.
 */
package www.imxiaoyu.com.musiceditor.core.utils;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnStringListListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;

public class FFmpegUtils {

    /** 输出音乐比特率 */
    public final static int DEFAULT_BIT_RATE = 320;
    /** 默认音乐输出采样 */
    public final static int DEFAULT_SAMPLING_RATE = 48000;
    /** 默认音乐输出通道数 */
    public final static int DEFAULT_CHANNEL_NUM = 2;

    /**
     * 批量处理音频文件，音频处理后返回多个
     * @param activity 调用对象
     * @param musicEntityList 需要处理的音频列表
     * @param onStringListListener 执行回调，成功后返回执行后的多个输出路径
     */
    public static void batchFormatMusic(Activity activity, List<MusicEntity> musicEntityList, OnStringListListener onStringListListener) {
        // An empty input list only logs and returns without calling onStringListListener, unlike
        // the all-rejected case below, which answers with an empty list.
        if (XyObjUtils.isEmpty(musicEntityList)) {
            ALog.e("输入文件不存在");
            return;
        }

        List<String> outputPathList = new ArrayList<>();
        List<FFmpegCmdEntity> cmdEntityList = new ArrayList<>();

        // 遍历输入路径
        for (MusicEntity musicEntity : musicEntityList) {
            // An entry is kept only if it is not empty, MyFileUtils.isFile accepts its path, and
            // its recorded size is above zero. Each rejected entry gets its own toast and is
            // dropped, while the batch goes on with the rest.
            if (!XyObjUtils.isEmpty(musicEntity)
                    && MyFileUtils.isFile(musicEntity.getPath())
                    && musicEntity.getSize() > 0) {
                String outputPath = AutoNameHelper.getNotRepeatName(MyPathConfig.getConvertPath(),
                        MyFileUtils.getRealFileName(musicEntity.getPath()), "mp3");
                // Names are requested before any file of this batch is written, so each name is
                // also checked against the paths already planned here. A second input whose real
                // name is song retries with song_1, then song_2, and so on, until the path is not
                // yet in the batch.
                for (int n = 1; outputPathList.contains(outputPath); n++) {
                    outputPath = AutoNameHelper.getNotRepeatName(MyPathConfig.getConvertPath(),
                            MyFileUtils.getRealFileName(musicEntity.getPath()) + "_" + n, "mp3");
                }
                // 拼接执行命令
                List<String> cmd = new ArrayList<>();
                cmd.add("ffmpeg");
                cmd.add("-i");
                cmd.add(musicEntity.getPath());
                cmd.add("-ab");
                cmd.add(StrUtils.format("{}k", DEFAULT_BIT_RATE));
                cmd.add("-ar");
                cmd.add(String.valueOf(DEFAULT_SAMPLING_RATE));
                cmd.add("-ac");
                cmd.add(String.valueOf(DEFAULT_CHANNEL_NUM));
                cmd.add("-y");
                cmd.add(outputPath);
                // The duration is passed in ms, the unit of FFmpegBase's progress.
                cmdEntityList.add(new FFmpegCmdEntity(cmd.toArray(new String[cmd.size()]), musicEntity.getTime()));
                // outputPathList grows in step with cmdEntityList, so the list returned on finish
                // follows the order of the accepted inputs.
                outputPathList.add(outputPath);
            } else {
                ToastUtils.showToast(activity, StrUtils.format("文件不存在，已为您移除改文件：{}",
                        XyObjUtils.isEmpty(musicEntity) ? "" : musicEntity.getPath()));
            }
        }

        // If every entry was rejected, the caller gets an empty list rather than no callback;
        // onStringListListener must therefore be non-null whenever the input list is non-empty.
        if (XyObjUtils.isEmpty(cmdEntityList) || XyObjUtils.isEmpty(outputPathList)) {
            onStringListListener.callback(new ArrayList<>());
            return;
        }

        final Percent2PopupWindow percentPopupWindow = new Percent2PopupWindow(activity);
        // Shows 0 of 10 until FFmpegBase reports its first progress, which then replaces both
        // numbers.
        percentPopupWindow.setPercent(0, 10);
        percentPopupWindow.setToastTxt(StrUtils.get(R.string.toast_167));
        percentPopupWindow.show();

        FFmpegBase.runCmdList(cmdEntityList, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                // Cancel and error only close the popup; onStringListListener is not called, so
                // the caller gets no result for a cancelled or failed batch.
                percentPopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                percentPopupWindow.dismiss();
                onStringListListener.callback(outputPathList);
            }

            @Override
            public void onError(String errorMsg) {
                percentPopupWindow.dismiss();
            }

            @Override
            public void progress(int currentIndex, int totalIndex) {
                percentPopupWindow.setPercent(currentIndex, totalIndex);
            }
        });
    }

    /**
     * 格式化音乐文件
     * @param activity 调用对象
     * @param musicEntity 输入的音乐实体
     * @param outputPath 输出路径
     * @param onStringListener 成功后回调
     */
    public static void formatMusic(Activity activity, MusicEntity musicEntity, String outputPath, OnStringListener onStringListener) {
        // Rejects a null entity, a path that MyFileUtils.isFile does not accept, or a zero-length
        // file, showing toast_254 and making no callback. Unlike the batch method, it reads the
        // length from the file on disk rather than from getSize().
        if (Objects.isNull(musicEntity) || !MyFileUtils.isFile(musicEntity.getPath()) || new File(musicEntity.getPath()).length() <= 0) {
            ToastUtils.showToast(activity, StrUtils.get(R.string.toast_254));
            return;
        }

        final Percent2PopupWindow percentPopupWindow = new Percent2PopupWindow(activity);
        percentPopupWindow.setPercent(0, 10);
        percentPopupWindow.setToastTxt(StrUtils.get(R.string.toast_167));
        percentPopupWindow.show();

        // 拼接执行命令
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(musicEntity.getPath());
        cmd.add("-ab");
        cmd.add(StrUtils.format("{}k", DEFAULT_BIT_RATE));
        cmd.add("-ar");
        cmd.add(String.valueOf(DEFAULT_SAMPLING_RATE));
        cmd.add("-ac");
        cmd.add(String.valueOf(DEFAULT_CHANNEL_NUM));
        cmd.add("-y");
        // outputPath is used as given, with no duplicate-name handling, and -y lets ffmpeg
        // overwrite an existing file there.
        cmd.add(outputPath);

        FFmpegBase.runCmd(cmd.toArray(new String[cmd.size()]), musicEntity.getTime(), new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                percentPopupWindow.dismiss();
                ALog.e("任务取消");
            }

            @Override
            public void onFinish() {
                percentPopupWindow.dismiss();
                // onStringListener may be null; the conversion still runs and only the callback is
                // skipped.
                if (Objects.isNull(onStringListener)) {
                    return;
                }
                onStringListener.callback(outputPath);
            }

            @Override
            public void onError(String errorMsg) {
                percentPopupWindow.dismiss();
                // On error the user sees toast_255 and no callback is made, while a cancel only
                // logs.
                ToastUtils.showToast(activity, StrUtils.get(R.string.toast_255));
            }

            @Override
            public void progress(int currentIndex, int totalIndex) {
                percentPopupWindow.setPercent(currentIndex, totalIndex);
            }
        });
    }

    /**
     * 将视频文件，提取成 pcm 格式，内部依赖 formatMusicListToPcm
     * @param activity 调用对象
     * @param musicEntity 需要输出到 pcm 的音乐
     * @param outputPath 输出路径
     * @param volume 音量，以 100 为基准，大于 100 为放大音量，小于 100 为缩小音量
     * @param execCallBack 成功后覆调
     */
    public static void formatMusicListToPcm(Activity activity, MusicEntity musicEntity, String outputPath, Integer volume, OnFFmpegRunListener execCallBack) {
        // Wraps each argument in a one-element list, so the list version runs a single command and
        // execCallBack receives its callbacks.
        formatMusicListToPcm(activity,
                Arrays.asList(musicEntity),
                Arrays.asList(outputPath),
                Arrays.asList(volume),
                execCallBack);
    }

    /**
     * 将视频文件，提取成 pcm 格式
     * @param activity 调用对象
     * @param pathList 需要转成 pcm 的路径
     * @param formatList 输出的 pcm 路径，这里需要和 pathList 一一对应
     * @param volumeList 音量，以 100 为基准，大于 100 为放大音量，小于 100 为缩小音量
     * @param execCallBack 成功后覆调
     */
    public static void formatMusicListToPcm(Activity activity, List<MusicEntity> pathList, List<String> formatList, List<Integer> volumeList, OnFFmpegRunListener execCallBack) {
        // Empty input or output lists, like a too-short output list below, return after logging
        // without calling execCallBack, so the caller is never told.
        if (XyObjUtils.isEmpty(pathList) || XyObjUtils.isEmpty(formatList)) {
            ALog.e("输入路径或者输出路径为空");
            return;
        }

        // Output paths are matched to inputs by index; any output paths beyond pathList's size are
        // ignored.
        if (formatList.size() < pathList.size()) {
            ALog.e("输出路径和输入路径对不上");
            return;
        }

        List<FFmpegCmdEntity> cmdEntityList = new ArrayList<>();
        for (int i = 0; i < pathList.size(); i++) {
            // 拼接执行命令
            List<String> cmd = new ArrayList<>();
            cmd.add("ffmpeg");
            cmd.add("-i");
            cmd.add(pathList.get(i).getPath());
            cmd.add("-ab");
            cmd.add(StrUtils.format("{}k", DEFAULT_BIT_RATE));
            cmd.add("-ar");
            cmd.add(String.valueOf(DEFAULT_SAMPLING_RATE));
            cmd.add("-ac");
            cmd.add(String.valueOf(DEFAULT_CHANNEL_NUM));
            cmd.add("-f");
            // s16le with pcm_s16le writes headerless signed 16-bit little-endian samples, so
            // whatever reads the output must already know it is 48000 Hz and 2 channels.
            cmd.add("s16le");
            cmd.add("-acodec");
            cmd.add("pcm_s16le");
            // 如果调整音量后，需要追加命令
            if (XyObjUtils.isNotEmpty(volumeList) && XyObjUtils.isNotEmpty(volumeList.get(i)) && (volumeList.get(i) != 100)) {
                cmd.add("-af");
                // The percentage becomes a gain factor rounded to two decimals; for example, 150
                // gives volume=1.5 and 50 gives volume=0.5.
                cmd.add(StrUtils.format("volume={}", DoubleUtils.round(volumeList.get(i) / 100d, 2)));
            }
            cmd.add("-y");
            cmd.add(formatList.get(i));
            cmdEntityList.add(new FFmpegCmdEntity(cmd.toArray(new String[cmd.size()]), pathList.get(i).getTime()));
        }
        FFmpegBase.runCmdList(cmdEntityList, execCallBack);
    }
}
