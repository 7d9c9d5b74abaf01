/*
 * Message dialog with an optional title, content text and two buttons, built by showByToast or by
 * hand. show and dismiss both fade the content view and share isShowOrDismiss, so neither runs
 * while the other's fade is still going, and a dismiss during the fade-in is dropped. The buttons
 * and the rly_bg background instead close at once through BasePopup.dismiss, without fading, then
 * call any listener set for that button.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.common.utils.StrUtils;

/**
 * toast通用弹窗
 *
 */

public class ToastPopup extends BasePopup implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnLeft, btnRight;

    private View.OnClickListener onClickLeftListener;
    private View.OnClickListener onClickRightListener;
    private boolean isShowOrDismiss = false;


    public ToastPopup(Activity activity) {
        super(activity);
    }

    /**
     * 以弹窗形式显示Toast
     */
    public static void showByToast(Activity activity, String content) {
        // Empty content returns before any popup is created, so nothing appears.
        if (StrUtils.isEmpty(content)) {
            return;
        }
        ToastPopup toastPopup = new ToastPopup(activity);
        toastPopup.setContent(content);
        toastPopup.show();
    }

    /**
     * 以弹窗形式显示带标题的Toast
     */
    public static void showByToast(Activity activity, String title, String content) {
        if (StrUtils.isEmpty(content)) {
            return;
        }
        ToastPopup toastPopup = new ToastPopup(activity);
        // An empty title falls back to the content-only form, which hides the title view.
        if (StrUtils.isEmpty(title)) {
            toastPopup.setContent(content);
        } else {
            toastPopup.setContent(title, content);
        }
        toastPopup.show();
    }

    @Override
    public void dismiss() {
        if (isShowOrDismiss) {
            return;
        }
        // The flag stays set until the fade-out callback, so repeated dismiss calls during it
        // return early.
        isShowOrDismiss = true;
        new AnimatorUtils().startFadeInFadeOut(getView(), 1, 0, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                ToastPopup.super.dismiss();
                isShowOrDismiss = false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_toast;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        tvContent = findView(R.id.tv_content);
        findView(R.id.rly_bg, ToastPopup.this);
        // cv_bg gets a click handler that matches no branch, so taps on it are consumed there
        // instead of closing the popup.
        findView(R.id.cv_bg, ToastPopup.this);
        btnLeft = findView(R.id.tv_left, ToastPopup.this);
        btnRight = findView(R.id.tv_right, ToastPopup.this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnLeft.getId()) {
            // super.dismiss skips the fade and the isShowOrDismiss guard, so the window closes
            // immediately, even mid-animation.
            super.dismiss();
            if (null != onClickLeftListener) {
                onClickLeftListener.onClick(v);
            }
        }
        if (v.getId() == btnRight.getId()) {
            super.dismiss();
            if (null != onClickRightListener) {
                onClickRightListener.onClick(v);
            }
        }
        if (v.getId() == R.id.rly_bg) {
            super.dismiss();
        }
    }


    public void setContent(String content) {
        setContent(null, content);
    }

    /**
     * Title and content are each hidden when empty, so a null title gives a content-only toast.
     */
    public void setContent(String title, String content) {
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

    public void setOnClickLeftListener(View.OnClickListener listener) {
        setOnClickLeftListener(null, listener);
    }

    /**
     * A null or empty title keeps the layout's button text and only replaces the listener.
     */
    public void setOnClickLeftListener(String title, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(title)) {
            btnLeft.setText(title);
        }
        onClickLeftListener = listener;
    }

    public void setOnClickRightListener(View.OnClickListener listener) {
        setOnClickRightListener(null, listener);
    }

    public void setOnClickRightListener(String title, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(title)) {
            btnRight.setText(title);
        }
        onClickRightListener = listener;
    }

    @Override
    public void show() {
        if (isShowOrDismiss) {
            return;
        }
        // The flag is set before super.show, so a second show call returns early; it is cleared
        // only when the fade-in completes.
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
