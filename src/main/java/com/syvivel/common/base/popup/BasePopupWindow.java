/*
 * Provides a base popup that inflates a subclass layout, sizes itself, and dims the host
 * activity's window while it is shown. The constructor calls init() and then initView(), so a
 * subclass's getLayoutId() and initView() run before that subclass's own constructor body and
 * field initializers. initView() can rely on the inflated `view` through findView. The show
 * variants differ in anchor, gravity and whether they call backAlpha. dismiss() and
 * dismissForAlpha() both reset the alpha to 1. The isFading flag makes a fade call that arrives
 * during a running fade return early.
 */
package com.syvivel.common.base.popup;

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

import java.lang.reflect.Method;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * When false, backAlpha forces alpha to 1, so no show method dims the activity. It starts true
     * in the constructor and is changed through setIsBack.
     */
    private boolean isBack;
    private Activity activity;
    private View view;
    /**
     * Set while a showForAlpha or dismissForAlpha fade runs, so overlapping fades on the same view
     * are never started.
     */
    private boolean isFading = false;

    public BasePopupWindow(Activity activity) {
        this.activity = activity;
        isBack = true;
        // Must follow init(), because subclasses look up their child views in the view that init()
        // inflates.
        init();
        initView();
    }

    // 背景透明度
    private void backAlpha(float alpha) {

        // Checked before writing the attributes, so a dim request with isBack false still resets
        // the window to fully opaque.
        if (!isBack) {
            alpha = 1f;
        }

        // Changes the whole activity window, not the popup; 0.5 makes everything behind the popup
        // half transparent.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);

        // An alpha of exactly 1 also clears FLAG_DIM_BEHIND, so no dim flag stays on after the
        // popup closes.
        if (alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Returns the navigation bar height in pixels, or the passed-in value when the system has no
     * config_showNavigationBar resource. The system bool decides first. Then the qemu.hw.mainkeys
     * property, read by reflection, overrides it: "0" uses the bar height and "1" gives 0. Any
     * other value, or a reflection failure, keeps the earlier result.
     */
    private int getBarHeight(Resources resources, int barHeight) {

        // getIdentifier returns 0 when the resource does not exist, so the id > 0 test skips every
        // lookup.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");

            if (resources.getBoolean(id)) {
                //存在虚拟按键,获取虚拟按键高度
                barHeight = resources.getDimensionPixelSize(resourceId);
            }
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(c, "qemu.hw.mainkeys");
                if ("0".equals(navBarOverride)) {
                    //存在虚拟按键,获取虚拟按键高度
                    barHeight = resources.getDimensionPixelSize(resourceId);
                } else if ("1".equals(navBarOverride)) {
                    //不存在虚拟按键,设置为0
                    barHeight = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return barHeight;
    }


    // 消失渐变
    public void dismissForAlpha() {

        // A second call during the fade returns here, so super.dismiss() runs only once per fade.
        if (isFading) { return; }
        isFading = true;
        new AnimatorUtils().startFadeInFadeOut(getView(), 1f, 0f, new OnBooleanListener() {
            @Override
            public void callback(boolean isSuccess) {
                backAlpha(1f);
                // Qualified super calls PopupWindow's dismiss directly and skips every dismiss()
                // override, including subclass animations. This is why backAlpha is called just
                // before it.
                BasePopupWindow.super.dismiss();
                isFading = false;
            }
        });
    }


    @Override
    public void dismiss() {
        // Restores the activity's alpha and dim flag before closing, so a dimmed screen is not
        // left behind.
        backAlpha(1f);
        super.dismiss();
    }


    /**
     * 【快捷方法】findViewById
     *
     * @param id       需要获取的控件id
     *
     * @param <E>      强行转换
     *
     * @return         获取到的控件
     */
    @SuppressWarnings("all")
    public final <E extends View> E findView(int id) {
        try {
            // The generic return lets callers assign to any View subtype without a cast; a wrong
            // type shows up as a ClassCastException at the caller's assignment.
            return (E) view.findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }


    /**
     * 【快捷方法】findView<br><br>
     *
     * 获取控件并绑定监听器
     *
     * @param id                    【参数】id
     *
     * @param listener              【参数】监听器
     *
     * @return                      【返回】获得的控件对象
     */
    public final <E extends View> E findView(int id, View.OnClickListener listener) {

        E v = this.findView(id);
        // The id must exist in the layout, because findViewById returns null otherwise.
        v.setOnClickListener(listener);
        return v;
    }


    /**
     * 获取Activity对象<br><br>
     *
     * @return                      Activity对象
     */
    public Activity getActivity() {
        return activity;
    }


    /**
     * 获取可显示布局
     *
     * @return                      布局Id
     */
    protected abstract int getLayoutId();


    public View getView() {
        return view;
    }


    // 初始化
    public void init() {

        // 加载 view
        view = LayoutInflater.from(activity).inflate(this.getLayoutId(), null);

        // 设置界面大小
        if (isWrapContent()) {
            // Used only when a subclass overrides isWrapContent to return true. The default
            // MATCH_PARENT makes the popup cover the whole screen.
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        this.setBackgroundDrawable(new BitmapDrawable());
        // Focus lets the popup, rather than the activity, receive key events such as back presses
        // while it is shown.
        this.setFocusable(true);

        // 设置内容视图
        this.setContentView(this.view);
    }


    /**
     * 控件布局完成<br><br>
     *
     * 控件已全部显示出来<br>
     * 初始化一下内容
     */
    protected abstract void initView();



    /**
     * 是否为 Wrap_Content
     *
     * @return                      true：Wrap_Content
     */
    @SuppressWarnings("all")
    public boolean isWrapContent() {
        // Subclasses override this to return true for a popup sized to its content.
        return false;
    }


    /**
     * 是否需要背景变暗
     *
     * @param isBack
     */
    public void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }


    /**
     * 显示布局<br>
     * 显示到指定位置
     *
     * @param gravity               显示位置<br>
     *                                  参数在 Gravity.XX
     *
     * @param x                     x坐标
     *
     * @param y                     y坐标
     */
    public void show(int gravity, int x, int y) {
        // Dims first, so the activity is already half transparent when the popup appears.
        this.backAlpha(0.5f);
        this.showAtLocation(view, gravity, x, y);
    }


    public void show() {
        // Fills the screen at 0,0 without calling backAlpha. Subclass show() overrides build on
        // this and add their own animations.
        showAtLocation(view, Gravity.RELATIVE_LAYOUT_DIRECTION | Gravity.FILL, 0, 0);
    }


    public void show(View parent, int gravity, int x, int y) {

        this.showAtLocation(parent, gravity, x, y);
    }


    /**
     * 显示在 底部
     */
    public void showBottom() {
        backAlpha(0.5f);
        int barHeight = 0;
        // For example, a 126 px navigation bar gives a y offset of 126, so the bottom-gravity
        // popup sits above the bar instead of under it.
        barHeight = getBarHeight(activity.getResources(), barHeight);
        showAtLocation(view, Gravity.BOTTOM, 0 ,0 + barHeight);
    }


    public void showCentre() {

        showAtLocation(getView(), Gravity.CENTER, 0, 0);
        // Dims only after the popup is shown, the reverse of show(gravity, x, y).
        backAlpha(0.5f);
    }


    public void showDown(View anchor) {

        // Below API 24 the popup is placed with FILL gravity and offset by the status bar plus 50
        // dp. From API 24 on, it uses NO_GRAVITY and the anchor's height instead. Neither branch
        // dims the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            showAtLocation(anchor, Gravity.FILL, 0, SystemUtils.getStatusBarHeight() + DensityUtils.dip2px(50));
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0,  SystemUtils.getStatusBarHeight() + anchor.getHeight());
        }
    }


    /**
     * 显示为下拉框<br><br>
     *
     * 显示为下拉框，会跟随In这种顶部
     *
     * @param view
     */
    public void showDownAtView(View view) {
        backAlpha(0.5f);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Screen coordinates with NO_GRAVITY put the popup's top-left at the anchor's bottom-left.
        // For example, an anchor at (0, 200) that is 48 px tall gives y = 248.
        showAtLocation(view,
                Gravity.NO_GRAVITY,
                location[0],
                location[1] + view.getHeight());
    }


    public void showForAlpha() {

        if (isFading) { return; }
        // show() runs before the flag is set, so the fade starts from a content view that is
        // already attached. The flag is cleared only in the animation callback.
        this.show();
        isFading = true;
        new AnimatorUtils().startFadeInFadeOut(getView(), 0f, 1f, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                isFading = false;
            }
        });
    }

}
