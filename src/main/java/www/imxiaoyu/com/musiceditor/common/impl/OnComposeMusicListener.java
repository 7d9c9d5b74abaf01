package www.imxiaoyu.com.musiceditor.common.impl;

/**
 * Progress, completion and failure callbacks for a music composition task.
 */
public interface OnComposeMusicListener {

    void onFinish(String path);

    void onDoing(String codec, int size, int time, int fps, int currentSize);

    void onError(String info);
}
