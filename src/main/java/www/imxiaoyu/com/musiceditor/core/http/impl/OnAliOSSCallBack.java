package www.imxiaoyu.com.musiceditor.core.http.impl;

/**
 * 阿里云上传回调
 */
public abstract class OnAliOSSCallBack {

    /**
     * 上传成功
     * @param url 上传后的路径，结构：http://......
     */
    public abstract void onSuccess(String url);
    /**
     * 错误提示
     * @param msg 错误提示
     */
    public abstract void onError(String msg);
    /**
     * 上传进度监听
     * @param progress 当前进度
     * @param max 最大进度
     */
    public abstract void onProgress(long progress, long max);
}
