/*
 * Full-screen PopupWindow base that inflates a subclass layout, offers several show variants and
 * dims the host activity's window. The constructor runs init() and then initView(), so a
 * subclass's getLayoutId() and initView() execute before its own field initializers and
 * constructor body. findView() already works there because the content view exists. Most show
 * variants return early if the activity is finishing. All except show() and show(View, int, int,
 * int) lower window alpha to 0.5 through backAlpha(). showForAlpha() and dismissForAlpha() add
 * fade animations.
 */
package com.syvivel.xyad.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.syvivel.xyad.impl.OnBooleanListener;
import com.syvivel.xyad.utils.AnimatorUtils;

import java.lang.reflect.Method;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	private View view;
	/**
	 * When false, backAlpha() forces alpha 1 and clears the dim flag, so nothing darkens the
	 * activity.
	 */
	private boolean isBack;

	public BasePopupWindow(Activity activity) {
		this.activity = activity;
		this.isBack = true;
		init();
		initView();
	}

	public void init() {
		view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setContentView(view);
	}

	protected abstract void initView();

	protected abstract int getLayoutId();

	@Override
	public void dismiss() {
        // Only closes once the activity is finishing; otherwise restores full window alpha before
        // closing.
        if(getActivity().isFinishing()){
            super.dismiss();
            return;
        }
		backAlpha(1f);
		super.dismiss();
	}
	
	public void setIsBack(boolean isBack) {
		this.isBack = isBack;
	}
	
	public Activity getActivity() {
		return activity;
	}

	public View getView() {
		return view;
	}

	@SuppressWarnings("unchecked")
    public final <E extends View> E findView(int id) {
		try {
			// E is erased, so a mismatched target type throws ClassCastException at the caller's
			// assignment, not inside this try.
			return (E) view.findViewById(id);
		} catch (ClassCastException ex) {
			throw ex;
		}
	}

	@SuppressWarnings("unchecked")
    public final <E extends View> E findView(int id, View.OnClickListener onClickListener) {
		// An id missing from the layout yields null, and setOnClickListener then throws
		// NullPointerException.
		E v = findView(id);
		v.setOnClickListener(onClickListener);
		return v;
	}

	/**
	 * 显示一个视图 当前模块的view
	 */
	public void show() {
        if(getActivity().isFinishing()){
            return;
        }
        // Combining all four edges with the MATCH_PARENT size covers the screen from offset 0,0.
        // This variant leaves window alpha unchanged.
        showAtLocation(view, Gravity.TOP|Gravity.START|Gravity.END|Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 展示一个菜单 View
	 * 
	 * @param parent
	 * @param mode
	 *            Gravity定位
	 * @param x
	 *            距离 X 轴的像素
	 * @param y
	 *            距离 Y 轴的像素
	 */

	public void show(View parent, int mode, int x, int y) {
		showAtLocation(parent, mode, x, y);
	}

	/**
	 * 展示一个菜单 View modo : Gravity 重心
	 */
	public void show(int modo, int x, int y) {
        if(getActivity().isFinishing()){
            return;
        }
		backAlpha(0.5f);
		showAtLocation(view, modo, x, y);
	}

	/**
	 * 在屏幕中央展示
	 */
	public void showCentre() {
        if(getActivity().isFinishing()){
            return;
        }
		showAtLocation(getView(), Gravity.CENTER, 0, 0);
		backAlpha(0.5f);

	}

	public void showBottom() {
        if(getActivity().isFinishing()){
            return;
        }
		backAlpha(0.5f);
		// The default of 0 keeps the popup flush with the bottom unless a navigation bar height is
		// found.
		int bottomHeight = getBarHeight(activity.getResources(),0);
		//bottomBar的高度，注意Gravity会偏移导致相对位置为bottomHeight
		showAtLocation(view, Gravity.BOTTOM, 0, 0+bottomHeight);
	}

	/**
	 * 展示一个下面的菜单
	 * 
	 * @param parent
	 */
	public void showDownAtView(View parent) {
		backAlpha(0.5f);
		int[] location = new int[2];
		parent.getLocationOnScreen(location); // 获取view的位置
		// The top-left corner goes just below the parent, e.g. a parent at screen (40, 300) with
		// height 100 gives (40, 400). There is no finishing check here.
		showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] + parent.getHeight());
	}

	/**
	 * Returns the navigation bar height in pixels when config_showNavigationBar exists and is
	 * true, else the default. The qemu.hw.mainkeys system property, read by reflection, then
	 * forces 0 for "1" or the bar height for "0". Any reflection failure keeps the earlier value.
	 */
	private int getBarHeight(Resources resources, int default_height) {
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			int navigationBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			boolean isMenuShow = resources.getBoolean(id);
			if (isMenuShow) {
				default_height = resources.getDimensionPixelSize(navigationBarId);
			}
			try {
				Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
				Method m = systemPropertiesClass.getMethod("get", String.class);
				String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

				if ("1".equals(navBarOverride)) {
					default_height = 0;
				} else if ("0".equals(navBarOverride)) {
					default_height = resources.getDimensionPixelSize(navigationBarId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return default_height;
	}

	private void backAlpha(float bgAlpha) {
		if (!isBack) {
			bgAlpha = 1f;
		}
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		activity.getWindow().setAttributes(lp);
		if (1f == bgAlpha) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}



	/**
	 * isAloha blocks overlapping fades. The close runs in the animation callback, which restores
	 * full window alpha and then calls super.dismiss().
	 */
	public void dismissForAlpha() {
        if(getActivity().isFinishing()){
            // A finishing activity is closed at once, with no fade and no alpha restore.
            super.dismiss();
            return;
        }
		if(isAloha){
			return;
		}
		
		isAloha = true;
		AnimatorUtils anim=new AnimatorUtils();
		anim.startFadeInFadeOut(getView(), 1.0f, 0.0f,  new OnBooleanListener() {
			@Override
			public void onCallback(boolean b) {
				backAlpha(1f);
				// Calls PopupWindow's dismiss() directly, skipping the override above because
				// alpha was just restored.
				BasePopupWindow.super.dismiss();
				isAloha = false;
			}
		});
	}
	
	/**
	 * True while a fade in either direction runs. Both fade methods return early meanwhile, so a
	 * dismissForAlpha() during a fade-in is ignored.
	 */
	private boolean isAloha=false;
	public void showForAlpha() {
        if(getActivity().isFinishing()){
            return;
        }
		if(isAloha){
			return;
		}
		show();
		
		isAloha = true;
		AnimatorUtils anim=new AnimatorUtils();
		anim.startFadeInFadeOut(getView(), 0f, 1.0f, new OnBooleanListener() {
			@Override
			public void onCallback(boolean b) {
				isAloha = false;
			}
		});
	}
}
