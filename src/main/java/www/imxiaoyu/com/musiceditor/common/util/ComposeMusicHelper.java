/*
 * Merges several audio files into one: first every file is converted to a single format, then
 * ffmpeg's concat protocol runs over cached copies. compose picks the target format and hands the
 * list to TransMusicHelper. When that conversion finishes, its callback calls composeMusicForList,
 * which builds the ffmpeg argument array, copies files in and out around the run, and checks the
 * merged duration. If the merged length strays too far from the sum of the inputs, the output is
 * deleted and the convert-then-merge path runs once more in another format. hasRetried, reset by
 * each compose, limits this to one retry.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnComposeMusicListener;
import www.imxiaoyu.com.musiceditor.common.impl.OnTransListener;
import www.imxiaoyu.com.musiceditor.core.cache.FormatCache;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import com.syvivel.tool.media.entity.MusicEntity;

/**
 * @description 合成操作
 */
public class ComposeMusicHelper extends BaseHelper {
    private int allComposePage = 0;//总共的合成页数
    /**
     * Set through setClose; when true, compose returns at once with no callback, but a run already
     * under way is not stopped.
     */
    private boolean isClose;
    private boolean hasRetried;//是否已用另一格式重试过合成
    /**
     * 构造方法
     *
     * @param activity 必需存在
     */
    public ComposeMusicHelper(Activity activity) {
        super(activity);
    }

