package com.syvivel.xyad.base.core.config;

/**
 * @Description: 广告核心配置
 */
public class AdConfig {

    /** 应用名称 */
    public static String APP_NAME;
    /** 渠道信息 */
    public static String APP_CHANNEL;
    /** 版本信息 */
    public static String APP_VERSION;
    /** 软件日期信息 */
    public static String MAX_DATE;

    /** 调试模式 */
    public static boolean IS_DEBUG;

    /** 是否会员用户 */
    public static boolean IS_MEMBER;

}
