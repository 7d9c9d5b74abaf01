/*
 * Callback contract for a long-running task: start, before stop, numeric progress, error message
 * and completion.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

public interface OnSpeechListener{

    //函数执行前
    void beforeStart();

    //停止之前
    void beforeStop();

    //进度
    void onRunning(int index, int addNumber, int nowNumber, int maxNumber);

    //异常
    void onError(String msg);

    //结束
    void onFinish();
}
