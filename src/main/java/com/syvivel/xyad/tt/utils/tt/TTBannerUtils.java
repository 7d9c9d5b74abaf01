/*
 * Loads one express banner through the ad SDK and places it in a caller-supplied RelativeLayout.
 * showAd builds the slot request. The load listener takes the first ad, attaches its interaction
 * callbacks and renders it, and a successful render replaces the container's children with the ad
 * view. UI changes and failure callbacks are posted to the main looper, so they run on the UI
 * thread whatever thread the SDK calls back on. Load and render failures both send analytics and
 * call the listener with false, while a click records its time in BannerCache and hides the
 * container.
 */
package com.syvivel.xyad.tt.utils.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.xyad.base.cache.BannerCache;
import com.syvivel.xyad.base.core.XyAdUMUtils;
import com.syvivel.xyad.base.core.config.TTKeyConfig;

import java.util.List;

public class TTBannerUtils {
    
    /**
     * Type label sent along with SDK error codes in the failure analytics report.
     */
    private static final String AD_TYPE = "横幅";

    /**
     * 展示广告
     */
    public static void showAd(final Activity activity, final RelativeLayout rlyAd, int time, final OnBooleanListener onBooleanListener) {

        // A new native loader is created on every call and bound to the given activity.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity);

        // Requests a single ad, with an express view size of 360x50 and an image size of 720x100,
        // each given as width by height.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TTKeyConfig.BANNER_ID)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(360, 50)
                .setImageAcceptedSize(720, 100)
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                XyAdUMUtils.sendUmByAdType("横幅-穿山甲-失败");
                XyAdUMUtils.sendUmByTTError(AD_TYPE, code, message);
                // Posting an empty message to a main-looper Handler makes the false callback run
                // on the UI thread.
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        onBooleanListener.callback(false);
                    }
                }.sendMessage(new Message());
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                // When no ad comes back the method stops here, and onBooleanListener is not called
                // at all.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                TTNativeExpressAd ad = ads.get(0);
                ad.setSlideIntervalTime(30 * 1000);//设置轮播间隔 ms
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        XyAdUMUtils.sendUmByAdType("横幅-穿山甲-点击");
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                // The click time is stored in BannerCache, then the whole
                                // container is set to GONE, so the banner disappears after a
                                // single click.
                                BannerCache.setBannerClickTime();
                                rlyAd.setVisibility(View.GONE);
                            }
                        }.sendMessage(new Message());
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        XyAdUMUtils.sendUmByAdType("横幅-穿山甲");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        XyAdUMUtils.sendUmByAdType("横幅-穿山甲-失败");
                        XyAdUMUtils.sendUmByTTError(AD_TYPE, code, msg);
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                onBooleanListener.callback(false);
                            }
                        }.sendMessage(new Message());
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                // Old children are removed first, so a repeated showAd on the same
                                // layout leaves only the newest ad view; no success callback is
                                // sent to onBooleanListener.
                                rlyAd.removeAllViews();
                                rlyAd.addView(view);
                            }
                        }.sendMessage(new Message());
                    }
                });
                // Nothing appears until render() runs, and its outcome arrives through
                // onRenderSuccess or onRenderFail above.
                ad.render();
            }
        });
    }

}
