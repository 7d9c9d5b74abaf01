/*
 * Bottom action menu whose rows are added with addMenu. show slides the menu panel and fades in
 * the tv_bg backdrop, and dismiss plays both animations in reverse before closing. dpHeight tracks
 * the panel height in dp and should be final before show, since both animations use it. Tapping a
 * row, Cancel or the backdrop goes through dismiss, where isClose drops repeat calls until the
 * slide finishes.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.common.utils.DensityUtils;

/**
 * 底部菜单
 *
 */
public class MenuBottomPopup extends BasePopup {

    private LinearLayout llyMenu, llyAddMenu;
    private TextView tvCancel;
    private TextView tvBg;

    //窗口高度
    private int dpHeight = 82;

    //动画
    private AnimatorUtils animatorUtils = new AnimatorUtils();
    //关闭状态,用于屏蔽重复的动画效果
    private boolean isClose;

    public MenuBottomPopup(Activity activity) {
        super(activity);
    }

    /**
     * 返回单个按钮界面
     */
    private View getView(final MenuModel menuModel) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_menu_bottom_item, null);
        TextView tvItem = view.findViewById(R.id.tv_item);
        // A null model yields a blank row; a null name shows as the text "null" because of the
        // string concatenation.
        if (null != menuModel) {
            tvItem.setText(menuModel.getButtonName() + "");
            // Without a listener the row gets no click handler, and tapping it does not close the
            // menu.
            if (null != menuModel.getOnClickListener()) {
                tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss only starts the close animation, so the listener runs while the
                        // menu is still sliding out.
                        dismiss();
                        menuModel.getOnClickListener().onClick(v);
                    }
                });
            }
        }
        return view;
    }

    /**
     * 添加菜单列表项
     *
     * @param name
     * @param listener
     */
    public void addMenu(String name, View.OnClickListener listener) {
        // Each row adds 56 dp to the base 82 dp: two rows give 194 dp, which DensityUtils turns
        // into the pixel distance of the slide.
        dpHeight += 56;
        MenuModel menuModel = new MenuModel();
        menuModel.setButtonName(name);
        menuModel.setOnClickListener(listener);
        llyAddMenu.addView(getView(menuModel));
    }

    @Override
    public void dismiss() {
        if (isClose) {
            return;
        }
        // isClose is reset only in the move callback, so taps during the slide-out are ignored.
        isClose = true;
        animatorUtils.startFadeInFadeOut(tvBg, 1, 0);
        animatorUtils.startMove(llyMenu, DensityUtils.dip2px(dpHeight), 0, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                MenuBottomPopup.super.dismiss();
                isClose = false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_menu_bottom;
    }

    @Override
    protected void initView() {
        llyMenu = findView(R.id.lly_menu);
        llyAddMenu = findView(R.id.lly_add_menu);
        tvCancel = findView(R.id.tv_cancel, this);
        // tv_bg is the backdrop; clicking it closes the menu just like Cancel.
        tvBg = findView(R.id.tv_bg, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == tvCancel.getId()) {
            dismiss();
        }
        if (view.getId() == tvBg.getId()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // BasePopup.show does not dim the Activity, so the backdrop fade supplies the shading.
        // animatorUtils comes from a field initializer that runs after the BasePopup constructor,
        // so initView must not use it.
        animatorUtils.startMove(llyMenu, 0, DensityUtils.dip2px(dpHeight));
        animatorUtils.startFadeInFadeOut(tvBg, 0, 1);

    }

    /**
     * ----------------------------------------------------------------------------------
     * 内部类 -按钮显示及事件
     */
    public class MenuModel {

        private String ButtonName;
        private View.OnClickListener onClickListener;

        public String getButtonName() {
            return ButtonName;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setButtonName(String buttonName) {
            ButtonName = buttonName;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

    }

}
