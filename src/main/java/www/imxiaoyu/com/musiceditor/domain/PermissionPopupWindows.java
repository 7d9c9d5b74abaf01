/*
 * Popup with one button; show stores the callback and fades the popup in. Tapping tv_go reports
 * true to that callback, if any, and then fades the popup out.
 */
package www.imxiaoyu.com.musiceditor.domain;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnBooleanListener;

import www.imxiaoyu.com.musiceditor.R;

public class PermissionPopupWindows extends BasePopup {

    /**
     * Set only by show; it is null until show is called, which the click handler checks before
     * calling it.
     */
    private OnBooleanListener onCallbackListener;

    public PermissionPopupWindows(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_permission;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_go, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCallbackListener != null) {
                    onCallbackListener.callback(true);
                }
                dismissForAlpha();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    public void show(OnBooleanListener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
        showForAlpha();
    }
}
