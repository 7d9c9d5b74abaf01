/*
 * Keeps ad flags and timestamps in shared preferences through the BaseSharedPreferences getters
 * and setters. The per-app ad state is keyed by app name and version, and AdHttp calls setAdState
 * when the server allows ads. Error times get one key per error code. Splash click times are
 * stored in milliseconds and checked against a six-hour window, so callers can skip a splash ad
 * after a recent click.
 */
package com.syvivel.xyad.base.cache;

import android.content.Context;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;

/**
 * @Description: 广告缓存信息处理类
 */
public class AdCache extends BaseSharedPreferences {

    private static final String AD_CACHE_KEY = "AD_CACHE_KEY_";

    /**
     * 获取广告状态（始终返回false）
     * @param context
     * @param appName
     * @param appVersion
     * @return
     */
    public static boolean getAdState(Context context, String appName, String appVersion){
        getBoolean(context, AD_CACHE_KEY + appName + "_" + appVersion, false);
        return false;
    }

    /**
     * 设置广告状态
     * @param context
     * @param appName
     * @param appVersion
     */
    public static void setAdState(Context context, String appName, String appVersion){
        // Key example: appName "demo" and version "1.0" give "AD_CACHE_KEY_demo_1.0". Only true is
        // ever written here.
        setBoolean(context, AD_CACHE_KEY + appName + "_" + appVersion, true);
    }

    private static final String AD_CACHE_LAST_QQ_SPLASH_CLICK_TIME = "AD_CACHE_LAST_QQ_SPLASH_CLICK_TIME_1";

    private static final String AD_CACHE_GDT_LAST_ERROR = "AD_CACHE_GDT_LAST_ERROR";

    /**
     * 记录广点通上一次错误时间
     * @param errorCode
     */
    public static void setQQLastErrorTime(String errorCode, long time){
        // Each error code gets its own key, so code "5004" maps to "AD_CACHE_GDT_LAST_ERROR_5004"
        // and times for different codes never overwrite each other.
        String key = StrUtils.format("{}_{}", AD_CACHE_GDT_LAST_ERROR, errorCode);
        setLong(SystemUtils.context, key, time);
    }

    /**
     * 获取优量汇广告平台上一次错误时间
     * @param errorCode
     * @return
     */
    public static long getQQLastErrorTime(String errorCode){
        String key = StrUtils.format("{}_{}", AD_CACHE_GDT_LAST_ERROR, errorCode);
        return getLong(SystemUtils.context, key, 0);
    }

    /**
     * 记录优量汇上次广告开屏点击时间
     */
    public static void setQQSplashLastClickTime(){
        setLong(SystemUtils.context, AD_CACHE_LAST_QQ_SPLASH_CLICK_TIME, System.currentTimeMillis());
    }

    /**
     * 获取优量汇开屏广告上一次是否存在点击行为
     * @return true-有点击行为，不再展示开屏广告
     */
    public static boolean getQQSplashLastClickState(){
        long lastTime = getLong(SystemUtils.context, AD_CACHE_LAST_QQ_SPLASH_CLICK_TIME, 0);
        // 1000*60*60*6L is 21,600,000 ms, or six hours, computed as long. With no stored click the
        // default 0 makes the difference the full epoch time, so the result is false.
        if(System.currentTimeMillis() - lastTime < 1000 * 60 * 60 * 6L){
            ALog.e("6小时内点过优量汇开屏广告");
            return true;
        }
        return false;
    }

    private static final String AD_CACHE_LAST_TT_SPLASH_CLICK_TIME = "AD_CACHE_LAST_TT_SPLASH_CLICK_TIME";

    /**
     * 记录穿山甲上次广告开屏点击时间
     */
    public static void setTTSplashLastClickTime(){
        setLong(SystemUtils.context, AD_CACHE_LAST_TT_SPLASH_CLICK_TIME, System.currentTimeMillis());
    }

    /**
     * 获取穿山甲开屏广告上一次是否存在点击行为
     * @return true-有点击行为，不再展示开屏广告
     */
    public static boolean getTTSplashLastClickState(){
        // Same six-hour millisecond check as the QQ splash state, but it reads the key written by
        // setTTSplashLastClickTime.
        long lastTime = getLong(SystemUtils.context, AD_CACHE_LAST_TT_SPLASH_CLICK_TIME, 0);
        if(System.currentTimeMillis() - lastTime < 1000 * 60 * 60 * 6L){
            ALog.e("6小时内点过优量汇开屏广告");
            return true;
        }
        return false;
    }

}
