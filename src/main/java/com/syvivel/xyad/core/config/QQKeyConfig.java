/*
 * Holds the GDT ad SDK IDs as mutable statics, set by XyAdUtils.initQQ; they are null until then,
 * and APP_ID is needed before XyAdUtils.init.
 */
package com.syvivel.xyad.core.config;

/**
 * 腾讯广告key配置
 */
public class QQKeyConfig {

    public static String APP_ID;

    /**
     * 开屏广告ID
     */
    public static String SPLASH_ID;

    /**
     * banner广告ID
     */
    public static String BANNER_ID;

    /**
     * 视频广告ID
     */
    public static String VIDEO_ID;

    /**
     * 另一类视频广告ID
     */
    public static String VIDEO_SEPARATE_ID;
}
