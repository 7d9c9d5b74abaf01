/*
 * Mixes two or more songs into one output file in three chained asynchronous stages. formatToPcm
 * first converts each input to a temporary PCM file, mix then combines those files on a background
 * task into one PCM file, and pcmToMp3 finally encodes that file to the output path with ffmpeg.
 * Each stage starts the next from its success callback, and the caller's listener fires only after
 * the last stage succeeds. One Percent2PopupWindow is passed through every stage; each stage fills
 * one third of a bar scaled to three times the summed song length, and any stage dismisses it when
 * it fails or is cancelled.
 */
package www.imxiaoyu.com.musiceditor.module.tool.mix2.utils;

import android.app.Activity;

import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjectUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.common.impl.OnStringListListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import www.imxiaoyu.com.musiceditor.core.utils.FFmpegUtils;
import www.imxiaoyu.com.musiceditor.core.utils.MixUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;

/**
 * 混音工具类
 */
public class MixHelper extends BaseHelper {

    public MixHelper(Activity activity){
        super(activity);
    }

    /**
     * 混音主方法
     * @param musicEntityList   音乐列表
     * @param startTimeList 音乐开始时间列表（毫秒），空值默认为0
     * @param toastTxt  提示文字
     * @param isNeedFadeStartAndStop    是否需要淡入淡出
     * @param fadeTime  淡入淡出时间（毫秒）
     * @param timeList  音乐截取时间列表
     * @param mp3Path   输出文件
     * @param listener  监听器
     */
    public void mix(List<MusicEntity> musicEntityList, List<Long> startTimeList, String toastTxt,
                    boolean isNeedFadeStartAndStop, long fadeTime, List<Integer> timeList,String mp3Path,
                    OnStringListener listener){

        // With fewer than two songs, the method only logs and returns: no popup is shown and the
        // listener is never called.
        if(Objects.isNull(musicEntityList) || musicEntityList.size() < 2){
            ALog.e("输入文件少于2个");
            return ;
        }

        // This one popup is shared by all three stages; setPercent(0, 1) shows an empty bar until
        // the first progress report arrives.
        final Percent2PopupWindow window = new Percent2PopupWindow(getActivity());
        if(StringUtils.isNotEmpty(toastTxt)){
            window.setToastTxt(toastTxt);
        }
        window.setPercent(0, 1);
        window.showForAlpha();

        //获取混音时间长度
        int allTime = 0;
        // The total is the plain sum of every song's getTime(); for example, 30000 + 45000 gives
        // 75000, and this value sizes the progress bar.
        for(MusicEntity musicEntity : musicEntityList){
            allTime += musicEntity.getTime();
        }
        // A final copy is needed because the anonymous callbacks below capture it.
        final int ALL_TIME = allTime;

        // The stages nest: PCM conversion, then mixing, then encoding, each one started inside the
        // previous stage's success callback.
        formatToPcm(musicEntityList, allTime, timeList, window, new OnStringListListener(){

            @Override
            public void callback(List<String> pathList) {

                mix(pathList, startTimeList, ALL_TIME, isNeedFadeStartAndStop, fadeTime, toastTxt, window, new OnStringListener(){

                    @Override
                    public void callback(String text) {

                        pcmToMp3(text, mp3Path, ALL_TIME, window, listener);

                    }
                });

            }
        });

    }

