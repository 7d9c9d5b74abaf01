/*
 * Shows the privacy consent popup that the user must accept before going on. Each button in the
 * layout gets its own click lambda in initView. The policy link opens a page whose URL depends on
 * the install channel read from the manifest. Agreeing requires the checkbox to be ticked first,
 * and the caller's listener runs before the popup closes. Closing finishes the host activity.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;

public class PrivacyPopupWindow extends BasePopup {

    //支持弹框 自定义 View


    private View.OnClickListener onClickListener;

    public PrivacyPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_policy;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        CheckBox cbPolicy = findView(R.id.cb_policy);
        // Reads the UMENG_CHANNEL meta-data of this app's own package. The channel "huawei" opens
        // ApiConfig.YINSI2 and any other value opens ApiConfig.YINSI.
        findView(R.id.tv_see, v -> {
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                String channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
                if (StrUtils.equals(channel, "huawei")){
                    AppRoute.startDirectionActivity(getActivity(), "隐私政策", ApiConfig.YINSI2.getUrl());
                }else {
                    AppRoute.startDirectionActivity(getActivity(), "隐私政策", ApiConfig.YINSI.getUrl());
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A NameNotFoundException is rethrown unchecked, so the click handler fails
                // instead of opening any page.
                throw new RuntimeException(e);
            }

        });
        findView(R.id.tv_yonghu, v ->{
            AppRoute.startDirectionActivity(getActivity(), ApiConfig.YONGHU.getTitle(), ApiConfig.YONGHU.getUrl());
        });
        findView(R.id.tv_close, v -> {
            // Declining finishes the whole host activity, not only this popup.
            getActivity().finish();
        });
        findView(R.id.tv_agree, v -> {
            // An unticked checkbox shows a toast and returns, which leaves the popup open and the
            // listener not called.
            if (!cbPolicy.isChecked()){
                ToastUtils.showToast(getActivity(), "请先同意隐私政策和用户协议");
                return;
            }
            // The listener is optional, and with none set the popup simply dismisses. The listener
            // runs before dismiss(), so it still sees the popup showing.
            if (onClickListener != null){
                onClickListener.onClick(v);
            }
            dismiss();
        });

    }

    /**
     * Left empty because every button in initView registers its own lambda instead of this
     * handler.
     */
    @Override
    public void onClick(View v) {

    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
