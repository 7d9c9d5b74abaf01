/*
 * Turns a list of images plus an audio track into a video. album derives a frame rate from the
 * seconds each image should show and recreates a videoalbum folder under cacheFolder. It copies
 * the images into that folder as numbered jpgs in a task, and only when the task finishes does it
 * run ffmpeg to play the image sequence over the audio, stopping at the shorter input.
 * albumByProgress wraps album with a ProgressPopup and reports outputPath on finish.
 * buildMergeCommand separately returns, without running it, a command that scales two inputs and
 * concatenates them.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：图片视频化
 */
public class VideoAlbumUtils {

    public static void album(String audioPath, String outputPath, String cacheFolder, String resolution, List<String> imageList, double seconds, OnFFmpegRunListener onFFmpegRunListener){
        String strRate;
        try {
            // 计算帧率并保留两位小数
            Double rate = 1.0/seconds;
            // The rate is truncated, not rounded, to two decimals: seconds = 3 gives 0.333…, so
            // the parts 0, 3 and 3 form "0.33"; seconds = 0.4 gives 2.5, and 25 % 10 = 5 and 250 %
            // 10 = 0 give "2.50".
            strRate = (int) (rate/1) + "." + (int)(rate*10%10) + (int)(rate*100%10);
            ALog.e("frameRate:"+rate);
            ALog.e("strRate:"+strRate);
        }catch (Exception e){
            // On an exception here album returns without calling onFFmpegRunListener, so the
            // caller gets no callback.
            return;
        }

        // 指定导出路径
        String imgFolder = StrUtils.format("{}{}videoalbum", cacheFolder, File.separator);
        // The folder is deleted and recreated so images left by an earlier run cannot slip into
        // the numbered sequence.
        MyFileUtils.deleteDir(imgFolder);
        new File(imgFolder).mkdir();

        // 视频生成ffmpeg命令
        List<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-loop");
        commandList.add("0");
        commandList.add("-framerate");
        commandList.add(strRate);
        commandList.add("-i");
        // %03d makes ffmpeg read a numbered sequence 000.jpg, 001.jpg, … from imgFolder; copyImage
        // names each copy from its list index.
        commandList.add(StrUtils.format("{}/%03d.jpg", imgFolder));
        commandList.add("-i");
        commandList.add(audioPath);
        commandList.add("-c:v");
        commandList.add("libx264");
        commandList.add("-c:a");
        commandList.add("aac");
        commandList.add("-s");
        commandList.add(resolution);
        commandList.add("-pix_fmt");
        commandList.add("yuv420p");
        // -r 15 sets the output frame rate apart from the low input -framerate, so each image is
        // repeated over many output frames.
        commandList.add("-r");
        commandList.add("15");
        // -shortest ends the output when the shorter of the image stream and the audio ends.
        commandList.add("-shortest");
        commandList.add("-y");
        commandList.add(outputPath);

        ALog.e("图片个数：{}", imageList.size());
        ALog.e("命令：{}", commandList.toString());

        // 复制图片文件
        copyImage(imageList, imgFolder, new OnStringListener() {
            @Override
            public void callback(String result) {
                // Runs only after every image is copied. The int argument is seconds × image
                // count in ms, e.g. 4 s × 10 images = 40000.
                FFmpegBase.runCmdByList(commandList,(int)(seconds*imageList.size()*1000), onFFmpegRunListener);
            }
        });
    }

