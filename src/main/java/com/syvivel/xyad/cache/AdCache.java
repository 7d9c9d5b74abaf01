/*
 * Persists ad state in shared preferences through BaseSharedPreferences helpers: a click flag per
 * ad slot and priority, the last splash click time for QQ and TT in milliseconds, and a last error
 * time per app id. The splash getters report true while the stored click is under six hours old;
 * with nothing stored the default 0 makes the gap huge, so they report false.
 */
package com.syvivel.xyad.cache;

import android.content.Context;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.SystemUtils;

public class AdCache extends BaseSharedPreferences {

    private static final String AD_CACHE_KEY = "AD_CACHE_KEY_";
    private static final String AD_CACHE_LAST_QQ_SPLASH_CLICK_TIME = "AD_CACHE_LAST_QQ_SPLASH_CLICK_TIME_1";
    private static final String AD_CACHE_LAST_TT_SPLASH_CLICK_TIME = "AD_CACHE_LAST_TT_SPLASH_CLICK_TIME";
    private static final String AD_CACHE_GDT_LAST_ERROR = "AD_CACHE_GDT_LAST_ERROR";

    /**
     * 获得本地缓存广告的信息
     * 是否点击过（缓存值被读取但不参与判断）
     * @param context
     * @param adId 广告位id
     * @return 始终返回 false
     */
    public static boolean getAdState(Context context, String adId, String priority){
        // The key joins prefix, ad id and priority, so slot 123 with priority 2 gives
        // AD_CACHE_KEY_123_2, the same key setAdState writes.
        String key =  AD_CACHE_KEY +adId+"_"+priority;
        getBoolean(context,key,false);
        return false;
    }

    /**
     * 设置广告是否被点击过
     * @param context
     * @param adId
     * @param priority
     */
    public static void setAdState(Context context, String adId, String priority){
        String key =  AD_CACHE_KEY +adId+"_"+priority;
        setBoolean(context,key,true);
    }

    public static void setQQSplashLastClickTime(){
        setLong(SystemUtils.context,AD_CACHE_LAST_QQ_SPLASH_CLICK_TIME,System.currentTimeMillis());
    }

    public static void setTTSplashLastClickTime(){
        setLong(SystemUtils.context,AD_CACHE_LAST_TT_SPLASH_CLICK_TIME,System.currentTimeMillis());
    }

    public static boolean getQQSplashLastClickState(){
        long time = getLong(SystemUtils.context,AD_CACHE_LAST_QQ_SPLASH_CLICK_TIME,0L);
        // Elapsed milliseconds since the stored click; a click two hours ago gives 7,200,000,
        // below the limit, so the result is true.
        long b = System.currentTimeMillis()-time;
        // 6 小时（毫秒）
        if(b< 21600000L){
            ALog.e("6小时内点过优量汇的开屏广告" );
            return true;
        }

        return false;
    }

    public static boolean getTTSplashLastClickState(){
        long time = getLong(SystemUtils.context,AD_CACHE_LAST_TT_SPLASH_CLICK_TIME,0L);
        // Same six-hour test as the QQ getter, against the TT click time.
        long b = System.currentTimeMillis()-time;
        // 6 小时（毫秒）
        if(b< 21600000L){
            ALog.e("6小时内点过优量汇的开屏广告" );
            return true;
        }

        return false;
    }


    public static void setQQLastErrorTime(String appId, long errorTime){
        // format turns "{}_{}" into "%s_%s", so app id 1101 gives key
        // AD_CACHE_GDT_LAST_ERROR_1101, matching the getter.
        String key =  StringUtils.format("{}_{}",AD_CACHE_GDT_LAST_ERROR,appId);
        setLong(SystemUtils.context,key,errorTime);
    }

    public static long getQQLastErrorTime(String appId){
        String key =  StringUtils.format("{}_{}",AD_CACHE_GDT_LAST_ERROR,appId);
        // Returns 0 when no error time was stored for this app.
        long b = getLong(SystemUtils.context,key,0L);
        return b;
    }
}
