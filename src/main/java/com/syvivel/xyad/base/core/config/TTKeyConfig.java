package com.syvivel.xyad.base.core.config;

/**
 * @Description: 穿山甲广告平台配置信息
 */
public class TTKeyConfig {

    /** 穿山甲 APP_ID */
    public static String APP_ID;

    /** 穿山甲视频广告ID */
    public static String VIDEO_ID;

    /** 穿山甲插屏广告ID */
    public static String VIDEO_SEPARATE_ID;

    /** 穿山甲开屏广告ID */
    public static String SPLASH_ID;

    /** 穿山甲横幅广告ID */
    public static String BANNER_ID;

}
