/*
 * Resolves a color resource id to an ARGB int through the shared SystemUtils context.
 */
package com.syvivel.common.utils;

import androidx.core.content.ContextCompat;

/**
 * 颜色资源
 */
public class ColorUtils {

    /**
     * 按资源 id 取颜色值，需先设置 SystemUtils.context
     */
    public static int getColor(int colorId) {
        return ContextCompat.getColor(SystemUtils.context, colorId);
    }
}