    public static void albumByProgress(Activity activity, String audioPath, String outputPath, String cacheFolder, String resolution, List<String> imageList, double seconds, OnStringListener onStringListener){
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        // The bar starts at 0 of 1 so it shows zero before the first progress callback arrives.
        progressPopupWindow.setPercent(0,1);
        progressPopupWindow.showForAlpha();
        album(audioPath, outputPath, cacheFolder, resolution, imageList, seconds, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String msg) {
                // On error the popup is only dismissed; onStringListener is not called and no
                // message is shown.
                progressPopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                onStringListener.callback(outputPath);
            }

            @Override
            public void progress(int progress, int time) {
                progressPopupWindow.setPercent(progress,time);
            }
        });
    }

    /**
     * Only builds the command and does not run it. The filter graph scales inputs 0 and 1 to
     * resolution with square pixels (concat needs equal ones) and resets their timestamps to
     * start at zero. It then concatenates them into one
     * video stream [v], and the audio is mapped from input 1.
     */
    public static List<String> buildMergeCommand(String inputPath, String imgFolder, String outputPath, String strRate, String resolution) {
        // Example filter for resolution 1280x720:
        // "[0:v]scale=1280x720,setsar=1,setpts=PTS-STARTPTS[v0]; [1:v]…[v1];
        // [v0][v1]concat=n=2:v=1:a=0,format=yuv420p[v]".
        List<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg"); // 程序名
        commandList.add("-y"); // 覆盖输出文件

        //ffmpeg命令：把很多帧图片转为一个视频
        //帧速率，每秒钟有多少帧图像显示
        commandList.add("-framerate");
        commandList.add(strRate);

        commandList.add("-i");
        // imgFolder is input 0 and is passed as given, so it must already name something ffmpeg
        // can open, such as an image pattern.
        commandList.add(imgFolder);

        // 添加输入文件
        commandList.add("-i");
        commandList.add(inputPath);

        StringBuilder filterComplex = new StringBuilder(); // 滤镜表达式

        // 缩放所有输入视频
        for (int i = 0; i < 2; i++) {
            filterComplex.append("[").append(i).append(":v]")
                    .append( "scale=" + resolution + ",setsar=1,setpts=PTS-STARTPTS")
                    .append( "[v").append(i).append("]; ");
        }

        // 拼接缩放后的视频
        filterComplex.append("[");
        // Produces "[v0][v1]": the "][" separator is added only after the first label (i < 1), and
        // the closing bracket comes with the concat text.
        for (int i = 0; i < 2; i++) {
            filterComplex.append( "v").append(i);
            if (i < 1) {
                filterComplex.append( "][");
            }
        }
        // n=2 joins two segments; v=1:a=0 means the concat yields video only, so audio must come
        // from a separate -map.
        filterComplex.append(StrUtils.format("]concat=n={}:v=1:a=0,format=yuv420p[v]"
                ,2));

        // 添加整个滤镜表达式
        commandList.add("-filter_complex");
        commandList.add(StrUtils.format("{}", filterComplex));

        // 选择输出流
        commandList.add("-map");
        commandList.add("[v]");
        commandList.add("-map");
        // "1:a" takes audio from input 1, which is inputPath, because the image input 0 has none.
        commandList.add(StrUtils.format("{}:a", 1));

        // 添加输出设置
        commandList.add("-c:v");
        commandList.add("libx264");
        // -strict -2 lets ffmpeg use encoders marked experimental.
        commandList.add("-strict");
        commandList.add("-2");
        commandList.add(outputPath); // 输出文件路径

        return commandList;
    }

    /**
     * 复制图片到指定文件夹
     * @param imgFolder 指定的图片文件夹
     * @param onStringListener 回调监听
     */
    private static void copyImage(List<String> imageList, String imgFolder, OnStringListener onStringListener) {

        // The copy loop runs as an XyObservable task; finish then calls the listener with null,
        // and album ignores that value and starts ffmpeg.
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                // 按序号命名复制图片
                for (int i = 0; i < imageList.size(); i++) {
                    // The name is index i formatted with the pattern SSS, so each copy's position
                    // in imageList becomes its place in album's %03d sequence.
                    String outFile = StrUtils.format("{}{}{}.jpg", imgFolder, File.separator, DateUtil.long2String(i,"SSS"));
                    MyFileUtils.copyFile(imageList.get(i), outFile);
                }
            }

            @Override
            public void finish(String result) {
                onStringListener.callback(null);
            }
        });
    }


}
