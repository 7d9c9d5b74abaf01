/*
 * Fetches a splash ad from the QQ ad SDK and shows it directly in the given container, reporting
 * the outcome through a boolean listener. The listener receives true when the ad is clicked or
 * dismissed. It receives false when loading fails, or at once when a cooldown stored in AdCache
 * for the splash id is still active. The callback object is built first, but the SDK ad object is
 * only created after the cooldown check passes.
 */
package com.syvivel.xyad.qq.utils.qq;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.base.cache.AdCache;
import com.syvivel.xyad.base.core.XyAdUMUtils;
import com.syvivel.xyad.base.core.config.QQKeyConfig;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class QQSplashUtils {

    private final static String AD_TYPE = "开屏";

    public static void showAd(Activity activity, RelativeLayout splashContainer, OnBooleanListener onBooleanListener) {
        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADPresent() {
                XyAdUMUtils.sendUmByAdType(AD_TYPE + "-优量汇");
            }

            @Override
            public void onADClicked() {
                XyAdUMUtils.sendUmByAdType(AD_TYPE + "-优量汇-点击");
                // The click time is stored before the caller is notified, so whatever the caller
                // does next can already read it.
                AdCache.setQQSplashLastClickTime();
                // Reports true, the same value onADDismissed reports.
                onBooleanListener.callback(true);
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onADExposure() {
                ALog.e("优量汇开屏广告曝光");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // 广告加载成功回调
                ALog.e("优量汇开屏广告加载成功");
            }

            @Override
            public void onADDismissed() {
                // 广告关闭回调
                ALog.e("优量汇关闭页面");
                onBooleanListener.callback(true);
            }

            @Override
            public void onNoAD(AdError error) {
                XyAdUMUtils.sendUmByAdType(AD_TYPE + "-优量汇-失败");
                // 广告加载失败回调
                if (error != null) {
                    XyAdUMUtils.sendUmByQQError(AD_TYPE, error.getErrorCode(), error.getErrorMsg());
                }
                // Gson also handles a null error, which serializes to the text "null".
                ALog.e("优量汇开屏广告加载不出来：" + new Gson().toJson(error));

                // Uses the same cooldown rule as the banner: error 6000 with either substring in
                // its message, or any of the four codes below, blocks this splash id for one hour.
                if (error != null && error.getErrorCode() == 6000) {
                    if (error.getErrorMsg() != null) {
                        if (error.getErrorMsg().contains("112001")
                                || error.getErrorMsg().contains("102006")) {
                            AdCache.setQQLastErrorTime(QQKeyConfig.SPLASH_ID, System.currentTimeMillis() + 60 * 60 * 1000);
                        }
                    }
                }

                if (error != null && (error.getErrorCode() == 5013 || error.getErrorCode() == 5009
                        || error.getErrorCode() == 5005 || error.getErrorCode() == 5004)) {
                    AdCache.setQQLastErrorTime(QQKeyConfig.SPLASH_ID, System.currentTimeMillis() + 60 * 60 * 1000);
                }
                onBooleanListener.callback(false);
            }
        };

        // 暂时跳过广告
        if (AdCache.getQQLastErrorTime(QQKeyConfig.SPLASH_ID) > System.currentTimeMillis()) {
            ALog.e("暂时跳过优量汇开屏广告，不重试");
            onBooleanListener.callback(false);
            return;
        }

        ALog.e("显示优量汇开屏");
        splashContainer.setVisibility(View.VISIBLE);

        // The SplashAD is not stored; fetchAndShowIn both loads the ad and renders it into the
        // container.
        new SplashAD(activity, QQKeyConfig.SPLASH_ID, listener).fetchAndShowIn(splashContainer);

    }
}
