package com.syvivel.common.utils;

public class DensityUtils {
    //屏幕大小 和密度
    public static int dip2px(float dpValue) {
        final float scale = SystemUtils.context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds non-negative results to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5, which becomes 28. SystemUtils.context must be set first.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        final float scale = SystemUtils.context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
