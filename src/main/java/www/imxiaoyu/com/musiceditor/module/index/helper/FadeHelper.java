/*
 * Runs ffmpeg to apply an audio fade-in, a fade-out or both to one music file and writes the
 * result to endPath. fadeInAndOut builds the arguments as one "!!"-joined string and splits it for
 * FFmpeg.runCmd. It forwards progress, cancel, error and finish events to the caller's listener
 * when that listener is not null.
 */
package www.imxiaoyu.com.musiceditor.module.index.helper;

import android.app.Activity;

import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.utils.ALog;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import com.syvivel.tool.media.entity.MusicEntity;

//淡入淡出命令的helper
public class FadeHelper extends BaseHelper {

    public FadeHelper(Activity activity)  {
        super(activity);
    }

    //调用淡入和淡出
    public void fadeInAndOut(boolean speed, MusicEntity musicEntity, String endPath , String fadeIn, String fadeOut, OnFFmpegRunListener onFFmpegRunListener){
        //是否存在淡入淡出的命令
        boolean blnFadeIn = true;
        // fadeIn and fadeOut are seconds given as text and must not be null; only "0" and "0.0"
        // turn a fade off.
        if(fadeIn.equals("0.0")||fadeIn.equals("0")){
            blnFadeIn = false;
        }
        boolean blnFadeOut = true;
        if(fadeOut.equals("0.0")||fadeOut.equals("0")){
            blnFadeOut = false;
        }

        //ffmpeg命令，参数用!!分隔
        String command = "ffmpeg!!-i!!"+musicEntity.getPath()+"!!-y!!-af";
        //淡出的开始的时候，必选进行时间的转化
        int musicTime = musicEntity.getTime() - (int)(Float.parseFloat(fadeOut)*1000);
        ALog.e("结束时间："+(int)(Float.parseFloat(fadeOut)*1000)+";计算好的音量："+musicTime +";音乐的时间："+musicEntity.getTime());
        // Converts milliseconds to seconds with two truncated decimals: 182345 gives "182.34".
        String times = (musicTime/1000)+"."+((musicTime%1000)/100)+(musicTime%100)/10;
        if(blnFadeIn&&blnFadeOut){
            command = command+"!!afade=t=in:ss=0:d="+fadeIn+",afade=t=out:st="+times+":d="+fadeOut;
        }else if(blnFadeIn){
            command = command+"!!afade=t=in:ss=0:d="+fadeIn;
        }else{
            command = command+"!!afade=t=out:st="+times+":d="+fadeOut;
        }
        if(speed){
            command = command+"!!-ar!!44100!!-ab!!320k!!-ac!!2";
        }
        // A .pcm target gets raw signed 16-bit little-endian samples.
        if(endPath.endsWith(".pcm")){
            command = command+"!!-f!!s16le!!-acodec!!pcm_s16le";
        }
        command = command+"!!"+endPath;

        // The progress total passed here is the duration in whole seconds.
        FFmpeg.runCmd(getActivity(), command.split("!!"), musicEntity.getTime()/1000, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {

            }

            @Override
            public void progress(int progress, int duration) {
                if(onFFmpegRunListener!=null) {
                    onFFmpegRunListener.progress(progress, duration);
                }
            }

            @Override
            public void onCancel() {
                //任务取消
                ALog.e("任务取消");
                if(onFFmpegRunListener!=null){
                    onFFmpegRunListener.onCancel();
                }
            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void onError(String errorMsg) {
                if(onFFmpegRunListener!=null){
                    onFFmpegRunListener.onError(errorMsg);
                }
            }

            @Override
            public void onFinish() {
                if(onFFmpegRunListener!=null){
                    onFFmpegRunListener.onFinish();
                }
            }
        });
    }

}
