/*
 * Forwards the write-storage check to the activity's permissionCheck, which reports the result to
 * the listener.
 */
package com.syvivel.common.utils;

import android.Manifest;

import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.impl.OnBooleanListener;

/**
 * 存储权限检查
 */
public class StoragePermissionUtils {

    /**
     * 回调是否有存储权限；Android 11 起看“所有文件访问”，见 BaseActivity.permissionCheck
     */
    public static void checkStoragePermission(BaseActivity activity, OnBooleanListener listener) {
        activity.permissionCheck(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, listener);
    }
}
