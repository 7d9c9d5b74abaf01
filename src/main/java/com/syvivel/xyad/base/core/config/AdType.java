package com.syvivel.xyad.base.core.config;

/**
 * @Description: 广告内部种类
 */
public class AdType {

    /** 开屏 */
    public static final int AD_TYPE_SPLASH = 1;
    /** 横幅 */
    public static final int AD_TYPE_BANNER = 2;
    /** 插屏 */
    public static final int AD_TYPE_NATIVE = 3;
    /** 视频 */
    public static final int AD_TYPE_VIDEO = 4;

}
