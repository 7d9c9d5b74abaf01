package com.syvivel.xyad.base.core.config;

/**
 * @Description: MT广告平台配置信息
 */
public class MTKeyConfig {

    /** APP_ID */
    public static String APP_ID;
    /** 授权登录使用的APP_ID */
    public static String AUTH_ID;
    /** 授权登录使用的APP_SECRET */
    public static String APP_SECRET;

    /** 视频广告ID */
    public static String VIDEO_ID;

    /** 插屏广告ID */
    public static String VIDEO_SEPARATE_ID;

    /** 开屏广告ID */
    public static String SPLASH_ID;

    /** 横幅广告ID */
    public static String BANNER_ID;

    /** 百度广告ID */
    public static String BAIDU_KEY;

}
