/*
 * Stores the last native-ad click time and a close time for each position. getState() reports true
 * while either lies less than 20 * 60 = 1200 units of DateUtil.getTimeForInt() in the past.
 */
package com.syvivel.xyad.cache;

import android.content.Context;

import com.syvivel.xyad.cache.base.BaseSharedPreferences;
import com.syvivel.xyad.utils.DateUtil;

public class NativeCache extends BaseSharedPreferences {

    private static final String AD_CACHE_NATIVE_CLICK_TIME = "AD_CACHE_NATIVE_CLICK_TIME";
    private static final String AD_CACHE_NATIVE_CLOSE_TIME = "AD_CACHE_NATIVE_CLOSE_TIME";

    public static void setClickTime(Context context){
        setInt(context,AD_CACHE_NATIVE_CLICK_TIME, DateUtil.getTimeForInt());
    }

    public static void setCloseTime(Context context,int position){
        setInt(context,AD_CACHE_NATIVE_CLOSE_TIME + "_" + position, DateUtil.getTimeForInt());
    }

    public static boolean getState(Context context,int position){
        int clickTime = getInt(context,AD_CACHE_NATIVE_CLICK_TIME,0);
        if(DateUtil.getTimeForInt() - clickTime < 20 * 60){
            return true;
        }
        // Key example: position 3 reads AD_CACHE_NATIVE_CLOSE_TIME_3. A missing key reads 0, which
        // counts as old for any current time of 1200 or more.
        int closeTime = getInt(context,AD_CACHE_NATIVE_CLOSE_TIME + "_" + position,0);
        if(DateUtil.getTimeForInt() - closeTime < 20 * 60){
            return true;
        }
        return false;
    }

}
