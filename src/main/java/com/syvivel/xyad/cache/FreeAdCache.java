/*
 * Keeps a single ad-free expiry timestamp in shared preferences, in DateUtil.getTimeForInt units;
 * ad-free holds until the current time passes it.
 */
package com.syvivel.xyad.cache;

import android.app.Activity;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.DateUtil;

public class FreeAdCache extends BaseSharedPreferences {

    private final static String CACHE_SETTINGS_FREE_NO_AD_TIME = "CACHE_SETTINGS_FREE_NO_AD_TIME";

    // 一天（秒）
    public static void addFreeNoAd(Activity context){
        // With no active period a new one starts at now plus one day; otherwise a day is added to
        // the expiry, so two calls reach two days from now.
        if(!isFreeNoAd(context)){
            setInt(context,CACHE_SETTINGS_FREE_NO_AD_TIME, DateUtil.getTimeForInt()+86400);
        }else{
            int a = getInt(context,CACHE_SETTINGS_FREE_NO_AD_TIME, 0);
            setInt(context,CACHE_SETTINGS_FREE_NO_AD_TIME, a+86400);
        }
    }

    public static void deleteFreeNoAd(Activity context){
        int a = getInt(context,CACHE_SETTINGS_FREE_NO_AD_TIME, 0);
        // Takes one day off with no lower bound; an expiry pushed behind the current time ends the
        // period.
        setInt(context,CACHE_SETTINGS_FREE_NO_AD_TIME, a - 86400);
    }

    public static int getFreeNoAdTime(Activity context){
        int a = getInt(context,CACHE_SETTINGS_FREE_NO_AD_TIME, 0);
        return a;
    }

    public static boolean isFreeNoAd(Activity context){
        int a = getInt(context,CACHE_SETTINGS_FREE_NO_AD_TIME, 0);
        // A current time equal to the expiry still counts as ad-free.
        if(DateUtil.getTimeForInt()>a){
            return false;
        }

        return true;
    }
}
