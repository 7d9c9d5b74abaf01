package www.imxiaoyu.com.musiceditor.core.http.impl;

import java.io.File;

/**
 * 访问文件返回数据
 */
public interface OnFileCallBack {
    /** 访问成功，返回文件 */
    void onSuccess(File data);
    /** 访问失败 */
    void onError();
}
