/*
 * Shows one banner ad in a caller-supplied RelativeLayout, choosing between a UnifiedBannerView
 * request and a TTAdSdk express banner request by a weighted random draw. showBannerAd stores its
 * arguments in fields that both loaders and all their listener callbacks read, then calls one
 * loader with isFirst true. If that request fails, the loader calls the other one with isFirst
 * false, and a failure there hides the container. Requests, successes, failures and clicks are
 * reported through XyAdUtils.onUMEvent, and clicks or a close record a time in BannerCache and
 * hide the container.
 */
package com.syvivel.xyad.utils;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.syvivel.xyad.cache.AdCache;
import com.syvivel.xyad.cache.AdWeightCache;
import com.syvivel.xyad.cache.BannerCache;
import com.syvivel.xyad.core.XyAdUtils;
import com.syvivel.xyad.http.entity.MusicAdWeight;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告工具类
 */
public class AdBannerUtils {

    /**
     * These fields are overwritten on each showBannerAd call and read later by asynchronous
     * callbacks, so a second call on the same instance changes which activity, IDs and container
     * any still-pending callbacks use.
     */
    private Activity activity;
    private String qqBannerPosId;
    private String ttBannerPosId;
    private String ggBannerPosId;
    private int positionType;
    private RelativeLayout rlyAd;

    /**
     * Destroyed before each new UnifiedBannerView is created, so only the latest one stays live.
     */
    private UnifiedBannerView bannerView;

    /**
     * Holds the last TT ad handed to render; it is destroyed when a newer TT ad arrives, and
     * destroyed and set to null when a UnifiedBannerView load starts.
     */
    private TTNativeExpressAd ttExpressAd;

    /**
     * 展示banner广告
     * @param activity      展示的页面
     * @param qqBannerPosId QQbanner广告ID
     * @param ttBannerPosId 头条banner广告ID
     * @param ggBannerPosId gg banner广告ID
     * @param rlyAd 要展示广告的广告容器
     * @param positionType 展示广告的位置类型
     */
    public void showBannerAd(final Activity activity,
                             String qqBannerPosId,
                             String ttBannerPosId,
                             String ggBannerPosId,
                             final RelativeLayout rlyAd,
                             final int positionType){
        try {
            this.activity = activity;
            this.qqBannerPosId = qqBannerPosId;
            this.ttBannerPosId = ttBannerPosId;
            this.ggBannerPosId = ggBannerPosId;
            this.positionType = positionType;
            this.rlyAd = rlyAd;

            // The fields above are still assigned, but no request is made for a finishing
            // activity.
            if (activity.isFinishing()){
                return;
            }

            // Weight type 2 is looked up; with nothing cached, a 50/50 default is used. Only the
            // first two weights enter the draw below.
            MusicAdWeight musicAdWeight = AdWeightCache.getWeight(activity, 2);
            if (musicAdWeight == null){
                musicAdWeight = new MusicAdWeight();
                musicAdWeight.setAdType(2);
                musicAdWeight.setWeightTencent(50);
                musicAdWeight.setWeightToutiao(50);
                musicAdWeight.setWeightOppo(50);
            }

            // Example: weights 30 and 70 give weightTemp 100, and r falls in [0, 100). r <= 30
            // picks the UnifiedBannerView path, so about 30% of calls try it first. With both
            // weights 0, r is 0 and that path is always taken.
            double weightTemp = musicAdWeight.getWeightTencent() + musicAdWeight.getWeightToutiao();
            double r = weightTemp *  Math.random();

            // 生成一个随机数,0到weightTemp
            if (r <= musicAdWeight.getWeightTencent()) {
                ALog.e("横幅-先请求腾讯广告");
                showQQBannerAd(true);
            } else {
                ALog.e("横幅-先请求头条广告");
                showTTBannerAd(true);
            }
        } catch (Exception e) {
            // Only exceptions thrown synchronously here, including those from the first loader
            // call, are caught; failures inside later callbacks are handled by the listeners
            // themselves.
            rlyAd.setVisibility(View.GONE);
        }
    }


