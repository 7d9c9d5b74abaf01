/*
 * Shows a short toast for a literal string or a string resource, and does nothing when the text is
 * null or empty; the two Activity overloads also do nothing once the activity is finishing.
 */
package com.syvivel.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 吐丝类
 */

public class ToastUtils {
    public static void showToast(Activity activity, int strResId) {
        // Checked before the resource lookup, so a finishing activity neither resolves the string
        // nor shows a toast.
        if (activity.isFinishing())
            return;
        String text = activity.getString(strResId);
        if (!TextUtils.isEmpty(text))
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Activity activity, String text) {
        if (activity.isFinishing())
            return;
        if (!TextUtils.isEmpty(text))
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int strResId) {
        String text = context.getString(strResId);
        if (!TextUtils.isEmpty(text))
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        if (!TextUtils.isEmpty(text))
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
