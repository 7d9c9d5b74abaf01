/*
 * Shows a title and text in a card that slides in when shown and slides out before the window
 * closes. The isShowOrDismiss flag blocks a second show or dismiss while one of these animations
 * is still running. The close area and the background both dismiss.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;

import www.imxiaoyu.com.musiceditor.R;

public class HelpPopupWindow extends BasePopup {

    private TextView tvTitle, tvContent;
    /**
     * True from the start of a show or dismiss until its animation callback or delayed runnable
     * clears it.
     */
    private boolean isShowOrDismiss = false;

    private CardView cdBg;

    public HelpPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_help;
    }

    @Override
    protected void initView() {
        findView(R.id.rly_close, this);
        findView(R.id.tv_bg, this);

        // These are registered with this listener, but their ids fall to the default branch, so
        // tapping them does nothing.
        tvTitle = findView(R.id.tv_title, this);
        tvContent = findView(R.id.tv_content, this);
        cdBg = findView(R.id.cd_bg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rly_close:
            case R.id.tv_bg:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Null or empty input clears the field instead of leaving text from an earlier call.
     */
    public void setContent(String content){
        if(TextUtils.isEmpty(content)){
            tvContent.setText("");
            return;
        }
        tvContent.setText(content);
    }

    public void setTitle(String title){
        if(TextUtils.isEmpty(title)){
            tvTitle.setText("");
            return;
        }
        tvTitle.setText(title);
    }

    @Override
    public void dismiss() {
        if(isShowOrDismiss){
            return;
        }
        isShowOrDismiss = true;

        ViewGroup.LayoutParams layoutParams = cdBg.getLayoutParams();
        // The card moves from its height to 0, and only the animation callback calls the real
        // dismiss and resets the flag. The window therefore stays open until the slide finishes.
        new AnimatorUtils().startMove(cdBg, cdBg.getHeight(), 0, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                HelpPopupWindow.super.dismiss();
                isShowOrDismiss = false;
            }
        });

    }

    @Override
    public void show() {
        if(isShowOrDismiss){
            return;
        }
        isShowOrDismiss = true;
        // The card is made transparent before the window shows, so it stays invisible until the
        // delayed slide-in starts.
        cdBg.setAlpha(0f);

        super.show();

        // The height is read inside this runnable 200 ms after show, not before the window is
        // shown. Alpha is restored and the flag is cleared only then.
        cdBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                new AnimatorUtils().startMove(cdBg, 0, cdBg.getHeight());
                cdBg.setAlpha(1f);
                isShowOrDismiss = false;
            }
        },200);
    }

}
