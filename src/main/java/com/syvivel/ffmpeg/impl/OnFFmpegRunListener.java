/*
 * Callback contract for one task, reporting an error message, finish, cancel and progress as
 * current against total length; the start and stop hooks default to doing nothing.
 */
package com.syvivel.ffmpeg.impl;

public interface OnFFmpegRunListener {

    /**
     * 出错
     */
    void onError(String msg);

    /**
     * 结束
     */
    void onFinish();

    /**
     * 任务开始
     */
    default void beforeStart() {
    }


    /**
     * 任务停止
     */
    default void beforeStop() {
    }

    /**
     * 任务取消
     */
    void  onCancel();

    /**
     * 任务执行中
     */
    void progress(int nowLength, int allLength);
}
