/*
 * Reports a compose job's progress by step and amount, its output path, or error text.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

public interface OnComposeMusicListener {

    void onFinish(String path);

    void onDoing(String message, int step, int stepCount, int progress, int total);

    void onError(String info);
}