    /**
     * 展示QQ广告
     */
    private void showQQBannerAd(final boolean isFirst){
        // The container is shown again and earlier ads from both loaders are destroyed, so a fresh
        // banner never sits beside a stale one.
        rlyAd.setVisibility(View.VISIBLE);
        if (bannerView != null){
            bannerView.destroy();
        }
        if (ttExpressAd != null){
            ttExpressAd.destroy();
            ttExpressAd = null;
        }

        // A stored error time later than the current DateUtil time means this position ID is in
        // its skip window. The request is then passed straight to the TT loader as a non-first
        // attempt.
        int errorTime = AdCache.getGDTErrorTime(activity, qqBannerPosId);
        if (errorTime > DateUtil.getTimeForInt()){ // 不重试
            ALog.e("暂时跳过广告，不重试");

            rlyAd.setVisibility(View.VISIBLE);
            showTTBannerAd(false);
            return;
        }

        // The request event is only recorded once the skip check has passed, so skipped positions
        // add no request count.
        Map<String, Object> map = new HashMap<>();
        map.put("ad_type","横幅-优量汇");
        XyAdUtils.onUMEvent("ad_request_num",map);

        ALog.e("加载banner2.0");
        bannerView = new UnifiedBannerView(activity, qqBannerPosId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                Map<String, Object> map = new HashMap<>();
                map.put("ad_type","横幅-优量汇-成功");
                XyAdUtils.onUMEvent("ad_request_num",map);
            }

            @Override
            public void onNoAD(AdError e) {
                Map<String, Object> map = new HashMap<>();
                map.put("ad_type","横幅-优量汇-失败");
                XyAdUtils.onUMEvent("ad_request_num",map);

                Map<String, Object> mapError = new HashMap<>();
                mapError.put("error_message","横幅-优量汇-"+new Gson().toJson(e));
                XyAdUtils.onUMEvent("ad_error", mapError);
                ALog.e("优量汇banner获取广告失败", new Gson().toJson(e));

                // 这些错误码下，该广告位一小时内不再请求
                if (e.getErrorCode() == 6000 && e.getErrorMsg() != null && (e.getErrorMsg().contains("112001") || e.getErrorMsg().contains("102006"))){
                    AdCache.setGDTErrorTime(activity, qqBannerPosId, DateUtil.getTimeForInt()+3600);
                }

                if (e.getErrorCode() == 5013 || e.getErrorCode() == 5009 || e.getErrorCode() == 5005 || e.getErrorCode() == 5004){
                    AdCache.setGDTErrorTime(activity, qqBannerPosId, DateUtil.getTimeForInt()+3600);
                }

                // The first failed attempt falls through to the TT loader. A failure while already
                // acting as the fallback hides the container, which keeps each showBannerAd call
                // to at most two loads.
                if (isFirst){
                    showTTBannerAd(false);
                }else {
                    rlyAd.setVisibility(View.GONE);
                }
            }

            @Override
            public void onADExposure() {
                ALog.e("广告加载完成");
            }

            @Override
            public void onADClosed() {
                BannerCache.setBannerCloseTime(activity, positionType);
                rlyAd.setVisibility(View.GONE);
            }

            @Override
            public void onADClicked() {
                Map<String, Object> map = new HashMap<>();
                map.put("ad_type","横幅-优量汇-点击");
                XyAdUtils.onUMEvent("ad_request_num",map);
                BannerCache.setBannerClickTime(activity);
                rlyAd.setVisibility(View.GONE);
            }

            @Override
            public void onADLeftApplication() {

            }
        });

        // The container is cleared and sized before loadAD: full screen width, with height
        // width/6.4. For example, 1080 px wide gives 168 px tall (168.75 truncated).
        rlyAd.removeAllViews();
        rlyAd.addView(bannerView);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlyAd.getLayoutParams();
        params.width = width;
        params.height = (int) (width/6.4f);
        rlyAd.setLayoutParams(params);
        bannerView.loadAD();

    }

    /**
     * 展示头条广告
     */
    private void showTTBannerAd(final boolean isFirst){
        // The express view accepted size is 360 by 50, the same 6.4 aspect ratio used for the
        // UnifiedBannerView container.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //加载banner模板广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ttBannerPosId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(360, 50)
                .build();

        Map<String, Object> map = new HashMap<>();
        map.put("ad_type","横幅-穿山甲");
        XyAdUtils.onUMEvent("ad_request_num",map);

        ALog.e("开始请求头条广告");
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                ALog.e("穿山甲banner广告加载失败，code:"+i+";message:"+s);
                Map<String, Object> map = new HashMap<>();
                map.put("ad_type","横幅-穿山甲-失败");
                XyAdUtils.onUMEvent("ad_request_num",map);

                Map<String, Object> mapError = new HashMap<>();
                mapError.put("error_message","横幅-穿山甲-{\"code\":"+i+",\"message\":\""+s+"\"}");
                XyAdUtils.onUMEvent("ad_error", mapError);

                // Mirrors the fallback rule of the UnifiedBannerView listener, with the roles
                // swapped.
                if (isFirst){
                    showQQBannerAd(false);
                }else{
                    rlyAd.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null, empty or null-first list only logs and returns, with no fallback and no
                // change to visibility.
                if (list == null || list.size() == 0 || list.get(0) == null) {
                    ALog.e("没有请求到广告");
                    return;
                }
                final TTNativeExpressAd ad = list.get(0);
                if (ttExpressAd != null){
                    ttExpressAd.destroy();
                }
                ttExpressAd = ad;
                // 30*1000 = 30000 is passed as the slide interval for the express ad.
                ad.setSlideIntervalTime(30*1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ad_type","横幅-穿山甲-点击");
                        XyAdUtils.onUMEvent("ad_request_num",map);

                        BannerCache.setBannerClickTime(activity);
                        rlyAd.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ad_type","横幅-穿山甲-成功");
                        XyAdUtils.onUMEvent("ad_request_num",map);
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        ALog.e("穿山甲banner广告加载失败，code:"+i+";msg:"+s);
                        // Posting to rlyAd runs the fallback or hide on the main thread through
                        // the view's message queue.
                        rlyAd.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFirst){
                                    showQQBannerAd(false);
                                }else{
                                    rlyAd.setVisibility(View.GONE);
                                }
                            }
                        });

                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        // The rendered view replaces any children of the container only once
                        // rendering succeeds, so a failed render never clears an ad already shown.
                        rlyAd.removeAllViews();
                        rlyAd.addView(view);
                    }
                });
                // render must come after setExpressInteractionListener so the render callbacks
                // above receive the result.
                ad.render();
            }
        });
    }
}
