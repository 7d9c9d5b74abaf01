/*
 * Text input popup. The static show methods create it, fill in the title, hint and value, register
 * the result listener and fade it in with showForAlpha. Cancel fades it out; confirm hides the
 * soft keyboard, hands the current text to the listener and then fades out. The returned instance
 * lets callers adjust it further while it is open.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.KeyboardUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

/**
 * 输入框
 *
 */
public class InputPopup extends BasePopup implements View.OnClickListener {

    private TextView tvTitle;

    private EditText etInput;

    private OnStringListener onCallbackListener;

    public InputPopup(Activity activity) {
        super(activity);
    }

    /**
     * 可输入数字,固定键盘
     */
    public static InputPopup showNum(Activity activity, String title, String hint, String value, OnStringListener listener) {
        // Same flow as showStr, with the input type set to TYPE_CLASS_NUMBER before showing, so
        // the keyboard offers digits.
        InputPopup inputPopup = new InputPopup(activity);
        inputPopup.setTitle(title);
        inputPopup.setHint(hint);
        inputPopup.setValue(value);
        inputPopup.getEtInput().setInputType(InputType.TYPE_CLASS_NUMBER);
        inputPopup.setOnCallbackListener(listener);
        inputPopup.showForAlpha();
        return inputPopup;
    }

    /**
     * @param activity
     * @param title
     * @param listener 返回输入的内容
     */
    public static InputPopup showStr(Activity activity, String title, OnStringListener listener) {
        // setHint and setValue skip the null hint and value, so the layout's defaults stay.
        return showStr(activity, title, null, null, listener);
    }

    /**
     * @param activity
     * @param title
     * @param hint
     * @param listener 返回输入的内容
     */
    public static InputPopup showStr(Activity activity, String title, String hint, String value, OnStringListener listener) {
        InputPopup inputPopup = new InputPopup(activity);
        inputPopup.setTitle(title);
        inputPopup.setHint(hint);
        inputPopup.setValue(value);
        inputPopup.setOnCallbackListener(listener);
        inputPopup.showForAlpha();
        return inputPopup;
    }

    public EditText getEtInput() {
        return etInput;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_input;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        etInput = findView(R.id.et_input);
        // Both actions route to onClick; their views are not kept because onClick compares ids
        // against the R.id constants.
        findView(R.id.tv_cancel, this);
        findView(R.id.tv_confirm, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismissForAlpha();
        } else if (v.getId() == R.id.tv_confirm) {
            KeyboardUtils.HideKeyboard(etInput);
            if (XyObjUtils.isNotEmpty(onCallbackListener)) {
                // The text is passed as-is, so an empty field yields an empty string, not null.
                // The listener runs before the fade-out starts.
                onCallbackListener.callback(etInput.getText().toString());
            }
            dismissForAlpha();
        }
    }

    /**
     * Null or empty text leaves the existing hint unchanged.
     */
    public void setHint(String text) {
        if (StrUtils.isNotEmpty(text)) {
            etInput.setHint(text);
        }
    }

    public void setOnCallbackListener(OnStringListener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
    }

    public void setTitle(String title) {
        if (StrUtils.isNotEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Only non-empty values overwrite the field, so passing null never clears text already there.
     */
    public void setValue(String value) {
        if (StrUtils.isNotEmpty(value)) {
            etInput.setText(value);
        }
    }
}
