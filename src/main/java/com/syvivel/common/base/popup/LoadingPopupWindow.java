/*
 * Shows a loading layout that fades in after the base full-screen show and fades out before the
 * real dismissal. dismiss() waits for the 1-to-0 fade and then calls the base dismiss, which
 * restores the activity's alpha. initPopupWindow runs after the base constructor has already run
 * initView.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;

/**
 * Loading 对话框
 */
public class LoadingPopupWindow extends BasePopupWindow {

    public LoadingPopupWindow(Activity activity) {
        super(activity);

        initPopupWindow();
    }


    @Override
    public void dismiss() {
        new AnimatorUtils().startFadeInFadeOut(getView(), 1, 0, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                // Calls BasePopupWindow.dismiss only after the fade ends, so the view stays
                // visible while it fades.
                LoadingPopupWindow.super.dismiss();
            }
        });
    }


    protected int getLayoutId() {
        return R.layout.popup_window_loading;
    }



    public void initPopupWindow() {
    }


    @Override
    protected void initView() {

    }


    @Override
    public void onClick(View view) {}

    @Override
    public void show() {
        super.show();
        new AnimatorUtils().startFadeInFadeOut(getView(), 0, 1);
    }

}
