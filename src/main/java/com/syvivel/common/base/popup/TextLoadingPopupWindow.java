/*
 * Popup that shows a message in its tv_toast view. It relies on BasePopup for showing and
 * dismissing, and its onClick handles nothing.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.R;

public class TextLoadingPopupWindow extends BasePopup {

    private TextView tvToast;

    private boolean isShow = false; //正在显示
    private boolean isDismiss = false; //正在隐藏

    public TextLoadingPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_text_loading;
    }

    @Override
    protected void initView() {
        tvToast = findView(R.id.tv_toast);
    }

    @Override
    public void onClick(View view) {

    }

    public void setText(String msg) {
        // A null or empty message keeps the text already shown, so the layout's default text stays
        // until a real message arrives.
        if (!TextUtils.isEmpty(msg)) {
            tvToast.setText(msg);
        }
    }

}
