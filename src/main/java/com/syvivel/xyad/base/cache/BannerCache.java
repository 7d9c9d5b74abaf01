/*
 * Decides whether a banner should be held back, using integer timestamps from
 * DateUtil.getTimeForInt(): one global last-click time and one last-close time per bannerRadio
 * value. The setters record the current clock value, and getBannerState compares each stored value
 * against a window of 3600 units.
 */
package com.syvivel.xyad.base.cache;

import android.content.Context;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.SystemUtils;

/**
 * @Description: 横幅广告缓存信息
 */
public class BannerCache extends BaseSharedPreferences {

    private static final String AD_CACHE_BANNER_CLICK_TIME = "AD_CACHE_BANNER_CLICK_TIME";

    private static final String AD_CACHE_BANNER_CLOSE_TIME = "AD_CACHE_BANNER_CLOSE_TIME";

    private static final int DEFAULT_TIME_OUTPUT = 3600;

    /**
     * 获取广告状态
     * @param context
     * @return true-不展示
     */
    public static boolean getBannerState(Context context, int bannerRadio){
        // 横幅广告点击间隔，1小时之内
        int clickTime = getInt(context, AD_CACHE_BANNER_CLICK_TIME, 0);
        // The click check runs first and covers every bannerRadio. An unset time defaults to 0, so
        // the difference is large and the check passes.
        if(DateUtil.getTimeForInt() - clickTime < DEFAULT_TIME_OUTPUT){
            ALog.e("1小时内点过横幅广告");
            return true;
        }
        // 横幅广告关闭间隔，1小时之内
        int closeTime = getInt(context, AD_CACHE_BANNER_CLOSE_TIME + "_" + bannerRadio, 0);
        if(DateUtil.getTimeForInt() - closeTime < DEFAULT_TIME_OUTPUT){
            ALog.e("1小时内点关闭过横幅广告");
            return true;
        }
        return false;
    }

    /**
     * 设置横幅广告点击时间
     */
    public static void setBannerClickTime(){
        setInt(SystemUtils.context, AD_CACHE_BANNER_CLICK_TIME, DateUtil.getTimeForInt());
    }

    /**
     * 设置横幅广告关闭时间
     * @param bannerRadio 广告平台
     */
    public static void setBannerCloseTime(int bannerRadio){
        setInt(SystemUtils.context, AD_CACHE_BANNER_CLOSE_TIME + "_" + bannerRadio, DateUtil.getTimeForInt());
    }

}
