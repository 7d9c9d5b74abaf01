/*
 * Holds a process-wide Context that must be assigned before getStatusBarHeight or
 * ColorUtils.getColor runs, or they throw NullPointerException.
 */
package com.syvivel.common.utils;

import android.content.Context;

/**
 * 全局 Context，应用启动时设置
 */
public class SystemUtils {

    public static Context context;

    /**
     * 状态栏高度（像素），取不到时为 0
     */
    public static int getStatusBarHeight() {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, which maps to a height of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
