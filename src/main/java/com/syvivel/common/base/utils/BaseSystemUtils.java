/*
 * Reads the display size in pixels from the activity's default display and returns it as a
 * SizeEntity.
 */
package com.syvivel.common.base.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.syvivel.common.utils.entity.SizeEntity;

/**
 * 系统信息
 */
public class BaseSystemUtils {

    /**
     * 屏幕宽高（像素）
     */
    public static SizeEntity getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place, and its values follow the current orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SizeEntity sizeEntity = new SizeEntity();
        sizeEntity.setWidth(dm.widthPixels);
        sizeEntity.setHeight(dm.heightPixels);
        return sizeEntity;
    }
}
