/*
 * Loading popup with no controls of its own. show fades the content view in after BasePopup.show.
 * dismiss fades it out before closing through BasePopup.dismiss, which restores the Activity's
 * opacity.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;

/**
 * 旋转加载动画弹窗
 *
 */

public class LoadingPopup extends BasePopup {

    public LoadingPopup(Activity activity) {
        super(activity);
        initPopupWindow();
    }

    @Override
    public void dismiss() {
        // There is no guard against repeat calls, so each call starts its own fade-out and each
        // completion closes through the base dismiss.
        new AnimatorUtils().startFadeInFadeOut(getView(), 1, 0, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                LoadingPopup.super.dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_loading;
    }

    public void initPopupWindow() {
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void show() {
        super.show();
        new AnimatorUtils().startFadeInFadeOut(getView(), 0, 1);
    }

}
