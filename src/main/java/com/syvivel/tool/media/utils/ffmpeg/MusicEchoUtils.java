/*
 * Adds echo to an audio file with ffmpeg's aecho filter. echo combines a list of Echo entries into
 * one filter string and runs the command through FFmpegBase. Echo holds the four aecho values with
 * defaults, and getOne and getTwo return ready-made lists.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.util.ArrayList;
import java.util.List;

public class MusicEchoUtils {
    /**
     * 添加回音
     * 经过处理的信号将在事后回放
     * @param input 输入文件路径
     * @param output 输出文件路径
     * @param time 源文件时长
     * @param echoList 回音参数
     * @param onFFmpegRunListener 回调
     */
    public static void echo(String input, String output, long time,
                            List<Echo> echoList,
                            OnFFmpegRunListener onFFmpegRunListener){
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(input);
        // An empty or missing list is reported to the listener without a null check, so a non-null
        // listener is needed. The command list built above is discarded.
        if(XyObjUtils.isEmpty(echoList) || echoList.size() == 0){
            onFFmpegRunListener.onError("参数为空");
            return;
        }
        // In-gain and out-gain are taken from the first entry only. Later entries add just their delays and decays,
        // joined with "|". For example, delays 1000 and 1800 give "1000.0|1800.0".
        String in_gain = String.valueOf(echoList.get(0).inGain);
        String out_gain = String.valueOf(echoList.get(0).outGain);
        String delays = String.valueOf(echoList.get(0).delay);
        String decays = String.valueOf(echoList.get(0).decays);
        for (int i = 1; i < echoList.size(); i++) {
            delays = StrUtils.format("{}|{}",delays,String.valueOf(echoList.get(i).delay));
            decays = StrUtils.format("{}|{}",decays,String.valueOf(echoList.get(i).decays));
        }
        //参数依次为 inGain、outGain、delay、decays，后两项多个值用“|”拼接
        String aechoString = StrUtils.format("aecho={}:{}:{}:{}",in_gain,out_gain,delays,decays);
        commands.add("-af");
        commands.add(aechoString);
        commands.add("-y");
        commands.add(output);
        FFmpegBase.runCmdByList(commands, (int)time, onFFmpegRunListener);
    }

    /**
     * delay feeds the aecho delay list and decays its decay list. inGain and outGain count only on
     * the first entry of a list.
     */
    public static class Echo{
        public double inGain = 0.4;
        public double outGain = 1.0;
        public double delay = 500;
        public double decays = 0.5;

        public Echo() {
        }

        /**
         * The parameter order (delay, decays, inGain, outGain) differs from the field order, so
         * calls must follow the constructor.
         */
        public Echo(double delay, double decays, double inGain, double outGain) {
            this.delay = delay;
            this.decays = decays;
            this.inGain = inGain;
            this.outGain = outGain;
        }
    }

    /**
     * 第一个效果
     */
    public static List<Echo> getOne(){
        // A single echo 500 ms after the source at decay 0.4, with gains 0.8 in and 0.88 out.
        List<Echo> echoList = new ArrayList<>();
        echoList.add(new Echo(500, 0.4, 0.8, 0.88));
        return echoList;
    }

    /**
     * 第二个效果
     */
    public static List<Echo> getTwo(){
        // Two echoes at 1000 ms and 1800 ms, fading by 0.3 and 0.25. Both use the same gains,
        // which are taken from the first entry anyway.
        List<Echo> echoList = new ArrayList<>();
        echoList.add(new Echo(1000, 0.3, 0.8, 0.9));
        echoList.add(new Echo(1800, 0.25, 0.8, 0.9));
        return echoList;
    }
}
