/*
 * Dialog-style popup with an optional title and content and two buttons whose click listeners
 * callers attach. A click on either button or on rly_bg closes it, and a button then runs its
 * listener. cv_bg is registered but matches no branch, so its clicks do nothing.
 */
package com.syvivel.xyad.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvivel.xyad.R;

public class ToastPopupWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * Set by initView() during the superclass constructor. Because they have no initializers, they
     * are not reset to null afterwards.
     */
    private TextView tvTitle,tvContent;
    private TextView btnLeft, btnRight;

    public ToastPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_toast;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        tvContent = findView(R.id.tv_content);
        findView(R.id.rly_bg,this);
        findView(R.id.cv_bg,this);
        btnLeft = findView(R.id.tv_left, this);
        btnRight = findView(R.id.tv_right, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnLeft.getId()) {
            // super.dismiss() restores window alpha and closes the popup before the listener runs.
            super.dismiss();
            if(onClickLeftListener != null){
                onClickLeftListener.onClick(v);
            }
        }
        if (v.getId() == btnRight.getId()) {
            super.dismiss();
            if(onClickRightListener != null){
                onClickRightListener.onClick(v);
            }
        }
        if(v.getId() == R.id.rly_bg){
            super.dismiss();
        }

    }

    public void setContent(String content) {
        setContent(null,content);
    }

    public void setContent(String title,String content) {
        // Null or empty text hides a view, e.g. setContent("", "Saved") shows only the content
        // line.
        if(!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }else {
            tvTitle.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
        }else {
            tvContent.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClickLeftListener,onClickRightListener;

    public void setOnClickLeftListener(View.OnClickListener onClickListener) {
        setOnClickLeftListener(null,onClickListener);
    }

    public void setOnClickLeftListener(String text,View.OnClickListener onClickListener) {
        // Null or empty text keeps the button's current label. With a null listener the button
        // only closes the popup.
        if (!TextUtils.isEmpty(text)) {
            btnLeft.setText(text);
        }
        this.onClickLeftListener = onClickListener;
    }

    public void setOnClickRightListener(View.OnClickListener onClickListener) {
        setOnClickRightListener(null,onClickListener);
    }

    public void setOnClickRightListener(String text,View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {
            btnRight.setText(text);
        }
        this.onClickRightListener = onClickListener;
    }
}
