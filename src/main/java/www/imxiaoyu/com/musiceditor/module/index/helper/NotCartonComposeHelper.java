/*
 * Joins a list of clips into one audio file at endPath. TransMusicHelper first converts every clip
 * to pcm. A background task then copies each pcm to a UUID-named cache file, merges them into one
 * pcm and wraps that pcm as a 44100 Hz, 2-channel, 16-bit wav. A wav target is copied straight to
 * endPath, and any other extension is re-encoded by ffmpeg into a cache file that is then copied
 * to endPath. Progress uses one total in ms: the pcm conversion fills the first part, and for
 * non-wav targets the ffmpeg pass fills the second half.
 */
package www.imxiaoyu.com.musiceditor.module.index.helper;

import android.app.Activity;

import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.common.impl.OnTransListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.util.Pcm2WavUtils;
import www.imxiaoyu.com.musiceditor.common.util.TransMusicHelper;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import com.syvivel.tool.media.entity.MusicEntity;

//不卡顿合成的helper
public class NotCartonComposeHelper extends BaseHelper {


    public NotCartonComposeHelper(Activity activity) {
        super(activity);
    }

    //合成音乐的调用
    public void compose(List<MusicEntity> list, String endPath, OnFFmpegRunListener onFFmpegRunListener){
        //临时记录每个音频的时间
        List<Integer> listTime = new ArrayList<>();
        // Clip times are in ms; listTime keeps each one so onIndex can add up the clips already
        // done.
        int allTime = 0;
        for(int i=0;i<list.size();i++){
            listTime.add(list.get(i).getTime());
            allTime = allTime+list.get(i).getTime();
        }
        //进度总量：非wav格式（或无后缀）时翻倍
        if(MyFileUtils.getPrefix(endPath)==null||!MyFileUtils.getPrefix(endPath).equals("wav")){
            // A missing suffix also counts as non-wav. For example, clips of 120000 ms and 30000
            // ms add up to 150000, which doubles to 300000, so the pcm conversion reports up to
            // 150000 and ffmpeg covers the rest.
            allTime = allTime*2;
        }
        // The anonymous listeners below need a final copy of the total.
        final int finalAllTime = allTime;
        ALog.e("总时间："+finalAllTime);

        //调用工具
        TransMusicHelper transMusicHelper = new TransMusicHelper(getActivity());
        // Every clip is first converted to pcm. choiceList holds the converted entries in the same
        // order as list.
        transMusicHelper.transMusicList("pcm", list, new OnTransListener() {
            // choiceList holds the pcm entries, and tikPcmPath, pcmPath and wavPath are all
            // derived from it in this callback.
            @Override
            public void onClick(List<MusicEntity> choiceList) {
                //转化成pcm格式的准备产物
                List<String> tikPcmPath = new ArrayList<>();
                // One UUID-named copy per clip, so the merge follows choiceList order and never
                // touches the converted files.
                for(int i=0; i<choiceList.size();i++){
                    // Only the path is built here; the file itself is created later by the copy in
                    // run.
                    tikPcmPath.add(MyPathConfig.getCachePath()+"/"+ UUID.randomUUID().toString()+".pcm");
                }
                //进行真实的合成pcm
                final String pcmPath = MyPathConfig.getCachePath()+"/"+ UUID.randomUUID()+".pcm";
                //导出的wav路径
               final String wavPath = MyPathConfig.getCachePath()+"/"+ UUID.randomUUID()+".wav";
                //异步线程处理
                XyObservable.addTask(new XyCallBack() {
                    // The copy, merge and wav steps must run in this order, because each step
                    // reads the files written by the step before it.
                    @Override
                    public void run() {
                        //转化成wav格式
                        Pcm2WavUtils pcm2Wav = new Pcm2WavUtils();
                        //合成音频
                        for(int i=0;i<choiceList.size();i++){
                            MyFileUtils.copyFile(choiceList.get(i).getPath(), tikPcmPath.get(i));
                        }
                        MyFileUtils.mergeFiles(tikPcmPath, pcmPath);
                        // The wav header states 44100 Hz, 2 channels and 16 bits, so the merged
                        // pcm data must use that layout to play correctly.
                        pcm2Wav.convertPcm2Wav(pcmPath,wavPath,44100,2,16);
                    }

                    // The str argument is not used. The branch depends only on endPath's
                    // extension.
                    @Override
                    public void finish(String str) {
                        //看看导出的格式是不是wav
                        if(MyFileUtils.getPrefix(endPath)!=null&&MyFileUtils.getPrefix(endPath).equals("wav")){
                            // A wav target needs no re-encode, so onFinish follows the copy
                            // directly and no further progress is reported. This matches the
                            // total, which was not doubled for wav.
                            MyFileUtils.copyFile(wavPath, endPath);
                            if(onFFmpegRunListener!=null) {
                                onFFmpegRunListener.onFinish();
                            }
                        }else{
                            //缓存产物
                            String cacheEndPath = MyPathConfig.getCachePath()+"/"+ UUID.randomUUID()+"."+MyFileUtils.getPrefix(endPath);
                            //转为目标格式
                            String command = "ffmpeg!!-i!!"+wavPath+"!!-ab!!320k!!-ar!!44100!!-ac!!2!!-y!!"+cacheEndPath;
                            // Duration in seconds, e.g. finalAllTime 300000 gives 150.
                            FFmpeg.runCmd(getActivity(), command.split("!!"), finalAllTime/2/1000, new OnFFmpegRunListener() {
                                @Override
                                public void beforeStart() {

                                }

                                @Override
                                public void progress(int progress, int duration) {
                                    if(onFFmpegRunListener!=null) {
                                        // Conversion progress fills the second half of the bar:
                                        // with finalAllTime 300000 and progress 40 it reports
                                        // 190000 of 300000.
                                        onFFmpegRunListener.progress(finalAllTime/2+(progress * 1000), finalAllTime);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    //任务取消
                                    ALog.e("任务取消");
                                    // Cancellation is passed on unchanged, and no file is copied
                                    // to endPath here.
                                    if(onFFmpegRunListener!=null) {
                                        onFFmpegRunListener.onCancel();
                                    }
                                }

                                // ffmpeg writes only to cacheEndPath, which keeps the target
                                // extension so ffmpeg picks the output format. endPath receives
                                // the result only through this copy.
                                @Override
                                public void beforeStop() {
                                    //将缓存产物拷贝回去
                                    MyFileUtils.copyFile(cacheEndPath, endPath);
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    // ffmpeg's error text is forwarded unchanged.
                                    if(onFFmpegRunListener!=null) {
                                        onFFmpegRunListener.onError(errorMsg);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    if(onFFmpegRunListener!=null) {
                                        onFFmpegRunListener.onFinish();
                                    }
                                }
                            });
                        }

                    }

                    // A failure in the background task is reported through onError, and no ffmpeg
                    // pass is started.
                    @Override
                    public void error(String str) {
                        if(onFFmpegRunListener!=null) {
                            onFFmpegRunListener.onError(str);
                        }
                    }
                });

            }

            @Override
            public void onIndex(int index, int progress, int duration) {
                // index is the position of the clip now being converted, and progress is in
                // seconds. For example, with listTime [120000, 30000], index 1 and progress 10,
                // the result is 10000 + 120000 = 130000, reported out of 300000 for a non-wav
                // target.
                if (onFFmpegRunListener != null) {
                    //因为这里看索引，也就是当前的音频的时间进度所以转需要对前面的多有时间进行累加
                    int currentTime = progress*1000;
                    // The sum covers only the clips before index, because the current clip is
                    // already counted through progress.
                    for (int i1 = 0; i1 < index; i1++) {
                        currentTime = currentTime + listTime.get(i1);
                    }
                    ALog.e("转换格式index：" + currentTime);
                    onFFmpegRunListener.progress(currentTime, finalAllTime);
                }
            }
        });
    }
}
