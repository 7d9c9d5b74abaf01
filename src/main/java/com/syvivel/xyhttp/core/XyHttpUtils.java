package com.syvivel.xyhttp.core;

import android.content.Context;

import com.syvivel.xyhttp.base.BaseHttpUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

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
     * Set by useServer: requests to the code's placeholder hosts (under ".example") go to this origin.
     */
    private static HttpUrl server;

    /**
     * 初始化
     * @param context 上下文，最好是application
     */
    public static void init(Context context) {
        XyHttpUtils.context = context;
    }

    /**
     * Points every request to a placeholder host (under ".example") at the given origin, keeping
     * path and query; null keeps the hosts as written.
     */
    public static void useServer(String origin) {
        server = origin == null ? null : HttpUrl.parse(origin);
    }

    /**
     * The url as it is sent: moved to the server set by useServer when its host is a placeholder.
     */
    public static String toServer(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl == null ? url : toServer(httpUrl).toString();
    }

    private static HttpUrl toServer(HttpUrl url) {
        if (server == null || !url.host().endsWith(".example")) {
            return url;
        }
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    /**
     * A client builder for every request the app makes, with the server set by useServer in force.
     */
    public static OkHttpClient.Builder clientBuilder() {
        return new OkHttpClient.Builder().addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder().url(toServer(chain.request().url())).build()));
    }
}
