/*
 * Reads this app's own package data from PackageManager: the version name and the UMENG_CHANNEL
 * meta-data entry, returning an empty string instead of null.
 */
package com.syvivel.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PackageUtils {

    /**
     * 版本名，读不到时返回空串
     */
    public static String getPackageVersion(Context context) {
        try {
            // versionName is null when the manifest sets none.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 清单 meta-data UMENG_CHANNEL 的值，没有时返回空串
     */
    public static String getUMengChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Numeric meta-data arrive as numbers rather than strings, so toString covers
                // both; a value of 100 returns "100".
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
