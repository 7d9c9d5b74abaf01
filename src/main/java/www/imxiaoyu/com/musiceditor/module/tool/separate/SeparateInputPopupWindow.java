/*
 * Edits three integer settings in a popup, and each must stay within 1–15. The plus and minus
 * buttons step the current value by 1 with clamping, and invalid text shows a toast. show fills
 * the fields and stores the confirm listener. Confirming closes the popup and notifies the
 * listener only when all three fields are valid, and the caller then reads the values through the
 * getters.
 */
package www.imxiaoyu.com.musiceditor.module.tool.separate;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.ToastUtils;

import www.imxiaoyu.com.musiceditor.R;

/**
 * @Description 拆分中语速语调设置
 */
public class SeparateInputPopupWindow extends BasePopup {

    private TextView tvTitle;
    private EditText etTone;
    private EditText etSpeed;
    private EditText etVolume;

    private View.OnClickListener onCallbackListener;

    public SeparateInputPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_separate_input;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        etTone = findView(R.id.et_tone);
        etSpeed = findView(R.id.et_speed);
        etVolume = findView(R.id.et_volume);

        tvTitle.setText("\u8bed\u901f\u8bed\u8c03\u8bbe\u7f6e");

        findView(R.id.iv_tone_plus, this);
        findView(R.id.iv_tone_reduce, this);
        findView(R.id.iv_speed_plus, this);
        findView(R.id.iv_speed_reduce, this);
        findView(R.id.iv_volume_plus, this);
        findView(R.id.iv_volume_reduce, this);


        findView(R.id.tv_left, this);
        findView(R.id.tv_right, this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_tone_plus:
                setNumByEt(etTone, 1);
                break;
            case R.id.iv_tone_reduce:
                setNumByEt(etTone, -1);
                break;
            case R.id.iv_speed_plus:
                setNumByEt(etSpeed, 1);
                break;
            case R.id.iv_speed_reduce:
                setNumByEt(etSpeed, -1);
                break;
            case R.id.iv_volume_plus:
                setNumByEt(etVolume, 1);
                break;
            case R.id.iv_volume_reduce:
                setNumByEt(etVolume, -1);
                break;
            case R.id.tv_left:
                dismissForAlpha();
                break;
            case R.id.tv_right:
                // Each getter toasts on invalid input and returns 0. Because || short-circuits,
                // only the first invalid field is reported, and the popup stays open.
                if (getTone() == 0 || getSpeed() == 0 || getVolume() == 0) {
                    return;
                }
                dismissForAlpha();
                if (onCallbackListener != null) {
                    // 回调确认
                    onCallbackListener.onClick(view);
                }
                break;
            default:
                break;
        }
    }

    public int getTone() {
        return getNumByEt(etTone);
    }

    public int getSpeed() {
        return getNumByEt(etSpeed);
    }

    public int getVolume() {
        return getNumByEt(etVolume);
    }

    /**
     * 获取Et中的数字，不在1-15范围内时提示并返回0
     * @param et 输入框
     */
    private int getNumByEt(EditText et) {
        try {
            // Empty text, non-digits or an out-of-range number all reach the toast and return 0. 0
            // is a safe sentinel because it is never a valid value.
            int num = Integer.parseInt(et.getText().toString());
            if (num >= 1 && num <= 15) {
                return num;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtils.showToast(getActivity(), "\u8bf7\u8f93\u5165\u6b63\u786e\u8303\u56f41-15\u7684\u6570\u5b57");
        return 0;
    }

    /**
     * 设置Et中的数字
     * @param et 输入框
     * @param delta 增减量
     */
    public void setNumByEt(EditText et, int delta) {
        int num = getNumByEt(et);
        // Invalid text is left as it is; the toast has already been shown.
        if (num == 0) return;

        num += delta;
        // Clamps to 1–15: 15 + 1 stays 15 and 1 − 1 stays 1.
        if (num < 1) {
            num = 1;
        }
        if (num > 15) {
            num = 15;
        }
        et.setText(String.valueOf(num));
    }

    /**
     * 显示
     */
    public void show(int tone, int speed, int volume, View.OnClickListener onCallbackListener) {
        // Values are written without a range check. An out-of-range value can only be corrected
        // before confirming.
        etTone.setText(String.valueOf(tone));
        etSpeed.setText(String.valueOf(speed));
        etVolume.setText(String.valueOf(volume));

        // 回调
        this.onCallbackListener = onCallbackListener;

        // 渐变
        showForAlpha();
    }
}