    /**
     * 先把格式统一成指定的PCM格式
     * @param musicList 音乐列表
     * @param timeList  音乐截取时间列表
     * @param onStringListListener  监听器
     */
    private void formatToPcm(List<MusicEntity> musicList, int allTime,
                             List<Integer> timeList, final Percent2PopupWindow percent2PopupWindow,
                             OnStringListListener onStringListListener){

        ALog.e("先把格式统一成指定的PCM格式");
        // Each input gets its own UUID-named .pcm file in the cache folder, kept in the same order
        // as musicList so that later indexes line up with startTimeList.
        final List<String> pcmPathList = new ArrayList<>();
        for(MusicEntity musicEntity : musicList){
            pcmPathList.add(StringUtils.format("{}{}{}.pcm", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString()));
        }

        // timeList is passed through to the conversion, which uses it to trim each song.
        FFmpegUtils.formatMusicListToPcm(getActivity(), musicList, pcmPathList, timeList, new OnFFmpegRunListener(){

            @Override
            public void progress(int time, int allTime) {
                // Here allTime is the callback's own parameter, which shadows the method argument,
                // so this first stage is scaled against three times the converter's reported
                // total.
                percent2PopupWindow.setPercent(time, allTime + allTime + allTime);
            }

            @Override
            public void beforeStart() {

            }

            @Override
            public void onCancel() {
                // Both cancel and error only close the popup, so the chain stops and the caller's
                // listener is never called.
                percent2PopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                // The listener receives the whole path list in input order once every file has
                // been converted.
                onStringListListener.callback(pcmPathList);
            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void onError(String msg) {
                percent2PopupWindow.dismiss();
            }
        });

    }

    /**
     * 开始混音
     * @param inputPathList 输入文件路径列表
     * @param startTimeList 起始时间列表（毫秒）
     * @param allTime   总时间（毫秒）
     * @param isNeedFadeStartAndStop    是否需要淡入淡出
     * @param fadeTime  淡入淡出时间（毫秒）
     * @param onStringListener  监听器
     */
    private void mix(final List<String> inputPathList, final List<Long> startTimeList, final int allTime,
                     final boolean isNeedFadeStartAndStop, final long fadeTime, final String toastTxt,
                     final Percent2PopupWindow percent2PopupWindow, final OnStringListener onStringListener){

        final List<Long> finalStartTime;
        // When no start times are given, every input starts at 0 ms, and the list is built with
        // one entry per input path.
        if(XyObjectUtils.isEmpty(startTimeList)){
            finalStartTime = new ArrayList<>();
            for(String inputPath : inputPathList){
                finalStartTime.add(0L);
            }
        }else{
            finalStartTime = startTimeList;
        }

        // The mixed result goes to a new UUID-named PCM file, which is then handed to the encoding
        // stage.
        final String outputPath = StringUtils.format("{}{}{}.pcm", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());

        XyObservable.addTask(new XyCallBack() {

            @Override
            public void run() {
                try{
                    // Mixer progress is passed on through setProgress, and mixer errors go through
                    // setError; both reach the progress and error overrides below.
                    MixUtils.mixByPcm(inputPathList, finalStartTime, isNeedFadeStartAndStop, fadeTime, outputPath, new OnFFmpegRunListener() {

                        @Override
                        public void beforeStart() {

                        }

                        @Override
                        public void beforeStop() {

                        }

                        @Override
                        public void progress(int time, int allTime) {
                            setProgress(time, allTime, 0);
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onError(String msg) {
                            setError(msg);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    ALog.e("混音失败：{}", e.toString());
                    // An exception thrown by the mixer is turned into a task error, so the popup
                    // is dismissed and a failure toast is shown.
                    setError(StringUtils.format("混音失败：{}", e.toString()));
                }
            }

            @Override
            public void progress(long progress, long total, long extra) {
                // Maps mixer progress into the middle third of the bar. With allTime 60000 and a
                // progress of 50 out of 100, it gives 60000 + 30000 = 90000 out of 180000, which
                // is 50%.
                percent2PopupWindow.setPercent((int) (allTime + (progress * allTime) / total), allTime + allTime + allTime);
            }

            @Override
            public void finish(String result) {
                // Only the temporary PCM path is passed on, and the popup stays open for the
                // encoding stage.
                onStringListener.callback(outputPath);
            }

            @Override
            public void error(String result) {
                // The toast reads the caller's toastTxt followed by "失败".
                ToastUtils.showToast(MixHelper.this.getActivity(), StringUtils.format("{}失败", toastTxt));
                percent2PopupWindow.dismiss();
            }
        });

    }

    /**
     * PCM转输出格式
     * @param pcmPath 本地PCM路径
     * @param mp3Path mp3输出路径
     * @param allTime   总时间（毫秒）
     * @param percent2PopupWindow   提示框
     * @param onStringListener  监听器
     */
    private void pcmToMp3(String pcmPath, String mp3Path, int allTime,
                          final Percent2PopupWindow percent2PopupWindow, final OnStringListener onStringListener){

        List<String> cmdList = new ArrayList<>();
        cmdList.add("ffmpeg");
        //输入参数
        cmdList.add("-ar");
        // Raw PCM has no header, so the sample rate, channel count and sample format must be given
        // before -i. The mixed file is read as 48000 Hz, two-channel, signed 16-bit little-endian
        // data.
        cmdList.add(String.valueOf(48000));
        cmdList.add("-ac");
        cmdList.add(String.valueOf(2));
        cmdList.add("-f");
        cmdList.add("s16le");
        cmdList.add("-acodec");
        cmdList.add("pcm_s16le");
        //输入文件路径
        cmdList.add("-i");
        cmdList.add(pcmPath);
        //输出路径
        cmdList.add("-y");
        // -y overwrites any existing file at mp3Path; ffmpeg chooses the output format from this
        // path.
        cmdList.add(mp3Path);

        // The expected duration is given in seconds, so 75000 ms becomes 75.
        FFmpeg.runCmd(getActivity(), cmdList.toArray(new String[cmdList.size()]), allTime / 1000, new OnFFmpegRunListener(){

            @Override
            public void beforeStart() {

            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void progress(int time, int totalTime) {
                // time is in seconds and is scaled back to ms, then placed in the last third. With
                // allTime 60000 and time 30, this gives 30000 + 120000 = 150000 out of 180000.
                percent2PopupWindow.setPercent(time * 1000 + allTime + allTime, allTime + allTime + allTime);
            }

            @Override
            public void onFinish() {
                // This is the only place the caller's listener is called, and it receives the
                // output path after the popup is closed.
                percent2PopupWindow.dismiss();
                onStringListener.callback(mp3Path);
            }

            @Override
            public void onError(String msg) {
                percent2PopupWindow.dismiss();
            }

            @Override
            public void onCancel() {
                percent2PopupWindow.dismiss();
            }
        });
    }

}
