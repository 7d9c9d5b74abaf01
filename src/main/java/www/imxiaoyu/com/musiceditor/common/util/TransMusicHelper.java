/*
 * Converts a list of audio files, one at a time, into cache files with a target suffix, then hands
 * the same list back through OnTransListener.onClick. transMusicList resets the shared index and
 * starts composeMusicForTrans, which handles the entry at index and then calls itself again. It
 * calls itself directly for files already in the target suffix and from the ffmpeg callbacks
 * otherwise. Because index lives in the instance, a list must finish before the same helper starts
 * another.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import android.app.Activity;

import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.File;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.common.impl.OnTransListener;
import www.imxiaoyu.com.musiceditor.common.util.music.TransMusicUtils;
import com.syvivel.tool.media.entity.MusicEntity;

/**
 * @description 转换音频操作，无法获取正确时长自动转
 */
public class TransMusicHelper extends BaseHelper {
    /**
     * Position of the entry being handled; onIndex also reports this value.
     */
    private int index;//记录位置

    //循环转换
    private void composeMusicForTrans(final String pix, final List<MusicEntity> listMusic, final OnTransListener onTransListener) {
        if(index >= listMusic.size()){
            if(onTransListener != null){
                onTransListener.onClick(listMusic);
            }
            return;
        }

        final String outputPath = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + "." + pix;//输出路径
        ALog.e("缓存路径：" + index);
        ALog.e("缓存路径总数：" + listMusic.size());
        ALog.e("缓存路径：" + outputPath);

        int seconds = listMusic.get(index).getTime() / 1000;
        String prefix = MyFileUtils.getPrefix(listMusic.get(index).getPath());
        if(prefix == null){
            prefix = "";
        }

        //后缀名相同
        if(prefix.equals(pix)){
            if(!outputPath.equals(listMusic.get(index).getPath())){//路径不同就拷贝
                MyFileUtils.copyFile(listMusic.get(index).getPath(), outputPath);//旧的路径复制到新的路径下
                // Only the entity's path changes; its other fields keep the source's values.
                listMusic.get(index).setPath(outputPath);
            }

            index++;

            composeMusicForTrans(pix, listMusic, onTransListener);
            return;
        }

        ALog.e("缓存路径2：" + MyFileUtils.getFileSizeName(getActivity(), new File(listMusic.get(index).getPath()).length()));
        ALog.e("缓存路径22：" + MusicUtil.getDurationByPath(listMusic.get(index).getPath()));

        //转换
        (new TransMusicUtils()).musicTrans(getActivity(), listMusic.get(index).getPath(), outputPath, 44100, 320, new OnFFmpegRunListener() {

            @Override
            public void beforeStart() {

            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void progress(int jd, int time) {
                if(onTransListener != null){
                    // Reports the source's whole seconds as the time, so 3700 ms gives 3.
                    onTransListener.onIndex(index, jd, seconds);
                }
            }

            @Override
            public void onFinish() {
                ALog.e("缓存路径3：" + index);
                // Re-reads metadata from the converted file, so path and duration reflect the new
                // format.
                listMusic.set(index, MusicUtil.initMusicEntity(outputPath));
                index++;

                composeMusicForTrans(pix, listMusic, onTransListener);
            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
            }

            @Override
            public void onError(String str) {
                // A failed conversion leaves the original entry unchanged and moves on, so onClick
                // still fires, possibly with mixed formats.
                index++;
                composeMusicForTrans(pix, listMusic, onTransListener);
            }
        });
    }

    /**
     * 构造方法
     *  @param activity 必需存在
     */
    public TransMusicHelper(Activity activity) {
        super(activity);
    }

    /**
     * 转换多个音频
     * @param pix 目标格式
     * @param listMusic 音频列表
     * @param onTransListener 回调数据
     */
    public void transMusicList(String pix, List<MusicEntity> listMusic, OnTransListener onTransListener){
        index = 0;

        //格式统一
        composeMusicForTrans(pix, listMusic, onTransListener);
    }
}
