/*
 * Base for helpers that need their page: the Activity is fixed at construction and can only be
 * read afterwards.
 */
package com.syvivel.common.base.helper;

import android.app.Activity;

/**
 * 帮助类基类，持有所在页面
 */
public class BaseHelper {

    private Activity activity;

    public BaseHelper(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