    //循环合成歌曲 merge
    private void composeMusicForList(boolean isCache, final List<MusicEntity> list, String outputName, OnComposeMusicListener onComposeMusicListener) {
        String outputPath;//输出路径
        String prefix = MyFileUtils.getPrefix(list.get(0).getPath());
        if(prefix == null){
            prefix = "mp3";
        }
        final String outputPix = prefix;//保持文件的后缀相同

        //输出路径
        if(isCache){
            outputPath = MyPathConfig.getCachePath() + "/" + outputName + "." + outputPix;
        } else {
            outputPath = MyPathConfig.getSplicePath() + "/" + outputName + "." + outputPix;
        }
        final String outputLastPath = outputPath;

        //告知用户正在处理
        if(onComposeMusicListener != null){
            // The merge is reported as step list.size()+1 of list.size()+1, after the
            // one-step-per-file conversion phase.
            onComposeMusicListener.onDoing(getActivity().getString(R.string.toast_048), list.size() + 1, list.size() + 1, 0, 1000);
        }
        ALog.e("开始合成操作");

        //最后缓存路径
        int totalSeconds = 0;//长度
        for(int index = 0;index < list.size();index++){
            int c = list.get(index).getTime() / 1000;
            totalSeconds += c;
        }

        //缓存路径
        final List<String> listPath = new ArrayList<>();
        for(int index = 0;index < list.size();index++){
            listPath.add(MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + "." + MyFileUtils.getPrefix(list.get(index).getPath()));
        }

        //最后的路径
        String suffix = MyFileUtils.getPrefix(outputPath);//后缀
        // ffmpeg writes to this temporary cache file, and beforeStop copies it to outputLastPath.
        String LastPath = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + "." + suffix;

        //运行命令
        String cmd = "ffmpeg";
        cmd += "!!-i!!concat:";
        String InputPath = listPath.get(0);
        for(int i = 1;i < listPath.size();i++){
            InputPath += "|" + listPath.get(i);
        }
        cmd += InputPath;
        cmd += "!!-y!!";
        cmd += LastPath;

        //运行代码
        FFmpeg.runCmd(getActivity(), cmd.split("!!"), totalSeconds, new OnFFmpegRunListener() {

            @Override
            public void beforeStart() {
                //先删除文件
                if(MyFileUtils.isFile(outputLastPath)){
                    MyFileUtils.deleteFile(outputLastPath);
                }

                //拷贝文件到本地
                for(int i = 0;i < list.size();i++){
                    MyFileUtils.copyFile(list.get(i).getPath(), listPath.get(i));
                }
            }

            @Override
            public void beforeStop() {
                //拷贝文件到指定路径
                MyFileUtils.copyFile(LastPath, outputLastPath);
            }

            @Override
            public void progress(int progress, int time) {
                if(onComposeMusicListener != null){
                    onComposeMusicListener.onDoing(getActivity().getString(R.string.toast_048), list.size() + 1, list.size() + 1, progress, time);
                }
            }

            @Override
            public void onFinish() {
                ALog.e("合成之后的输出文件：" + outputLastPath);
                MusicEntity entity = MusicUtil.initMusicEntity(outputLastPath);

                // Compares the merged duration with the sum of the input durations in ms. The
                // absolute difference may be at most 2000 ms per file, so 3 files allow 6000 ms.
                int orgT = 0;
                for(int i = 0;i < list.size();i++){
                    orgT += list.get(i).getTime();
                }
                int cjD = orgT - entity.getTime();
                if(cjD < 0){
                    cjD = cjD * -1;
                }
                ALog.e("合成之后的时间：" + entity.getTime());

                //如果时间误差太大有可能出现损坏，每个文件允许2秒误差
                if(cjD > list.size() * 2000){
                    MyFileUtils.deleteFile(outputLastPath);
                    ALog.e("合成没有成功");
                    if(hasRetried){
                        if(onComposeMusicListener != null){
                            onComposeMusicListener.onError(StringUtils.get(R.string.common_toast_001));
                        }
                        return;
                    }
                    // Single retry: the inputs are converted to flac if the merged suffix was mp3,
                    // otherwise to mp3, and then merged again with the same name and listener.
                    hasRetried = true;

                    String pix = "mp3";
                    if(outputPix.equals("mp3")){
                        pix = "flac";
                    }
                    new TransMusicHelper(getActivity()).transMusicList(pix, list, new OnTransListener() {
                        @Override
                        public void onIndex(int position, int progress, int time) {
                            if(onComposeMusicListener != null){
                                onComposeMusicListener.onDoing(getActivity().getString(R.string.toast_109), position, list.size() + 1, progress, time);
                            }
                        }

                        @Override
                        public void onClick(List<MusicEntity> list) {
                            composeMusicForList(isCache, list, outputName, onComposeMusicListener);
                        }
                    });

                    return;
                } else {
                    ALog.e("合成成功了");
                }

                if(onComposeMusicListener != null){
                    // Reports the path read back from the final output, not the temporary cache
                    // file.
                    onComposeMusicListener.onFinish(entity.getPath());
                }
            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
            }

            @Override
            public void onError(String str) {
                if(onComposeMusicListener != null){
                    onComposeMusicListener.onError(StringUtils.get(R.string.common_toast_001));
                }
            }
        });
    }

    /**
     * Running total of input duration in ms for one format suffix; compose uses these totals to
     * choose the target format.
     */
    public class PixNum{
        public String pix;//后缀
        public int time = 0;//时长

        public PixNum() {
        }

        public PixNum(String pix) {
            this.pix = pix;
        }
    }

