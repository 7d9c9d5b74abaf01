/*
 * Shows a confirmation popup with a checkbox. Confirming closes it and passes the checkbox state
 * to the listener given to show. Cancelling only closes it without calling the listener.
 */
package www.imxiaoyu.com.musiceditor.module.tool.separate;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnBooleanListener;

import www.imxiaoyu.com.musiceditor.R;

/**
 * @Description 拆分下载说明弹窗
 */
public class SeparateDownToastPopupWindow extends BasePopup {

    private OnBooleanListener onBooleanListener;
    private CheckBox cbStatus;

    public SeparateDownToastPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_separate_down_toast;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_no, this);
        findView(R.id.tv_go, this);

        cbStatus = findView(R.id.cb_status);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 取消
            case R.id.tv_no:
                dismiss();
                break;
            // 确定
            case R.id.tv_go:
                dismiss();

                // The listener is null unless the popup was opened through show(listener).
                if (onBooleanListener != null) {
                    onBooleanListener.callback(cbStatus.isChecked());
                }
                break;
            default:
                break;
        }
    }

    public void show(OnBooleanListener onBooleanListener) {
        this.onBooleanListener = onBooleanListener;

        // 渐变
        showForAlpha();
    }
}
