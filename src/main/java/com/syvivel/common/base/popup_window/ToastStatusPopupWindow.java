/*
 * Shows a popup with an optional title, a message, a checkbox and two buttons, and fades it in and
 * out. getLayoutId and initView supply the layout and bind its views, so the setters work only
 * after the base class has inflated the layout. A shared flag makes show and dismiss ignore calls
 * while a fade is still running. Button and background clicks close the window at once, without
 * the fade, and then run the listener stored for that button.
 */
package com.syvivel.common.base.popup_window;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;

public class ToastStatusPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnLeft;
    private TextView btnRight;
    private CheckBox checkBox;

    private View.OnClickListener onClickLeftListener;
    private View.OnClickListener onClickRightListener;

    /**
     * True from the moment a fade starts until its callback runs; while it is set, a second show
     * or dismiss call is dropped.
     */
    private boolean isShowOrDismiss = false;

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_toast_status;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        tvContent = (TextView) findView(R.id.tv_content);
        // The click goes to onClick, whose rly_bg branch closes the window.
        findView(R.id.rly_bg, this);
        // cv_bg matches no branch in onClick, so a tap on it does not close the window.
        findView(R.id.cv_bg, this);
        btnLeft = (TextView) findView(R.id.tv_left, this);
        btnRight = (TextView) findView(R.id.tv_right, this);
        checkBox = (CheckBox) findView(R.id.cb_status);
    }

    /**
     * 设置提示文本
     */
    public void setContent(String content) {
        setContent(null, content);
    }
    /**
     * A null or empty title hides the title view; an empty content hides the message view, so
     * setContent(null) hides both.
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

    /**
     * 设置是否选中
     */
    public void setStatus(boolean select){
        checkBox.setChecked(select);
    }

    /**
     * 获取是否选中
     */
    public boolean getStatus(){
        return checkBox.isChecked();
    }

    /**
     * 设置左侧按钮触发
     */
    public void setOnClickLeftListener(View.OnClickListener onClickLeftListener) {
        setOnClickLeftListener(null, onClickLeftListener);
    }
    /**
     * The button keeps its layout text when the title is null or empty; a null listener means the
     * click only closes the window.
     */
    public void setOnClickLeftListener(String title, View.OnClickListener onClickLeftListener) {
        if (!TextUtils.isEmpty(title)) {
            btnLeft.setText(title);
        }
        this.onClickLeftListener = onClickLeftListener;
    }

    /**
     * 设置右侧按钮触发
     */
    public void setOnClickRightListener(View.OnClickListener onClickRightListener) {
        setOnClickRightListener(null, onClickRightListener);
    }
    public void setOnClickRightListener(String title, View.OnClickListener onClickRightListener) {
        if (!TextUtils.isEmpty(title)) {
            btnRight.setText(title);
        }
        this.onClickRightListener = onClickRightListener;
    }

    @Override
    public void show() {
        if (isShowOrDismiss) {
            return;
        }
        isShowOrDismiss = true;
        // The window must be shown before its view can fade from 0 to 1.
        super.show();
        new AnimatorUtils().startFadeInFadeOut(getView(), 0.0F, 1.0F, new OnBooleanListener() {
            @Override
            public void callback(boolean z) {
                isShowOrDismiss = false;
            }
        });
    }

    @Override
    public void dismiss() {
        if (isShowOrDismiss) {
            return;
        }
        isShowOrDismiss = true;
        // The window is really closed only in the callback after the fade to 0, so the view stays
        // attached for the length of the animation.
        new AnimatorUtils().startFadeInFadeOut(getView(), 1.0F, 0.0F, new OnBooleanListener() {
            @Override
            public void callback(boolean z) {
                ToastStatusPopupWindow.super.dismiss();
                isShowOrDismiss = false;
            }
        });
    }

    /**
     * 点击动作
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == btnLeft.getId()) {
            // super.dismiss closes at once without the fade and before the listener runs.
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
        if (v.getId() == R.id.rly_bg) {
            super.dismiss();
        }
    }

    public ToastStatusPopupWindow(Activity context) {
        super(context);
    }
}
