package com.syvivel.xyad.core.config;

/**
 * 广告类型
 */
public class AdType {
    /**
     * 开屏广告类型
     */
    public static final int AD_TYPE_SPLASH = 1;

    /**
     * banner广告类型
     */
    public static final int AD_TYPE_BANNER = 2;

    /**
     * 原生模板广告类型
     */
    public static final int AD_TYPE_NATIVE = 3;

    /**
     * 视频广告类型
     */
    public static final int AD_TYPE_VIDEO = 4;

}
