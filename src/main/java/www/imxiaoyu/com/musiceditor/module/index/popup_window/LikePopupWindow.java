/*
 * Popup that offers to open MemberActivity. Both buttons close it, and if the checkbox is ticked,
 * both call LikeCache.setNum with the same value. onClick is empty because each button has its own
 * lambda.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.syvivel.common.base.popup.BasePopup;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.cache.LikeCache;
import www.imxiaoyu.com.musiceditor.module.member.MemberActivity;

/**
 * 喜欢功能弹窗，邀请充值
 */
public class LikePopupWindow extends BasePopup {
    private CheckBox cbStatus;
    public LikePopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_like;
    }

    @Override
    protected void initView() {
        cbStatus = findView(R.id.cb_status);

        findView(R.id.tv_no, view -> {
            dismissForAlpha();
            if(cbStatus.isChecked()){
                LikeCache.setNum(-1000);
            }
        });

        // Unlike the "no" button, this closes with dismiss rather than the fade. It then opens
        // MemberActivity before the checkbox is read.
        findView(R.id.tv_go, view -> {
            dismiss();
            MemberActivity.startThisActivity(getActivity());
            if(cbStatus.isChecked()){
                LikeCache.setNum(-1000);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
