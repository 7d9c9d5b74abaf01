package com.syvivel.common.base.presenter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter {
    /**
     * Every constructed presenter stays here, holding its Activity, until doDestroy runs for that
     * activity.
     */
    private static List<BasePresenter> baseViewList = new ArrayList<>();

    private Activity mActivity;

    public BasePresenter(Activity mActivity) {
        this.mActivity = mActivity;
        // Registration happens in the constructor, so a presenter built after doCreate ran for its
        // activity gets no onCreate.
        baseViewList.add(this);
    }

    public static void doCreate(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        for (int i = 0; i < baseViewList.size(); i++) {
            // Matched by identity. A presenter created inside onCreate for this activity is
            // appended and also reached by this loop, since size() is re-read each pass.
            if (baseViewList.get(i).getActivity() == mActivity) {
                baseViewList.get(i).onCreate();
            }
        }
    }

    public static void doDestroy(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        // Walks backwards so remove(i) does not shift an unvisited entry into slot i.
        for (int i = baseViewList.size() - 1; i >= 0; i--) {
            if (baseViewList.get(i).getActivity() == mActivity) {
                baseViewList.get(i).onDestroy();
                baseViewList.remove(i);
            }
        }
    }

    public static void doPause(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        for (int i = 0; i < baseViewList.size(); i++) {
            if (baseViewList.get(i).getActivity() == mActivity) {
                baseViewList.get(i).onPause();
            }
        }
    }

    public static void doResume(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        for (int i = 0; i < baseViewList.size(); i++) {
            if (baseViewList.get(i).getActivity() == mActivity) {
                baseViewList.get(i).onResume();
            }
        }
    }

    public static void doStart(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        for (int i = 0; i < baseViewList.size(); i++) {
            if (baseViewList.get(i).getActivity() == mActivity) {
                baseViewList.get(i).onStart();
            }
        }
    }

    public static void doStop(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        for (int i = 0; i < baseViewList.size(); i++) {
            if (baseViewList.get(i).getActivity() == mActivity) {
                baseViewList.get(i).onStop();
            }
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public abstract void onCreate();

    /**
     * 注销时的操作
     */
    public void onDestroy() {

    }

    /**
     * 当Activity暂停时调用
     */
    public void onPause() {

    }

    /**
     * 当Activity恢复时调用
     */
    public void onResume() {

    }

    /**
     * 当Activity开始时调用
     */
    public void onStart() {

    }

    /**
     * 当Activity停止时调用
     */
    public void onStop() {

    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public String getString(int resId) {
        return getActivity().getString(resId);
    }
}
