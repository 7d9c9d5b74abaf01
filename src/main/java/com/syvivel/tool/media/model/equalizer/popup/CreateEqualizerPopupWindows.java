/*
 * Shows a popup with two text fields for a band's low and high frequency: the right button
 * validates them and hands the pair to the stored listener, the left button just closes it. show
 * writes into the fields, so it relies on initView having already found them, and it stores the
 * listener that callback uses later.
 */
package com.syvivel.tool.media.model.equalizer.popup;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.R;
import com.syvivel.tool.media.model.equalizer.impl.OnEqualizerAddListener;

public class CreateEqualizerPopupWindows extends BasePopup {

    private EditText etStart;
    private EditText etStop;

    private OnEqualizerAddListener onEqualizerAddListener;

    public CreateEqualizerPopupWindows(Activity activity){
        super(activity);
    }

    @Override
    protected void initView() {
        etStart = findView(R.id.et_start);
        etStop = findView(R.id.et_stop);

        findView(R.id.tv_left, this);
        findView(R.id.tv_right, this);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.tv_left) {
            dismiss();
        } else if (id == R.id.tv_right) {
            callback();
        }
    }

    /**
     * Checks run in order: empty text, start not below stop, negative start, stop above 20000. For
     * example "5000" and "3000" stop at the second check, while 0 to 20000 passes them all.
     */
    private void callback(){
        try {
            String startStr = etStart.getText().toString();
            String stopStr = etStop.getText().toString();

            if(StrUtils.isEmpty(startStr) || StrUtils.isEmpty(stopStr)){
                ToastUtils.showToast(getActivity(), "参数不能为空");
                return;
            }

            // Non-numeric text or a value outside int range makes parseInt throw, which lands in
            // the catch below and shows the number-format toast.
            int start = Integer.parseInt(startStr);
            int stop = Integer.parseInt(stopStr);

            if(start >= stop){
                ToastUtils.showToast(getActivity(), "最低参数必须小于最高参数");
                return;
            }

            if(start < 0){
                ToastUtils.showToast(getActivity(), "最低参数必须大于0");
                return;
            }

            if(stop > 20000){
                ToastUtils.showToast(getActivity(), "最高参数必须小于20000");
                return;
            }

            // Without a listener the values are dropped, but the popup still closes.
            if (XyObjUtils.isNotEmpty(onEqualizerAddListener)) {
                onEqualizerAddListener.callback(start, stop);
            }

            dismiss();
        } catch (Exception e){
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "请输入正确的数字格式");
        }

    }

    /**
     * Passes null for both values, so the fields keep whatever text they held from an earlier
     * show.
     */
    public void show(OnEqualizerAddListener onEqualizerAddListener) {
        show(null, null, onEqualizerAddListener);
    }

    public void show(Integer start, Integer stop, OnEqualizerAddListener onEqualizerAddListener) {

        // A field is only overwritten when its value passes this check.
        if (XyObjUtils.isNotEmpty(start)) {
            etStart.setText(String.valueOf(start));
        }
        if (XyObjUtils.isNotEmpty(stop)) {
            etStop.setText(String.valueOf(stop));
        }

        this.onEqualizerAddListener = onEqualizerAddListener;

        showForAlpha();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_create_equalizer;
    }
}
