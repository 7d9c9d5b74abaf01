/*
 * Splash screen that shows the privacy popup if needed, then a splash ad in rlyAd, then moves on.
 * On the first onStart it checks the stored privacy status. If the status is true, accepting the
 * popup records agreement, clears the status and requests the ad; otherwise agreement is recorded
 * and the ad is requested at once. The ad's finish callback and the skip button both call
 * redirectTo, which either opens the index screen or just closes, depending on isOpen.
 */
package www.imxiaoyu.com.musiceditor.domain;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvivel.common.utils.ALog;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.InstructionsCache;
import www.imxiaoyu.com.musiceditor.core.cache.settings.ApplicationCache;
import www.imxiaoyu.com.musiceditor.core.custom.CustomApplication;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.PrivacyPopupWindow;

/**
 * 主页，广告
 */
public class MainActivity extends BaseAppActivity {

    /**
     * True when the screen opens at launch, so redirectTo goes on to the index screen; it stays
     * true unless the intent carries isOpen=false, as startThisActivity sends.
     */
    public boolean isOpen = true;

    private RelativeLayout rlyAd;
    private TextView tvSkip;
    /**
     * onStart runs again whenever the activity returns to the foreground, so this flag keeps the
     * privacy/ad flow to one run per instance.
     */
    private boolean isStarted = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    protected void initData() {
        isOpen = getIntent().getBooleanExtra("isOpen", true);
    }

    @Override
    public boolean isInitTitle() {
        return true;
    }

    @Override
    protected void initView() {
        rlyAd = findView(R.id.rly_ad);
        tvSkip = findView(R.id.tv_skip);
        tvSkip.setOnClickListener(v -> redirectTo());
    }

    @Override
    protected void onCreateActivity() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Glide.with(getActivity()).pauseRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("isOpen", false);
        activity.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isStarted) {
            return;
        }
        isStarted = true;
        // Queued with post so the popup and ad work start only once rlyAd is attached to the
        // window.
        rlyAd.post(() -> {
            if (InstructionsCache.getYinsiStatus(getActivity())) {
                PrivacyPopupWindow windows = new PrivacyPopupWindow(
                        getActivity());
                windows.setOnClickListener(view -> {
                    ApplicationCache.setAgreePolicy(getActivity());
                    // Clearing the status here means later launches take the else branch and skip
                    // the popup.
                    InstructionsCache.setYinsiStatus(getActivity(), false);
                    windows.dismiss();

                    requestAd();
                });
                windows.show();
            } else {
                ApplicationCache.setAgreePolicy(getActivity());
                requestAd();
            }
        });
    }

    private void requestAd() {
        // The skip button stays hidden for the first 2500 ms of the ad request.
        getView().postDelayed(() -> tvSkip.setVisibility(View.VISIBLE), 2500);

        ALog.e("开始请求广告");
        // System setup runs here, only after agreement has been recorded in either branch.
        CustomApplication.initSystem(getActivity());


        AdUtils.showSplashAd(getActivity(), rlyAd, () -> redirectTo());
    }

    public void redirectTo() {
        if (isOpen) {
            AppRoute.startIndexActivity(this);
            finish();
        } else {
            finish();
        }
    }
}
