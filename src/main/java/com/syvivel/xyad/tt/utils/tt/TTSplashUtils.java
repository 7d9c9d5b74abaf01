/*
 * Requests a splash ad sized to a container, shows it inside that container and reports through a
 * boolean listener when the splash is over. showAd makes the container visible, works out pixel
 * and dp sizes, and issues a preload-type request with a 2500 ms timeout. A load or render
 * failure, a null rendered ad, or any exception during setup reports false, and closing the shown
 * splash reports true. View changes and most listener calls from SDK callbacks are posted to the
 * main looper. Clicks are counted in analytics and their time is stored in AdCache.
 */
package com.syvivel.xyad.tt.utils.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.xyad.base.cache.AdCache;
import com.syvivel.xyad.base.core.XyAdUMUtils;
import com.syvivel.xyad.base.core.config.TTKeyConfig;

public class TTSplashUtils {

    /**
     * Type label sent along with SDK error codes in the failure analytics report.
     */
    private static final String AD_TYPE = "开屏";

    /**
     * 显示开屏广告
     */
    public static void showAd(final Activity activity, final RelativeLayout rlyAd, OnBooleanListener onBooleanListener) {
        try {

            // The container is made visible before the request, so the splash view can be seen as
            // soon as it is added.
            rlyAd.setVisibility(View.VISIBLE);
            TTAdSdk.getAdManager().requestPermissionIfNecessary(activity);

            // A view that has not been laid out yet reports 0, so each side falls back on its own:
            // an unmeasured 0x0 container asks for 1280x1920 pixels, and 1080x0 becomes 1080x1920.
            // The same pixel values are converted to dp for the express size.
            int w = rlyAd.getWidth();
            int h = rlyAd.getHeight();
            if (w == 0) {
                w = 1280;
            }
            if (h == 0) {
                h = 1920;
            }
            //创建开屏广告请求参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(TTKeyConfig.SPLASH_ID)
                    .setImageAcceptedSize(w, h)
                    .setExpressViewAcceptedSize(DensityUtils.px2dip(w), DensityUtils.px2dip(h))
                    .setAdLoadType(TTAdLoadType.PRELOAD)//配置广告请求的场景：预加载
                    .build();
            //请求广告，超时 2500 ms
            TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

                //请求失败返回
                @Override
                public void onSplashLoadFail(CSJAdError error) {
                    XyAdUMUtils.sendUmByAdType("开屏-穿山甲-失败");
                    // The error object is checked before its code and message are read, and the
                    // false callback is sent in either case.
                    if (error != null) {
                        XyAdUMUtils.sendUmByTTError(AD_TYPE,  error.getCode(), error.getMsg());
                    }
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            onBooleanListener.callback(false);
                        }
                    }.sendMessage(new Message());
                }

                //请求成功返回
                @Override
                public void onSplashLoadSuccess() {

                }

                //广告渲染失败
                @Override
                public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError error) {
                    XyAdUMUtils.sendUmByAdType("开屏-穿山甲-失败");
                    if (error != null) {
                        XyAdUMUtils.sendUmByTTError(AD_TYPE,  error.getCode(), error.getMsg());
                    }
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            onBooleanListener.callback(false);
                        }
                    }.sendMessage(new Message());
                }

                //广告渲染成功，将 SplashView 加入容器
                @Override
                public void onSplashRenderSuccess(final CSJSplashAd csjSplashAd) {
                    // A null ad is reported straight away on the calling thread, without posting
                    // to the main looper.
                    if (csjSplashAd == null) {
                        onBooleanListener.callback(false);
                        return;
                    }

                    // Adding the view and attaching the splash listener both happen on the UI
                    // thread, and any earlier content in the container is removed first.
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            //获取SplashView
                            View splashView = csjSplashAd.getSplashView();
                            rlyAd.removeAllViews();
                            rlyAd.addView(splashView);
                            //设置SplashView的交互监听器
                            csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                                @Override
                                public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                                    XyAdUMUtils.sendUmByAdType("开屏-穿山甲-点击");
                                    // Only records the click, without notifying the caller, so the
                                    // flow continues until the splash closes.
                                    AdCache.setTTSplashLastClickTime();
                                }

                                @Override
                                public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                                    ALog.e("穿山甲开屏广告跳过");
                                    // This is the only path that reports true, and it does so
                                    // whatever the close type, so callers move past the splash on
                                    // this signal.
                                    new Handler(Looper.getMainLooper()) {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            onBooleanListener.callback(true);
                                        }
                                    }.sendMessage(new Message());
                                }

                                @Override
                                public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                                    XyAdUMUtils.sendUmByAdType("开屏-穿山甲");
                                }
                            });
                        }
                    }.sendMessage(new Message());
                }
            }, 2500);
        } catch (Exception e) {
            // Any exception thrown while sizing, building the slot or starting the request reports
            // false synchronously.
            onBooleanListener.callback(false);
        }
    }

}
