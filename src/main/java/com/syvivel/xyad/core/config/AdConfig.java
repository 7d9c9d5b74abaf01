package com.syvivel.xyad.core.config;

/**
 * 广告参数配置类，不要直接使用这里的参数，需要使用的话通过XyAdUtils调用
 */
public class AdConfig {

    //app的名字，用于后台广告校验
    public static String APP_NAME;

    //后台能允许显示的最大时间
    public static String MAX_DATE;

    //是否是debug模式
    public static boolean IS_DEBUG;

    //是否是会员
    public static boolean IS_MEMBER;

    //app当前的版本
    public static String APP_VERSION;

    //app来源渠道配置
    public static String APP_CHANNEL;

}
