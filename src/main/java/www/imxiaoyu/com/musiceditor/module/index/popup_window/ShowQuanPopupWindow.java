/*
 * Authorization prompt with two buttons. Declining finishes the host activity. Agreeing only
 * forwards the click to the listener set by setOnClickListener, so closing the popup is left to
 * the caller.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.base.popup.BasePopup;

import www.imxiaoyu.com.musiceditor.R;

public class ShowQuanPopupWindow extends BasePopup {

    //支持弹框 自定义 View


    private View.OnClickListener onClickListener;

    public ShowQuanPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_shouquan;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        findView(R.id.tv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining finishes the whole host activity rather than only this popup.
                getActivity().finish();
            }
        });
        findView(R.id.tv_agree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // This does not dismiss the popup. With no listener set, pressing agree has no
               // effect.
               if (onClickListener != null){
                   onClickListener.onClick(v);
               }
            }
        });
    }

    /**
     * Left empty because both buttons register their own listeners in initView.
     */
    @Override
    public void onClick(View v) {

    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
