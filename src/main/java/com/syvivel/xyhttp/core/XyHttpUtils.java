package com.syvivel.xyhttp.core;

import android.content.Context;

import com.syvivel.xyhttp.base.BaseHttpUtils;

/**
 * 网络请求入口：XyHttpUtils.post(url)/get(url)，链式设置后 execute()；downFile 下载文件。
 */
public class XyHttpUtils extends BaseHttpUtils {

    /**
     * Set by init; OnXyTListener shows the server's error text as a toast with it.
     */
    public static Context context;

    /**
     * When true, each request logs its headers.
     */
    public static boolean isLog = false;

    /**
     * 初始化
     * @param context 上下文，最好是application
     */
    public static void init(Context context) {
        XyHttpUtils.context = context;
    }
}
