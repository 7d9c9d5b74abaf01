/*
 * Confirmation popup for leaving the app. show fades the dim background in and moves the content
 * panel between offsets 0 and 200 dp; dismiss runs the reverse animations and closes the window
 * only from the move callback. The close button calls the supplied listener before dismissing,
 * while cancel and the background only dismiss.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.common.utils.DensityUtils;

import www.imxiaoyu.com.musiceditor.R;

/**
 * 退出应用确认弹窗
 */
public class CloseAppPopupWindow extends BasePopup {

    private LinearLayout llyContent;
    private TextView tvBg;
    private AnimatorUtils animatorUtils;
    /**
     * True while the closing animation runs; further dismiss calls in that time are ignored, so
     * super.dismiss runs once per closing.
     */
    private boolean isClose;

    public CloseAppPopupWindow(Activity activity) {
        super(activity);
        isClose = false;
        animatorUtils = new AnimatorUtils();
    }

    @Override
    public void dismiss() {
        if (isClose == true) {
            return;
        }
        isClose = true;
        animatorUtils.startFadeInFadeOut(tvBg, 1f, 0);
        animatorUtils.startMove(llyContent, DensityUtils.dip2px(200), 0, new OnBooleanListener() {
            @Override
            public void callback(boolean aBoolean) {
                // The window is dismissed only after the move ends, so the slide-out stays
                // visible; the flag is cleared afterwards so the next show can be closed again.
                CloseAppPopupWindow.super.dismiss();
                isClose = false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_close_app;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_close, this);
        findView(R.id.tv_cancel, this);
        findView(R.id.tv_bg, this);
        llyContent = findView(R.id.lly_content);
        tvBg = findView(R.id.tv_bg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bg:
            case R.id.tv_cancel: {
                dismiss();
                break;
            }
            case R.id.tv_close: {
                // The listener runs before the dismiss animation starts.
                if (onCloseListener != null) {
                    onCloseListener.onClick(view);
                }
                dismiss();
                break;
            }
        }
    }

    private View.OnClickListener onCloseListener;

    public void setOnCloseListener(View.OnClickListener listener) {
        this.onCloseListener = listener;
    }

    @Override
    public void show() {
        super.show();
        animatorUtils.startFadeInFadeOut(tvBg, 0, 1f);
        animatorUtils.startMove(llyContent, 0, DensityUtils.dip2px(200));
    }
}
