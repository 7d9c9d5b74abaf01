/*
 * Editor dialog with a title, an EditText and two buttons. initView, run from the BasePopup
 * constructor, wires both buttons to onClick, and the setters store optional listeners that run
 * after the popup closes. Callers read the typed text through getEtContent.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.R;

/**
 * 通用编辑器弹窗
 *
 */

public class EditorPopupWindow extends BasePopup implements View.OnClickListener {

    private TextView tvTitle;
    private EditText etContent;
    private Button btnLeft, btnRight;
    private LinearLayout llyBg;
    private RelativeLayout rlyBg;

    private View.OnClickListener onClickLeftListener;
    private View.OnClickListener onClickRightListener;

    public EditorPopupWindow(Activity activity) {
        super(activity);
        startPopupWindow();
    }

    private void startPopupWindow() {
    }

    public EditText getEtContent() {
        return etContent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_editor;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        etContent = findView(R.id.et_content);
        btnLeft = findView(R.id.btn_left, EditorPopupWindow.this);
        btnRight = findView(R.id.btn_right, EditorPopupWindow.this);
        // lly_bg is registered for clicks too, but onClick matches neither button id for it, so
        // those clicks do nothing.
        llyBg = findView(R.id.lly_bg, EditorPopupWindow.this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnLeft.getId()) {
            // The popup closes before the listener runs; with a null listener the button only
            // closes it.
            dismiss();
            if (null != onClickLeftListener) {
                onClickLeftListener.onClick(v);
            }
        }
        if (v.getId() == btnRight.getId()) {
            dismiss();
            if (null != onClickRightListener) {
                onClickRightListener.onClick(v);
            }
        }
    }

    public void setOnClickLeftListener(View.OnClickListener listener) {
        setOnClickLeftListener(null, listener);
    }

    /**
     * A null or empty title keeps the button's current text and only replaces the listener.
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

    /**
     * An empty title hides the title view entirely rather than showing a blank line.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }
}
