/*
 * Holds the TTAdSdk IDs as mutable statics, set by XyAdUtils.initTT; they are null until then, and
 * TTAdUtils.init reads APP_ID, so initTT must run first.
 */
package com.syvivel.xyad.core.config;

/**
 * 穿山甲广告key配置
 */
public class TTKeyConfig {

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
