/*
 * Defines JSON content type, client type, API version and timeout constants, and lazily builds one
 * header set whose X_TIME entry getHttpHeadConfig refreshes on every call.
 */
package com.syvivel.xyad.base.http.config;

import com.syvivel.common.utils.DateUtil;
import com.syvivel.xyhttp.entity.HttpHeaders;

/**
 * HTTP配置
 *
 */
public class HttpConfig {
    public static final String CONTENT_TYPE = "application/json;charset=utf-8";
    public static final String X_CLIENT_TYPE = "android";
    public static final String X_API_VERSION = "1.0";
    /**
     * One instance is shared by all callers, so a header object kept from an earlier call sees its
     * X_TIME overwritten by the next call.
     */
    private static HttpHeaders httpHeaders;

    /** HTTP 链接超时时间(毫秒)*/
    public static final int HTTP_CONNECTION_TIMED_OUT_MILLISECOND = 3000;
    /** HTTP 链接超时时间(毫秒) 文件上传*/
    public static final int HTTP_CONNECTION_TIMED_OUT_MILLISECOND_FILE = 3000;

    /**
     * 获取配置的Headers ,Headers 在初始化的时候创建，每次调用将X_TIME变量更新
     * @return 头文件对象
     */
    public static HttpHeaders getHttpHeadConfig(){
        if(httpHeaders == null){
            httpHeaders = new HttpHeaders();
            httpHeaders.put("Content-Type",CONTENT_TYPE);
            httpHeaders.put("X_CLIENT_TYPE",X_CLIENT_TYPE);
            httpHeaders.put("X_API_VERSION",X_API_VERSION);
        }
        httpHeaders.put("X_TIME",""+ DateUtil.getTimeForInt());
        return httpHeaders;
    }



}
