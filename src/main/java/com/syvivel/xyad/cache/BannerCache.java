/*
 * Records banner click times and per-style close times as DateUtil integer timestamps and tells
 * whether a banner is in a one-hour cooldown. A click blocks every style, while a close blocks
 * only the style it was recorded under.
 */
package com.syvivel.xyad.cache;

import android.content.Context;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.SystemUtils;

public class BannerCache extends BaseSharedPreferences {
    private static final String AD_CACHE_BANNER_CLICK_TIME = "AD_CACHE_BANNER_CLICK_TIME";
    private static final String AD_CACHE_BANNER_CLOSE_TIME = "AD_CACHE_BANNER_CLOSE_TIME";

    public static void setBannerClickTime(){
        setInt(SystemUtils.context,AD_CACHE_BANNER_CLICK_TIME, DateUtil.getTimeForInt());
    }

    public static void setBannerCloseTime(int style){
        setInt(SystemUtils.context,AD_CACHE_BANNER_CLOSE_TIME +"_"+style, DateUtil.getTimeForInt());
    }


    public static boolean getBannerState(Context context,int style){
        // An unset time reads as 0, which makes the gap large and lets the check pass.
        int time = getInt(context,AD_CACHE_BANNER_CLICK_TIME,0);
        int b = DateUtil.getTimeForInt()-time;
        // 1 小时（秒）
        if(b< 3600){
            ALog.e("1小时内点过横幅广告" );
            return true;
        }

        time = getInt(context,AD_CACHE_BANNER_CLOSE_TIME +"_"+style,0);
        b = DateUtil.getTimeForInt()-time;
        // A close 1800 seconds ago gives 1800 < 3600, so the style stays blocked.
        if(b< 3600){
            ALog.e("1小时内点关闭过横幅广告" );
            return true;
        }

        return false;
    }
}
