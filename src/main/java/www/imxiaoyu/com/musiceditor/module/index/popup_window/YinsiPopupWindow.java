/*
 * Popup window built from popup_window_yinsi whose buttons open a titled URL page through
 * AppRoute, finish the hosting activity, or pass the agree tap to a caller-supplied listener.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.base.popup.BasePopupWindow;
import com.syvivel.common.utils.StringUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;

public class YinsiPopupWindow extends BasePopupWindow {

    /**
     * Set through setOnClickListener; while it is null, tapping agree does nothing.
     */
    private View.OnClickListener onClickListener;

    public YinsiPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_yinsi;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_see, view -> {
            // The title here comes from a string resource, while the tv_yonghu page takes its
            // title from ApiConfig.
            AppRoute.startDirectionActivity(getActivity(), StringUtils.get(R.string.btn_113), ApiConfig.YINSI.getUrl());
        });
        findView(R.id.tv_yonghu, view -> {
            AppRoute.startDirectionActivity(getActivity(), ApiConfig.YONGHU.getTitle(), ApiConfig.YONGHU.getUrl());
        });
        findView(R.id.tv_close, view -> {
            // Closing finishes the whole hosting activity, not just the popup.
            getActivity().finish();
        });
        findView(R.id.tv_agree, view -> {
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
