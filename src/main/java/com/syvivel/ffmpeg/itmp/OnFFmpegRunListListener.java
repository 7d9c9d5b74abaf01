/*
 * Callback contract for a batch run, reporting progress through onRunning(i, length, success,
 * error); unlike the single-task listener, every hook must be implemented.
 */
package com.syvivel.ffmpeg.itmp;

public interface OnFFmpegRunListListener {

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
    void beforeStart();


    /**
     * 任务停止
     */
    void beforeStop();

    /**
     * 任务取消
     */
    void  onCancel();

    /**
     * 任务执行中
     */
    void onRunning(int i,int length,int success,int error);

}
