/*
 * Loads and shows one banner from the QQ ad SDK inside a caller-supplied RelativeLayout, keeping
 * the current banner in a static field so each call tears down the previous one before building a
 * new one. An hour-long cooldown, stored in AdCache per banner id, is set by the failure callback
 * for certain error codes and checked here before loading. The listener only ever receives false,
 * either at once while the cooldown is active or when loading fails; success is recorded only as a
 * statistics event. The container is sized to the full screen width with a fixed 6.4:1 aspect
 * ratio before loading starts.
 */
package com.syvivel.xyad.qq.utils.qq;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.base.cache.AdCache;
import com.syvivel.xyad.base.cache.BannerCache;
import com.syvivel.xyad.base.core.XyAdUMUtils;
import com.syvivel.xyad.base.core.config.QQKeyConfig;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.util.AdError;

public class QQBannerUtils {

    private final static String AD_TYPE = "横幅";

    private static UnifiedBannerView bannerView;

    public static void showAd(Activity activity, RelativeLayout rlyAd, int positionType, OnBooleanListener onBooleanListener) {
        MultiProcessFlag.setMultiProcess(true);
        rlyAd.setVisibility(View.VISIBLE);

        // Only one banner exists at a time: the old view is destroyed and detached from whatever
        // parent holds it, so repeated calls do not stack views in the container.
        if (bannerView != null) {
            bannerView.destroy();
            if (bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            bannerView = null;
        }

        // The stored value is a future timestamp until which loading is skipped, so any value
        // later than now means the cooldown is still running.
        if (AdCache.getQQLastErrorTime(QQKeyConfig.BANNER_ID) > System.currentTimeMillis()) {
            ALog.e("暂时跳过广告，不重试");
            onBooleanListener.callback(false);
            return;
        }

        ALog.e("加载banner2.0");
        bannerView = new UnifiedBannerView(activity, QQKeyConfig.BANNER_ID, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                XyAdUMUtils.sendUmByAdType(AD_TYPE + "-优量汇-成功");
            }

            @Override
            public void onADExposure() {
                ALog.e("广告加载完成");
            }

            @Override
            public void onADClosed() {
                XyAdUMUtils.sendUmByAdType(AD_TYPE + "-优量汇-关闭");
                // Close time is recorded per positionType, while the click handler below records a
                // click time with no position.
                BannerCache.setBannerCloseTime(positionType);
                rlyAd.setVisibility(View.GONE);
            }

            @Override
            public void onADClicked() {
                XyAdUMUtils.sendUmByAdType(AD_TYPE + "-优量汇-点击");
                // 记录点击时间
                BannerCache.setBannerClickTime();
                rlyAd.setVisibility(View.GONE);
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onNoAD(AdError adError) {
                if (adError != null) {
                    XyAdUMUtils.sendUmByQQError(  AD_TYPE, adError.getErrorCode(), adError.getErrorMsg());
                }
                XyAdUMUtils.sendUmByAdType(AD_TYPE + "-优量汇-失败");

                // Only error 6000 whose message contains either listed substring, or one of the
                // four codes checked next, starts a cooldown; any other failure leaves the next
                // call free to retry.
                if (adError != null && adError.getErrorCode() == 6000) {
                    if (adError.getErrorMsg() != null) {
                        if (adError.getErrorMsg().contains("112001")
                                || adError.getErrorMsg().contains("102006")) {
                            // 60 * 60 * 1000 = 3,600,000 ms, so loads for this id are skipped for
                            // one hour.
                            AdCache.setQQLastErrorTime(QQKeyConfig.BANNER_ID, System.currentTimeMillis() + 60 * 60 * 1000);
                        }
                    }
                }

                if (adError != null && (adError.getErrorCode() == 5013 || adError.getErrorCode() == 5009
                        || adError.getErrorCode() == 5005 || adError.getErrorCode() == 5004)) {
                    AdCache.setQQLastErrorTime(QQKeyConfig.BANNER_ID, System.currentTimeMillis() + 60 * 60 * 1000);
                }
                onBooleanListener.callback(false);
            }
        });
        // The view is attached before the container is resized and before loadAD is called.
        rlyAd.addView(bannerView);

        // 获取屏幕宽度（像素）
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // For example, a 1080 px wide screen gives 1080 / 6.4 = 168.75, which the int cast
        // truncates to 168 px.
        int height = (int) (width / 6.4f);

        // 设置广告的大小
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlyAd.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        rlyAd.setLayoutParams(layoutParams);
        // Loading starts last, once the view is attached and the container has its final size.
        bannerView.loadAD();
    }

}
