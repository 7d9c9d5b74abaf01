/*
 * Offers a menu for two separated result files. Entry 1 of outputUrl backs the play and download
 * actions for the sound track, and entry 0 backs those for the people track. setInfo must supply
 * the URLs before any click, since each action indexes that array. Downloads go through
 * SeparateActivity.test, whose completion callback hands the same URL to the matching listener.
 * Every click closes the popup.
 */
package www.imxiaoyu.com.musiceditor.module.tool.separate;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnStringListener;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.http.entity.BigFileEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

/**
 * @Description  拆分菜单
 */
public class SeparateMenuPopupWindow extends BasePopup {

    // 传进来
    private OnStringListener onDownSoundListener;
    private OnStringListener onDownPeopleListener;
    private String[] outputUrl;
    private String name;
    private BigFileEntity bigFileEntity;

    private TextView tvName;
    private LinearLayout llyBg;
    private CardView cvBg;

    public SeparateMenuPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_separate_menu;
    }

    @Override
    protected void initView() {
        tvName = findView(R.id.tv_name);
        llyBg = findView(R.id.lly_bg, this);
        findView(R.id.rly_close, this);
        findView(R.id.iv_close, this);
        cvBg = findView(R.id.cv_bg);

        findView(R.id.rly_play_sound, this);
        findView(R.id.rly_play_people, this);
        findView(R.id.rly_down_sound, this);
        findView(R.id.rly_down_people, this);
    }
    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Closing first means each branch leaves the popup dismissed, whichever action it takes.
        dismissForAlpha();
        switch (view.getId()) {
            case R.id.tv_bg:
            case R.id.rly_close:
            case R.id.iv_close:
                dismissForAlpha();
                return;
            case R.id.rly_play_sound:
                // Each play opens a fresh player popup for the chosen URL.
                new MusicPlayPopupWindow(getActivity()).playByStr(outputUrl[1], null);
                dismissForAlpha();
                break;
            case R.id.rly_play_people:
                new MusicPlayPopupWindow(getActivity()).playByStr(outputUrl[0], null);
                dismissForAlpha();
                break;
            case R.id.rly_down_sound:
                // The listener receives outputUrl[1] only when SeparateActivity.test invokes the
                // callback, and a null listener is skipped.
                SeparateActivity.test(getActivity(), outputUrl[1], () -> {
                    // 回调
                    if (onDownSoundListener != null) {
                        onDownSoundListener.callback(outputUrl[1]);
                    }
                });
                dismissForAlpha();
                break;
            case R.id.rly_down_people:
                SeparateActivity.test(getActivity(), outputUrl[0], () -> {
                    // 回调
                    if (onDownPeopleListener != null) {
                        onDownPeopleListener.callback(outputUrl[0]);
                    }
                });
                dismissForAlpha();
            default:
                break;
        }
    }

    /**
     * outputUrl needs at least two entries. An empty name leaves the title text unchanged.
     */
    public void setInfo(String name, String[] outputUrl) {
        this.name = name;
        this.outputUrl = outputUrl;
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }

    }
    /**
     * Called with outputUrl[0] after the people-track download action completes.
     */
    public void setOnDownPeopleListener(OnStringListener onDownPeopleListener) {
        this.onDownPeopleListener = onDownPeopleListener;
    }

    /**
     * Called with outputUrl[1] after the sound-track download action completes.
     */
    public void setOnDownSoundListener(OnStringListener onDownSoundListener) {
        this.onDownSoundListener = onDownSoundListener;
    }
}
