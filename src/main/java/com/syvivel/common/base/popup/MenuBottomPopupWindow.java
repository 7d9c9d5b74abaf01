/*
 * Shows a bottom menu made of a background view (tvBg), a sliding container (llyMenu) with an
 * inner row list (llyAddMenu), and a cancel view. show() moves llyMenu between 0 and dpHeight dp
 * and fades tvBg in; dismiss() runs both in reverse and closes the window only when the move
 * finishes. dpHeight grows with each addMenu call, so rows must be added before show() for the
 * move distance to include them. The isClose flag blocks repeated dismissals while the closing
 * animation runs.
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

public class MenuBottomPopupWindow extends BasePopupWindow {

    private AnimatorUtils animatorUtils = new AnimatorUtils();
    private LinearLayout llyMenu;
    private LinearLayout llyAddMenu;
    private TextView tvCancel;
    private TextView tvBg;
    /**
     * A base of 56 dp plus 44 dp per added row. For example, two addMenu calls give 144 dp,
     * converted to pixels for the moves.
     */
    private int dpHeight = 56;
    /**
     * Stays true from the start of the closing animation until its callback, so taps during the
     * slide are ignored.
     */
    private boolean isClose; // 是否正在关闭


    public MenuBottomPopupWindow(Activity activity) {
        super(activity);
    }


    /**
     * Inflates one row. A null model gives an empty row, and a model without a listener gives a
     * row with no click handler.
     */
    private View getView (final MenuModel menuModel) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_menu_bottom_item, null);
        TextView textView = view.findViewById(R.id.tv_item);
        if (menuModel != null) {
            // Concatenating with "" turns a null name into the text "null" instead of passing
            // null.
            textView.setText("" + menuModel.getButtonName());
            if (menuModel.getOnClickListener() != null) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the closing animation before running the caller's listener, so
                        // the menu is already animating out when the action runs.
                        dismiss();
                        menuModel.getOnClickListener().onClick(v);
                    }
                });
            }
        }
        return view;
    }


    public void addMenu(String buttonName, View.OnClickListener onClickListener) {
        dpHeight += 44;
        MenuModel menuModel = new MenuModel();
        menuModel.setButtonName(buttonName);
        menuModel.setOnClickListener(onClickListener);
        // The row goes into the inner list, not llyMenu, so the cancel view stays in its place in
        // the layout.
        llyAddMenu.addView(getView(menuModel));
    }


    @Override
    public void dismiss() {

        if (isClose) {
            return;
        }
        isClose = true;
        animatorUtils.startFadeInFadeOut(tvBg, 1, 0);
        animatorUtils.startMove(llyMenu, DensityUtils.dip2px(dpHeight), 0, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                // Reaches BasePopupWindow.dismiss, which restores the activity's alpha before the
                // window closes.
                MenuBottomPopupWindow.super.dismiss();
                isClose = false;
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_menu_bottom;
    }

    @Override
    protected void initView() {

        llyMenu = findView(R.id.lly_menu);
        llyAddMenu = findView(R.id.lly_add_menu);
        // Registering this class as the listener routes cancel and background taps into onClick
        // below.
        tvCancel = findView(R.id.tv_cancel, this);
        tvBg = findView(R.id.tv_bg, this);
    }


    @Override
    public void onClick(View view) {
        // The two ids are checked separately; a match on either starts the animated dismiss.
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
        animatorUtils.startMove(llyMenu, 0, DensityUtils.dip2px(dpHeight));
        animatorUtils.startFadeInFadeOut(tvBg, 0, 1);
    }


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
