/*
 * Stores a single deadline on the DateUtil.getTimeForInt() clock, up to which the user has ad-free
 * time. Adding or removing a day moves it by 86400 units.
 */
package com.syvivel.xyad.base.cache;

import android.content.Context;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.DateUtil;

/**
 * @Description: 免广告相关缓存操作类
 */
public class FreeAdCache extends BaseSharedPreferences {

    /**
     * 免广告时间
     */
    private static final String CACHE_SETTINGS_FREE_NO_AD_TIME = "CACHE_SETTINGS_FREE_NO_AD_TIME";
    private static final int DAY_TIME = 60 * 60 * 24;

    public static void addFreeNoAd(Context context){
        // An expired deadline restarts from now, while an active one is extended. Example: with
        // now at 1000, a stored 500 becomes 87400 and a stored 90000 becomes 176400.
        if(!isFreeNoAd(context)){
            setInt(context, CACHE_SETTINGS_FREE_NO_AD_TIME, DateUtil.getTimeForInt() + DAY_TIME);
        }else{
            int time = getInt(context, CACHE_SETTINGS_FREE_NO_AD_TIME, 0);
            setInt(context, CACHE_SETTINGS_FREE_NO_AD_TIME, time + DAY_TIME);
        }
    }

    /**
     * 减掉一天免广告时间
     * @param context
     */
    public static void deleteFreeNoAd(Context context){
        int time = getInt(context, CACHE_SETTINGS_FREE_NO_AD_TIME, 0);
        // No lower bound is applied, so from an unset 0 this stores -86400 and isFreeNoAd then
        // reports false.
        setInt(context, CACHE_SETTINGS_FREE_NO_AD_TIME, time - DAY_TIME);
    }

    /**
     * 获取用户免广告截止时间
     * @return
     */
    public static int getFreeNoAdTime(Context context){
        return getInt(context, CACHE_SETTINGS_FREE_NO_AD_TIME, 0);
    }

    /**
     * 判断用户是否存在免广告
     * @param context
     * @return
     */
    public static boolean isFreeNoAd(Context context){
        int time = getInt(context, CACHE_SETTINGS_FREE_NO_AD_TIME, 0);
        if(DateUtil.getTimeForInt() <= time){
            return true;
        }
        return false;
    }

}
