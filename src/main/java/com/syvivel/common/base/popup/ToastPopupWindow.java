/*
 * Shows a dialog with an optional title, optional content and left and right buttons. show() and
 * dismiss() fade the whole content view and share isShowOrDismiss, so a show or dismiss that
 * arrives during either fade returns early. Button and background taps call super.dismiss(), which
 * closes at once without a fade and without that guard. Each button's listener runs after the
 * popup has closed. setContent and the button setters can be called before or after show().
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;

/**
 * Toast 对话框
 */

public class ToastPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnLeft;
    private TextView btnRight;
    private View.OnClickListener onClickLeftListener;
    private View.OnClickListener onClickRightListener;
    /**
     * True during either fade; both show() and dismiss() check it, so a dismissal requested
     * mid-fade-in is dropped.
     */
    private boolean isShowOrDismiss = false;


    public ToastPopupWindow(Activity activity) {
        super(activity);
    }


    @Override
    public void dismiss() {

        if (isShowOrDismiss) { return; }
        isShowOrDismiss = true;
        new AnimatorUtils().startFadeInFadeOut(getView(), 1, 0, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                ToastPopupWindow.super.dismiss();
                isShowOrDismiss = false;
            }
        });
    }


    protected int getLayoutId() {
        return R.layout.popup_window_toast;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        tvContent = findView(R.id.tv_content);
        // Registered with this, but onClick has no branch for cv_bg, so a tap on it closes
        // nothing.
        findView(R.id.rly_bg, this);
        findView(R.id.cv_bg, this);
        btnLeft = findView(R.id.tv_left, this);
        btnRight = findView(R.id.tv_right, this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == btnLeft.getId()) {
            // super.dismiss() skips this class's fade override and closes immediately, then the
            // caller's listener runs.
            super.dismiss();
            if (onClickLeftListener != null) {
                onClickLeftListener.onClick(v);
            }
        }
        if (v.getId() == btnRight.getId()) {
            super.dismiss();
            if (onClickRightListener != null) {
                onClickRightListener.onClick(v);
            }
        }
        // rly_bg is compared with its resource id because no field keeps that view.
        if (v.getId() == R.id.rly_bg) {
            super.dismiss();
        }
    }


    public void setContent(String content) {
        // A null title hides the title view, leaving only the content shown.
        setContent(null, content);
    }


    public void setContent(String title, String content) {

        // TextUtils.isEmpty is true for both null and "", so either value hides the view instead
        // of showing blank text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }
    }


    public void setOnClickLeftListener(View.OnClickListener onClickLeftListener) {
        setOnClickLeftListener(null, onClickLeftListener);
    }


    public void setOnClickLeftListener(String btnLeftText, View.OnClickListener onClickLeftListener) {
        // Empty or null text keeps the layout's existing label and only replaces the listener; a
        // null listener makes the button just close the popup.
        if (!TextUtils.isEmpty(btnLeftText)) {
            this.btnLeft.setText(btnLeftText);
        }
        this.onClickLeftListener = onClickLeftListener;
    }


    public void setOnClickRightListener(View.OnClickListener onClickRightListener) {
        setOnClickRightListener(null, onClickRightListener);
    }


    public void setOnClickRightListener(String btnRightText, View.OnClickListener onClickRightListener) {
        if (!TextUtils.isEmpty(btnRightText)) {
            this.btnRight.setText(btnRightText);
        }
        this.onClickRightListener = onClickRightListener;
    }


    @Override
    public void show() {

        // Blocks show() while a fade is running, including during a dismiss fade, so the popup
        // cannot be shown again until that callback clears the flag.
        if (isShowOrDismiss) { return; }
        isShowOrDismiss = true;
        super.show();
        new AnimatorUtils().startFadeInFadeOut(getView(), 0, 1, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                isShowOrDismiss = false;
            }
        });
    }
}
