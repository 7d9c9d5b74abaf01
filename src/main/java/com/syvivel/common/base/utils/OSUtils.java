/*
 * Detects vendor systems: MIUI by a non-empty system property read through reflection, and Flyme
 * by the build display string.
 */
package com.syvivel.common.base.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断手机厂商系统
 */
public class OSUtils {

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * 读取系统属性，读不到时返回空串
     */
    private static String getProp(String key) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; any
            // lookup or call failure falls through to the empty string, which isMiui reads as not
            // MIUI.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(c, key);
        } catch (Exception e) {
            return "";
        }
    }
}
