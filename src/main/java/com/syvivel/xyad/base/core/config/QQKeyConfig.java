package com.syvivel.xyad.base.core.config;

/**
 * @Description: 广点通广告平台配置信息
 */
public class QQKeyConfig {

    /** 广点通 APP_ID */
    public static String APP_ID;

    /** 广点通视频广告ID */
    public static String VIDEO_ID;

    /** 广点通插屏广告ID */
    public static String VIDEO_SEPARATE_ID;

    /** 广点通开屏广告ID */
    public static String SPLASH_ID;

    /** 广点通横幅广告ID */
    public static String BANNER_ID;

}
