/*
 * Pairs one ffmpeg argument array with its expected duration, which FFmpegBase.runCmdList adds
 * into a total and uses to offset each command's progress.
 */
package com.syvivel.ffmpeg.entity;

public class FFmpegCmdEntity {

    private String[] cmd;
    private int allTime;

    public FFmpegCmdEntity() {
    }

    public FFmpegCmdEntity(String[] cmd, int allTime) {
        this.cmd = cmd;
        this.allTime = allTime;
    }

    public int getAllTime() {
        return allTime;
    }

    public String[] getFfmpegCmd() {
        return cmd;
    }

    public void setAllTime(int allTime) {
        this.allTime = allTime;
    }

    public void setFfmpegCmd(String[] cmd) {
        this.cmd = cmd;
    }
}