    /**
     * 合成
     * @param isCache 是否需要缓存
     * @param list 文件列表
     * @param outputName 输出名称
     * @param useAac 是否使用AAC
     * @param onComposeMusicListener 回调
     */
    public void compose(boolean isCache, final List<MusicEntity> list, final String outputName, boolean useAac, OnComposeMusicListener onComposeMusicListener){
        if(isClose){
            return;
        }
        hasRetried = false;

        //获取数据
        final List<MusicEntity> listMp3 = new ArrayList<>();
        for(int i = 0;i < list.size();i++){
            listMp3.add(MusicUtil.initMusicEntity(list.get(i).getPath()));
        }

        //后缀数量
        List<PixNum> listPix = new ArrayList<>();
        for(String format : FormatCache.getMusicFormatList()){
            listPix.add(new PixNum(format));
        }

        //拼接判断
        for(int i = 0;i < listMp3.size();i++){
            for(int j = 0;j < listPix.size();j++){
                String path = listMp3.get(i).getPath();
                String prefix = MyFileUtils.getPrefix(path);
                // An input without a suffix aborts the whole compose with an error before any
                // conversion. The check runs only when FormatCache lists at least one format.
                if(TextUtils.isEmpty(prefix)){
                    if(onComposeMusicListener != null){
                        onComposeMusicListener.onError(getActivity().getString(R.string.toast_106));
                    }
                    return;
                }

                if(prefix.toLowerCase().equals(listPix.get(j).pix)){
                    listPix.get(j).time += listMp3.get(i).getTime();
                }
            }
        }
        ALog.e("后缀计算", new Gson().toJson(listPix));

        //最大值
        int max = 0;
        for(int i = 0;i < listPix.size();i++){
            if(listPix.get(i).time > max){
                max = listPix.get(i).time;
            }
        }

        //确定目标后缀
        String pix = "mp3";
        for(int i = 0;i < listPix.size();i++){
            if(listPix.get(i).time == max){
                pix = listPix.get(i).pix;
            }
        }
        ALog.e("目标格式", pix);

        //如果使用AAC格式
        if(useAac){
            pix = "aac";
        }

        //格式统一
        new TransMusicHelper(getActivity()).transMusicList(pix, listMp3, new OnTransListener() {
            @Override
            public void onIndex(int position, int progress, int time) {
                if(onComposeMusicListener != null){
                    // Converting file position+1 is step position+1 of listMp3.size()+1; the last
                    // step is the merge.
                    onComposeMusicListener.onDoing(getActivity().getString(R.string.toast_107) + "(" + (position + 1)+ "/" + listMp3.size() + ")", position + 1, listMp3.size() + 1, progress, time);
                }
            }

            @Override
            public void onClick(List<MusicEntity> list) {
                composeMusicForList(isCache, list, outputName, onComposeMusicListener);
            }
        });
    }

    /**
     * 获取空白MP3
     * @param time 时长
     * @param path 输出路径
     * @param onFFmpegRunListener 回调函数
     */
    public void getBlankMp3(int time, String path, OnFFmpegRunListener onFFmpegRunListener){
        int seconds = time / 1000;

        String length = seconds + "." + String.format(Locale.US, "%03d", time % 1000);
        String cmd = "ffmpeg";
        cmd += "!!-f!!lavfi";
        cmd += "!!-i!!aevalsrc=0";
        cmd += "!!-t!!" + length;
        cmd += "!!-q:a!!9";
        cmd += "!!" + path;

        //运行代码
        FFmpeg.runCmd(getActivity(), cmd.split("!!"), seconds, onFFmpegRunListener);
    }

    /**
     * 获取空白Wav
     * @param isAp 是否指定采样率、码率和声道数
     * @param time 时长
     * @param path 输出路径
     * @param onFFmpegRunListener 回调函数
     */
    public void getBlankWav(boolean isAp, int time, String path, OnFFmpegRunListener onFFmpegRunListener){
        int seconds = time / 1000;

        String length = seconds + "." + String.format(Locale.US, "%03d", time % 1000);
        String cmd = "ffmpeg";
        cmd += "!!-f!!lavfi";
        cmd += "!!-i!!aevalsrc=0";
        cmd += "!!-t!!" + length;
        cmd += "!!-q:a!!9";
        // isAp adds a 44100 Hz sample rate, a 320k bitrate and two channels; without it ffmpeg
        // picks these for the output.
        if(isAp){
            cmd += "!!-ar!!44100!!-ab!!320k!!-ac!!2";
        }
        cmd += "!!" + path;

        //运行代码
        FFmpeg.runCmd(getActivity(), cmd.split("!!"), seconds, onFFmpegRunListener);
    }

    public void setClose(boolean close) {
        isClose = close;
    }
}
