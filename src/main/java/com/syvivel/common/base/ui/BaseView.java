/*
 * Base class for screen parts that wrap one view and are tied to an Activity. A constructor
 * inflates the layout or takes a given view, runs initView at once, posts onCreateView to the
 * view's queue and registers the instance in a static list. The static doStart, doStop, doResume,
 * doPause and doDestroy methods take an activity and pass the matching lifecycle call to each
 * registered instance built with that same activity object. Start and resume are posted to the
 * view, while stop and pause are called directly. doDestroy also unregisters the instances, so
 * they get no later dispatches.
 */
package com.syvivel.common.base.ui;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvivel.common.utils.ViewUtil;
import com.syvivel.common.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is abstract and does not implement onClick itself, so each concrete subclass must
 * supply it.
 */
public abstract class BaseView implements View.OnClickListener {
    /**
     * Every constructed instance is added here and is removed when doDestroy is called for its
     * activity.
     */
    private static List<BaseView> baseViewList = new ArrayList<>();
    //持有Activity的实例
    private Activity mActivity;
    private View mView;
    private RelativeLayout titleRly;
    //标题栏
    public TitleView titleView;

    public final static int ON_SUCCESS = 0x0100;
    public final static int ON_ERROR = 0x0200;

    public BaseView(Activity activity) {
        super();
        //获得activity的实例
        mActivity = activity;
        //创建view
        mView = ViewUtil.getView(mActivity, getLayoutId());

        //初始化view
        initView();

        // onCreateView is queued rather than called here, so it runs after initView and after the
        // constructor call has returned, on the view's thread.
        mView.post(new Runnable() {
            @Override
            public void run() {
                onCreateView();
            }
        });
        // The static list keeps a strong reference to this instance and its activity until
        // doDestroy is called for that activity.
        baseViewList.add(this);
    }

    /**
     * This constructor uses the given view and never calls getLayoutId.
     */
    public BaseView(Activity activity, View mView) {
        super();
        //获得activity的实例
        mActivity = activity;
        //使用传入的view
        this.mView = mView;

        //初始化view
        initView();

        mView.post(new Runnable() {
            @Override
            public void run() {
                onCreateView();
            }
        });
        baseViewList.add(this);
    }

    /**
     * 生命周期
     */
    public static void doStart(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        for (int i = 0; i < baseViewList.size(); i++) {
            // Matching is by reference, so only instances built with this exact Activity object
            // are affected.
            if (baseViewList.get(i).getActivity() == mActivity) {
                // The instance is copied into a final local so the runnable can use it later, when
                // the index may point elsewhere.
                final BaseView baseView = baseViewList.get(i);
                baseViewList.get(i).getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (baseView != null) {
                            baseView.onStart();
                        }
                    }
                });
            }
        }
    }

    public static void doStop(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        for (int i = 0; i < baseViewList.size(); i++) {
            if (baseViewList.get(i).getActivity() == mActivity) {
                // Unlike doStart and doResume, onStop and onPause run immediately on the calling
                // thread.
                BaseView baseView = baseViewList.get(i);
                if (baseView != null) {
                    baseView.onStop();
                }
            }
        }
    }

    public static void doResume(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        for (int i = 0; i < baseViewList.size(); i++) {
            if (baseViewList.get(i).getActivity() == mActivity) {
                final BaseView baseView = baseViewList.get(i);
                baseViewList.get(i).getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (baseView != null) {
                            baseView.onResume();
                        }
                    }
                });
            }
        }
    }

    public static void doPause(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        for (int i = 0; i < baseViewList.size(); i++) {
            if (baseViewList.get(i).getActivity() == mActivity) {
                BaseView baseView = baseViewList.get(i);
                if (baseView != null) {
                    baseView.onPause();
                }
            }
        }
    }

    /**
     * onDestroy is delivered and the instance is removed from baseViewList.
     */
    public static void doDestroy(Activity mActivity) {
        if (baseViewList == null) {
            return;
        }
        for (int i = 0; i < baseViewList.size(); i++) {
            if (baseViewList.get(i).getActivity() == mActivity) {
                // remove shifts later entries left, so i is stepped back to recheck the same
                // index. For a list of A, A and B with activity A, removing index 0 sets i to -1,
                // then the loop moves it to 0, which now holds the second A.
                BaseView baseView = baseViewList.remove(i);
                i--;
                if (baseView != null) {
                    baseView.onDestroy();
                }
            }
        }
    }

    //创建布局
    protected abstract int getLayoutId();

    //初始化view
    protected abstract void initView();

    //创建view
    protected abstract void onCreateView();

    /**
     * 生命周期
     */
    public void onStart() {

    }

    public void onStop() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * 隐藏view
     */
    public void dismiss() {
        mView.setVisibility(View.GONE);
    }

    /**
     * 显示view
     */
    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * @return 返回activity的实例
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * @return 返回view
     */
    public View getView() {
        return mView;
    }

    /**
     * @return 返回当前view的显示状态
     */
    public boolean isShow() {
        return mView.getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E findView(int id) {
        try {
            // Because of erasure, the cast to E is not checked here, so a wrong E fails with
            // ClassCastException where the caller assigns the result.
            return (E) mView.findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public final <E extends View> E findView(int id, View.OnClickListener listener) {
        View view = findView(id);
        // The id must exist in this view, since the listener is set on the result with no null
        // check.
        view.setOnClickListener(listener);
        return (E) view;
    }

    public String getString(int stringResId) {
        return getActivity().getString(stringResId);
    }
}
