/*
 * Reads the app's own version name and version code from the PackageManager, and the device SDK
 * level from Build. The version methods return an empty string on failure.
 */
package com.syvivel.common.utils;

import android.content.Context;
import android.os.Build;

public class AppMessageUtils {

    /**
     * 获取版本名
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (null == versionName || versionName.length() <= 0) {
                // A missing or empty version name is reported as "".
                return "";
            }
        } catch (Exception e) {
            // On any failure, the initial empty string is returned.
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = "";
        try {
            // The int version code is turned into its decimal text, so 12 becomes "12".
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            if (null == versionCode || versionCode.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取系统版本
     *
     * @return
     */
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
}
