/*
 * Shows a confirmation popup with an optional title, optional content, left and right buttons and
 * a checkbox, fading it in on show and out on dismiss. initView wires the layout from getLayoutId,
 * and all its clicks route to onClick. Button clicks and background taps close the popup at once
 * through the base dismiss, skipping the fade, then run any listener set through the setOnClick
 * methods. show and dismiss share the isShowOrDismiss flag, so neither starts while a fade is
 * still running.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;

public class ToastStatusPopupWindow extends BasePopup implements View.OnClickListener {

    private TextView tvTitle, tvContent, btnLeft, btnRight;
    private CheckBox checkBox;

    /**
     * Set when a fade starts and cleared in that fade's completion callback; while true, both show
     * and dismiss return at once, so a dismiss during the fade-in is dropped rather than queued.
     */
    private boolean isShowOrDismiss = false;         // 是否正在执行显示隐藏动画

    private View.OnClickListener onClickLeftListener, onClickRightListener;

    public ToastStatusPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    public void dismiss() {
        if (isShowOrDismiss) {
            return;
        }
        isShowOrDismiss = true;
        // Fades alpha from 1 to 0 and hides the window only in the completion callback, which
        // ignores its success flag; the flag is cleared after hiding so a new show can start.
        new AnimatorUtils().startFadeInFadeOut(getView(), 1, 0, new OnBooleanListener() {
            @Override
            public void callback(boolean isSuccess) {
                ToastStatusPopupWindow.super.dismiss();
                isShowOrDismiss = false;
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.popup_window_toast_status;
    }

    public boolean getStatus() {
        return checkBox.isChecked();
    }

    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        tvContent = findView(R.id.tv_content);
        findView(R.id.rly_bg, this);
        // The card gets a listener that onClick doesn't handle, so taps on it are consumed and
        // don't reach the background, whose tap closes the popup.
        findView(R.id.cv_bg, this);
        btnLeft = findView(R.id.tv_left, this);
        btnRight = findView(R.id.tv_right, this);
        checkBox = findView(R.id.cb_status);
    }

    public void onClick(View v) {
        // The popup is closed before the listener runs, so a listener that reopens it starts from
        // a hidden window.
        if (v.getId() == btnLeft.getId()) {
            // 点击了提示框左边按钮
            super.dismiss();
            if (onClickLeftListener != null) {
                onClickLeftListener.onClick(v);
            }
        }
        if (v.getId() == btnRight.getId()) {
            // 点击了提示框右边按钮
            super.dismiss();
            if (onClickRightListener != null) {
                onClickRightListener.onClick(v);
            }
        }
        if (v.getId() == R.id.rly_bg) {
            // 关闭弹窗
            super.dismiss();
        }
    }

    /**
     * 设置内容，不显示标题
     *
     * @param content 提示框内容, 未设置时不显示
     */
    public void setContent(String content) {
        setContent(null, content);
    }

    public void setContent(String title, String content) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // Null or empty content hides the text view; any earlier text stays in it but isn't shown.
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

    /**
     * A null or empty label keeps the button's current text, so the one-argument form only swaps
     * the listener; a null listener leaves the button just closing the popup.
     */
    public void setOnClickLeftListener(String btnText, View.OnClickListener onClickLeftListener) {
        if (!TextUtils.isEmpty(btnText)) {
            btnLeft.setText(btnText);
        }
        this.onClickLeftListener = onClickLeftListener;
    }

    public void setOnClickRightListener(View.OnClickListener onClickRightListener) {
        setOnClickRightListener(null, onClickRightListener);
    }

    public void setOnClickRightListener(String btnText, View.OnClickListener onClickRightListener) {
        if (!TextUtils.isEmpty(btnText)) {
            btnRight.setText(btnText);
        }
        this.onClickRightListener = onClickRightListener;
    }

    public void setStatus(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public void show() {
        if (isShowOrDismiss) {
            return;
        }
        isShowOrDismiss = true;
        // The window is shown first and then faded from alpha 0 to 1; the flag clears only when
        // that fade ends.
        super.show();
        new AnimatorUtils().startFadeInFadeOut(getView(), 0, 1, new OnBooleanListener() {
            @Override
            public void callback(boolean isSuccess) {
                isShowOrDismiss = false;
            }
        });
    }
}
