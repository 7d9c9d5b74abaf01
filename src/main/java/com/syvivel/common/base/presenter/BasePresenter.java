/*
 * Keeps one process-wide list of presenters, each bound to an Activity, and fans lifecycle events
 * out to them. The constructor adds each presenter to the list. An activity calls the static do
 * methods from its own lifecycle callbacks, and each one forwards the event to every presenter
 * bound to that same instance. doDestroy also removes those presenters, and that is the only way
 * one leaves the list.
 */
package com.syvivel.common.base.presenter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter {
    /**
     * Static, so entries outlive a single activity and stay held until doDestroy runs for the
     * activity they are bound to.
     */
    private static List<BasePresenter> presenterList = new ArrayList<>();

    private Activity mActivity;

    public BasePresenter(Activity mActivity) {
        this.mActivity = mActivity;
        // Registration happens during construction, so a presenter only receives the events
        // dispatched after it exists.
        presenterList.add(this);
    }

    public static void doCreate(Activity mActivity) {
        if (presenterList == null) {
            return;
        }
        // Matching uses reference equality, so only presenters bound to this exact instance are
        // called; size is reread on each pass, so a presenter created for this activity inside an
        // onCreate here is visited too.
        for (int i = 0; i < presenterList.size(); i++) {
            if (presenterList.get(i).getActivity() == mActivity) {
                presenterList.get(i).onCreate();
            }
        }
    }

    public static void doDestroy(Activity mActivity) {
        if (presenterList == null) {
            return;
        }
        // Walks backward because matches are removed inside the loop; walking forward, removing
        // index i would shift the next entry into i and skip it.
        for (int i = presenterList.size() - 1; i >= 0; i--) {
            if (presenterList.get(i).getActivity() == mActivity) {
                presenterList.get(i).onDestroy();
                presenterList.remove(i);
            }
        }
    }

    public static void doPause(Activity mActivity) {
        if (presenterList == null) {
            return;
        }
        for (int i = 0; i < presenterList.size(); i++) {
            if (presenterList.get(i).getActivity() == mActivity) {
                presenterList.get(i).onPause();
            }
        }
    }

    public static void doResume(Activity mActivity) {
        if (presenterList == null) {
            return;
        }
        for (int i = 0; i < presenterList.size(); i++) {
            if (presenterList.get(i).getActivity() == mActivity) {
                presenterList.get(i).onResume();
            }
        }
    }

    public static void doStart(Activity mActivity) {
        if (presenterList == null) {
            return;
        }
        for (int i = 0; i < presenterList.size(); i++) {
            if (presenterList.get(i).getActivity() == mActivity) {
                presenterList.get(i).onStart();
            }
        }
    }

    public static void doStop(Activity mActivity) {
        if (presenterList == null) {
            return;
        }
        for (int i = 0; i < presenterList.size(); i++) {
            if (presenterList.get(i).getActivity() == mActivity) {
                presenterList.get(i).onStop();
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

    /**
     * Rebinding changes which activity's events this presenter receives from the shared list.
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Resolves through the bound activity, so one must be set.
     */
    public String getString(int resId) {
        return getActivity().getString(resId);
    }
}
