/*
 * Abstract holder for an Activity, supplied through the constructor or setActivity, whose
 * subclasses implement cheek, init and run; the no-argument constructor leaves the activity null
 * until it is set.
 */
package com.syvivel.common.base.backstage;

import android.app.Activity;

/**
 * 后台运行基础类
 *
 */
public abstract class BaseBackstage {

    private Activity activity;

    public BaseBackstage() {
    }

    public BaseBackstage(Activity activity) {
        this.activity = activity;
    }

    public abstract boolean cheek();

    public Activity getActivity() {
        return activity;
    }

    public abstract void init();

    public abstract void run();

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
