/*
 * Base PopupWindow that builds its content from a subclass layout, can dim the host Activity
 * window, and offers fade animations. The constructor calls init, which inflates getLayoutId and
 * sizes the window from isWrapContent, then initView, where subclasses find their controls. Both
 * run inside the super constructor, before subclass field initializers. The show variants differ
 * in whether they dim the Activity, and dismiss restores full opacity. isFading is shared by
 * showForAlpha and dismissForAlpha, so neither starts while a fade is running.
 */
package com.syvivel.common.base.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.common.utils.SystemUtils;

/**
 * PopupWindow 基础类
 *
 */
public abstract class BasePopup extends PopupWindow implements View.OnClickListener {

    /**
     * 当前窗口的布局视图
     */
    private View view;

    /**
     * 当前处于消失或展示过程中,暂缓操作
     */
    private boolean isFading = false;

    /**
     * 是否要添加背后的阴影
     */
    private boolean isBack;
    private Activity activity;

    public BasePopup(Activity activity) {
        this.activity = activity;
        isBack = true;
        init();
        initView();
    }

    /**
     * 窗口显示时背后阴影效果
     */
    private void backAlpha(float alpha) {
        // With dimming off, every request becomes 1, so the dim flag is cleared.
        if (!isBack) {
            alpha = 1f;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
        // Example: 0.5 sets the Activity window alpha to 0.5 and adds FLAG_DIM_BEHIND; 1 clears
        // the flag again.
        if (alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * 获取虚拟按键的高度
     */
    private int getBarHeight(Resources resources, int defaultHeight) {
        int barHeight = defaultHeight;
        // If config_showNavigationBar is not found, defaultHeight is returned unchanged.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            barHeight = resources.getBoolean(id) ? resources.getDimensionPixelSize(resourceId) : defaultHeight;
            try {
                @SuppressLint("PrivateApi")
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                // The qemu.hw.mainkeys system property, read by reflection, overrides the
                // resource: "0" forces the navigation_bar_height dimension and "1" forces 0. Any
                // other value, or a failure that is only logged, keeps the value computed above.
                String sNavBarOverride = (String) systemPropertiesClass
                        .getMethod("get", String.class).invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("0".equals(sNavBarOverride)) {
                    barHeight = resources.getDimensionPixelSize(resourceId);
                } else if ("1".equals(sNavBarOverride)) {
                    barHeight = 0;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return barHeight;
    }

    @Override
    public void dismiss() {
        // Opacity is restored before the window closes, so the Activity does not stay dimmed.
        backAlpha(1f);
        super.dismiss();
    }

    /**
     * 隐藏窗口
     */
    public void dismissForAlpha() {
        if (isFading) {
            return;
        }
        isFading = true;
        // Fades the view from 1 to 0, then closes through PopupWindow's own dismiss, skipping any
        // subclass override of dismiss. Calls made before the callback return early.
        new AnimatorUtils().startFadeInFadeOut(getView(), 1, 0, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                backAlpha(1f);
                BasePopup.super.dismiss();
                isFading = false;
            }
        });
    }

    /**
     * 查找布局中的控件
     *
     * @param id
     * @param <E>
     * @return
     */
    public final <E extends View> E findView(int id) {
        try {
            // The cast is unchecked: a type mismatch surfaces as ClassCastException where the
            // caller assigns the result.
            return (E) view.findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    /**
     * 查找布局中的控件，并设置监听
     *
     * @param id
     * @param clickListener 点击监听
     * @param <E>
     * @return
     */
    public final <E extends View> E findView(int id, View.OnClickListener clickListener) {
        E view = this.findView(id);
        // The id must exist in the layout, since the result is used without a null check.
        view.setOnClickListener(clickListener);
        return view;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 获取当前弹窗自身的布局文件
     *
     * @return
     */
    protected abstract int getLayoutId();

    public View getView() {
        return view;
    }

    /**
     * 初始化弹窗
     */
    public void init() {
        //获取当前布局文件对象
        view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        // isWrapContent is called from the constructor, so an override must not read subclass
        // fields.
        if (isWrapContent()) {
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // 设置PopupWindow的背景
        setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow是否能响应外部点击事件
        setFocusable(true);
        // 设置PopupWindow的内容视图
        setContentView(view);
    }

    /**
     * 初始化自身布局中的控件
     */
    protected abstract void initView();

    /**
     * 是否自适应高宽
     */
    public boolean isWrapContent() {
        return false;
    }

    /**
     * 设置当前的窗口显示时背后是否要添加阴影
     */
    public void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }

    public void show() {
        showAtLocation(view, Gravity.START | Gravity.FILL, 0, 0);
    }

    public void show(int gravity, int x, int y) {
        backAlpha(0.5f);
        showAtLocation(view, gravity, x, y);
    }

    public void show(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * 在底部显示窗口
     */
    public void showBottom() {
        backAlpha(0.5f);
        int heightInt = getBarHeight(activity.getResources(), 0);
        // Lifts the popup above the navigation bar: if the bar height resolves to 48 px, the popup
        // sits 48 px up from the bottom.
        showAtLocation(view, Gravity.BOTTOM, 0, heightInt + 0);
    }


    /**
     * 居中显示窗口
     */
    public void showCentre() {
        showAtLocation(getView(), Gravity.CENTER, 0, 0);
        backAlpha(0.5f);
    }

    /**
     * 窗口下拉显示
     *
     * @param title
     */
    public void showDown(View title) {
        // Below API 24 this uses FILL gravity with y at the status bar height plus 50 dp. From API
        // 24 it uses NO_GRAVITY, with the title's own height in place of the 50 dp. Neither branch
        // dims the Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            showAtLocation(title, Gravity.FILL, 0, SystemUtils.getStatusBarHeight() + DensityUtils.dip2px(50));
        } else {
            showAtLocation(title, Gravity.NO_GRAVITY, 0, SystemUtils.getStatusBarHeight() + title.getHeight());
        }
    }

    /**
     * 显示下拉窗口 ,无坐标校正
     */
    public void showDownAtView(View parent) {
        backAlpha(0.5f);
        int[] xy = new int[2];
        // The popup's top-left goes to the parent's bottom-left on screen: a parent at (10, 200)
        // with height 100 gives (10, 300).
        parent.getLocationOnScreen(xy);
        showAtLocation(parent, Gravity.NO_GRAVITY, xy[0], xy[1] + parent.getHeight());
    }

    /**
     * 显示窗口
     * 若处于消失状态,则无法显示
     */
    public void showForAlpha() {
        if (isFading) {
            return;
        }
        // show() dispatches to a subclass override, so any animation that override starts runs
        // alongside this fade.
        show();
        isFading = true;
        new AnimatorUtils().startFadeInFadeOut(getView(), 0, 1, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                isFading = false;
            }
        });
    }


}
