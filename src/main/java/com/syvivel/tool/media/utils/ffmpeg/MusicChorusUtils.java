/*
 * Builds and runs one ffmpeg command that applies a chorus audio filter to one input file. chors
 * turns a Chorus into a "chorus=" filter argument and runs it through FFmpegBase.runCmdByList. A
 * Chorus holds one delay and one decay, plus one ChorusPeople per voice; each per-voice field is
 * joined across voices with '|'. getOne, getTwo and getMany return new presets with one, two and
 * three voices.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频的合唱效果
 */
public class MusicChorusUtils {

    /**
     * 设置合唱效果的参数
     */
    public static class Chorus {
        //人之间的延迟
        public double delay = 0;
        //衰减
        public double decay = 0.4;
        public List<ChorusPeople> peopleList = new ArrayList<>();

        public Chorus() {
        }

        public Chorus(double delay, double decay) {
            this.delay = delay;
            this.decay = decay;
        }
    }

    /**
     * 每个人的参数
     */
    public static class ChorusPeople {
        //输入增益
        public double inGain = 0.3;

        //输出增益，影响合唱部分的音量
        public double outGain = 0.3;

        //深度，合唱声音的可变延迟
        public double depth = 0.3;

        //速度，合唱部分的可变延迟的调制速度
        public double speed = 0.3;

        public ChorusPeople() {
        }

        public ChorusPeople(double depth, double speed, double inGain, double outGain) {
            this.depth = depth;
            this.speed = speed;
            this.inGain = inGain;
            this.outGain = outGain;
        }

    }

    /**
     * 音频的合唱效果
     *
     * @param inputPath           输入音频路径
     * @param outputPath          输出音频路径
     * @param totalTime           音频单位时长
     * @param chorus              合唱效果参数
     * @param onFFmpegRunListener 完成回调
     */
    public static void chors(String inputPath, String outputPath, long totalTime, Chorus chorus, OnFFmpegRunListener onFFmpegRunListener) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(inputPath);

        // When XyObjUtils reports chorus as empty, the single-voice preset from getOne() applies.
        if (XyObjUtils.isEmpty(chorus)) {
            chorus = getOne();
        }

        // An empty voice list gets one default voice with every field at 0.3. This changes the
        // caller's Chorus object, and it guarantees that index 0 exists below.
        if (chorus.peopleList.size() <= 0) {
            chorus.peopleList.add(new ChorusPeople());
        }

        String delay = String.valueOf(chorus.delay);
        String decay = String.valueOf(chorus.decay);
        String depth = String.valueOf(chorus.peopleList.get(0).depth);
        String speed = String.valueOf(chorus.peopleList.get(0).speed);
        String inGain = String.valueOf(chorus.peopleList.get(0).inGain);
        String outGain = String.valueOf(chorus.peopleList.get(0).outGain);
        // Values are grouped by field, not by voice. For getTwo the argument becomes
        // chorus=0.6:0.9:50.0|60.0:0.4|0.32:0.25|0.4:2.0|1.3, because String.valueOf prints the
        // double 50 as 50.0.
        for (int i = 1; i < chorus.peopleList.size(); i++) {
            depth = StrUtils.format("{}|{}", depth, String.valueOf(chorus.peopleList.get(i).depth));
            speed = StrUtils.format("{}|{}", speed, String.valueOf(chorus.peopleList.get(i).speed));
            inGain = StrUtils.format("{}|{}", inGain, String.valueOf(chorus.peopleList.get(i).inGain));
            outGain = StrUtils.format("{}|{}", outGain, String.valueOf(chorus.peopleList.get(i).outGain));
        }

        String params = StrUtils.format("chorus={}:{}:{}:{}:{}:{}", delay, decay, depth, speed, inGain, outGain);

        cmd.add("-af");
        cmd.add(params);

        cmd.add("-y");
        cmd.add(outputPath);

        // totalTime is narrowed to int as the progress total, so values above Integer.MAX_VALUE
        // wrap around.
        FFmpegBase.runCmdByList(cmd, (int) totalTime, onFFmpegRunListener);
    }

    /**
     * 获取合唱两个人的效果
     */
    public static Chorus getTwo() {
        Chorus chorus = new Chorus(0.6, 0.9);
        // The constructor's argument order is depth, speed, inGain, outGain, so 50 here is the
        // depth.
        chorus.peopleList.add(new ChorusPeople(50, 0.4, 0.25, 2.0));
        chorus.peopleList.add(new ChorusPeople(60, 0.32, 0.4, 1.3));
        return chorus;
    }

    /**
     * 获取单人效果
     */
    public static Chorus getOne() {
        Chorus chorus = new Chorus(0.7, 0.9);
        chorus.peopleList.add(new ChorusPeople(55, 0.4, 0.25, 2.0));
        return chorus;
    }

    /**
     * 获取一群人的效果
     */
    public static Chorus getMany() {
        Chorus chorus = new Chorus(0.5, 0.9);
        chorus.peopleList.add(new ChorusPeople(50, 0.4, 0.25, 2.0));
        chorus.peopleList.add(new ChorusPeople(60, 0.32, 0.4, 2.3));
        chorus.peopleList.add(new ChorusPeople(40, 0.3, 0.3, 1.3));
        return chorus;
    }

}
