/*
 * Shows one splash ad inside a caller-supplied container, choosing between the Tencent SDK (优量汇,
 * SplashAD) and the ByteDance SDK (穿山甲, TTAdSdk) by a random weighted draw. init must run first;
 * it stores the Activity, container and skip listener, and sets isInit, which showAd checks and
 * skip clears. showAd posts the choice to the container's message queue. showQQAd and showTTAd
 * take an isFirst flag, so a first network that fails hands over to the other with isFirst false,
 * and a second failure ends in skip. AdCache keeps each network's click state and a Tencent error
 * pause, and these steer later choices.
 */
package com.syvivel.xyad.utils;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.google.gson.Gson;
import com.syvivel.xyad.R;
import com.syvivel.xyad.cache.AdCache;
import com.syvivel.xyad.cache.AdWeightCache;
import com.syvivel.xyad.core.XyAdUtils;
import com.syvivel.xyad.http.entity.MusicAdWeight;
import com.syvivel.xyad.impl.OnSkipAdListener;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class AdSplashUtils {

    /**
     * Host for both SDKs and the source of the container's size. It is also the context for every
     * AdCache read and write.
     */
    private Activity activity;
    private RelativeLayout rlyAd;
    private OnSkipAdListener onSkipAdListener;
    /**
     * Set by init and cleared by skip, so the listener fires once per init; after that, showAd
     * logs and returns until init runs again.
     */
    private boolean isInit=false;
    /**
     * When true, showAd returns without requesting anything.
     */
    private boolean isAdShow=false;

    //初始化
    public void init(Activity activity, RelativeLayout rlyAd, OnSkipAdListener onSkipAdListener){
        this.activity=activity;
        this.rlyAd=rlyAd;
        this.onSkipAdListener=onSkipAdListener;
        isInit=true;
    }

    //显示
    public void showAd(){
        try {
            // The container is made visible before the isInit check, so it shows even when the
            // call then returns early.
            if(rlyAd==null){ return;}
            rlyAd.setVisibility(View.VISIBLE);
            //初始化
            if(!isInit){
                ALog.e("开屏广告尚未未初始化");
                return;
            }
            //状态
            if(isAdShow){ ALog.e("开屏广告状态检查中，请稍后"); return;}
            //开屏广告开关，关闭时直接跳过
            boolean isOpenSplash=false;
            // The switch is a local constant here, so when it is false the caller is released
            // through skip and no ad is requested.
            if(!isOpenSplash){
                skip();
                return;
            }
            //显示广告
            ALog.e("开始加载开屏广告");
            XyAdUtils.isSplashShow =true;
            // Enables the Tencent SDK's multi-process flag before any SplashAD is built.
            MultiProcessFlag.setMultiProcess(true);
            // Posting defers the weight read and the request to the UI thread after its queued
            // work, when the container may already have the measured size that showTTAd reads.
            rlyAd.post(new Runnable() {
                @Override
                public void run() {
                    //读取开屏广告权重
                    MusicAdWeight musicAdWeight= AdWeightCache.getWeight(activity,1);
                     //如果是空，防止出现问题，使用默认权重
                    if(musicAdWeight==null){
                        musicAdWeight=new MusicAdWeight();
                        musicAdWeight.setAdType(1);
                        musicAdWeight.setWeightTencent(90);
                        musicAdWeight.setWeightToutiao(10);
                        musicAdWeight.setWeightOppo(50);
                    }
                    // Only the Tencent and ByteDance weights enter the sum. With the defaults 90
                    // and 10, sum is 100 and temp lies in [0,100), so temp<=90 picks Tencent about
                    // nine times in ten.
                    int sum=musicAdWeight.getWeightTencent()+musicAdWeight.getWeightToutiao();
                    double temp = Math.random() * sum;
                    if(temp<=musicAdWeight.getWeightTencent()){
                        ALog.e("开屏，优先显示腾讯广告");
                        //优量汇点过且穿山甲没点过
                        if(AdCache.getQQSplashLastClickState(activity)&&!AdCache.getTTSplashLastClickState(activity)){
                            ALog.e("6小时内点过优量汇的广告,没点过穿山甲的广告，显示穿山甲广告");
                            showTTAd(true);
                        }else {
                            ALog.e("6小时内,两边广告都点过了或者是优量汇的还没点，优先显示优量汇的广告");
                            showQQAd(true);
                        }
                    }else {
                        ALog.e("开屏，优先显示头条广告");
                        showTTAd(true);
                    }
                }
            });

        }catch (Exception e){ ALog.e("开屏广告，未知错误"); }

    }

    //显示qq广告(优量汇)
    private void showQQAd(boolean isFirst){
        StringUtils.get(R.string.skip);
        //如果还在出错后的暂停时间内，则不重试
        int gdtTime=AdCache.getGDTErrorTime(activity,XyAdUtils.qqSplashPosId);
        // An error pause stored by onNoAD is still in the future, so the request goes straight to
        // ByteDance as a last attempt (isFirst false).
        if(gdtTime>DateUtil.getTimeForInt()){
            ALog.e("暂时跳过优量汇开屏广告，不重试");
            showTTAd(false);
            return;
        }
        Map<String,Object> ttUmengMap=new HashMap<>();
        ttUmengMap.put("ad_type","开屏-优量汇");
        // Counts one Tencent request; the same event name with suffixed ad_type values also counts
        // failures, presents and clicks.
        XyAdUtils.onUMEvent("ad_request_num",ttUmengMap);
        rlyAd.setVisibility(View.VISIBLE);
        SplashADListener splashListener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                ALog.e("优量汇关闭页面");
                // The ad closing for any reason releases the caller.
                skip();
            }

            @Override
            public void onNoAD(AdError adError) {
                Map<String,Object> ttUmengMap=new HashMap<>();
                ttUmengMap.put("ad_type","开屏-优量汇-失败");
                XyAdUtils.onUMEvent("ad_request_num",ttUmengMap);
                ALog.e("优量汇开屏广告加载不出来："+new Gson().toJson(adError));
                Map<String, Object> umengMap=new HashMap();
                umengMap.put("error_message","开屏-优量汇-"+new Gson().toJson(adError));
                XyAdUtils.onUMEvent("ad_error",umengMap);
                //特定错误码，一小时内不再请求优量汇
                if(adError.getErrorCode()==6000&&adError.getErrorMsg()!=null){
                    if(adError.getErrorMsg().contains("112001")||adError.getErrorMsg().contains("102006")){
                        AdCache.setGDTErrorTime(activity,XyAdUtils.qqSplashPosId, DateUtil.getTimeForInt()+3600);
                    }
                }
                if(adError.getErrorCode()==5013||adError.getErrorCode()==5009||adError.getErrorCode()==5005||adError.getErrorCode()==5004){
                    AdCache.setGDTErrorTime(activity,XyAdUtils.qqSplashPosId, DateUtil.getTimeForInt()+3600);
                }
                //如果是未请求状态，使用穿山甲
                if(isFirst){
                    showTTAd(false);
                }else {
                    skip();
                }
            }

            @Override
            public void onADLoaded(long l) {
                ALog.e("优量汇开屏广告加载成功");
            }

            @Override
            public void onADExposure() {
                ALog.e("优量汇开屏广告曝光");
            }

            @Override
            public void onADPresent() {
                Map<String,Object> ttUmengMap=new HashMap<>();
                ttUmengMap.put("ad_type","开屏-优量汇-成功");
                XyAdUtils.onUMEvent("ad_request_num",ttUmengMap);
                ALog.e("优量汇开屏广告展示");
            }

            @Override
            public void onADClicked() {
                Map<String,Object> ttUmengMap=new HashMap<>();
                ttUmengMap.put("ad_type","开屏-优量汇-点击");
                XyAdUtils.onUMEvent("ad_request_num",ttUmengMap);
                ALog.e("优量汇开屏广告点击");
                // This recorded click is what the draw in showAd later reads through
                // getQQSplashLastClickState.
                AdCache.setQQSplashLastClickTime(activity);
            }

            @Override
            public void onADTick(long l) {
            }
        };
        SplashAD splashAD = new SplashAD(activity, XyAdUtils.qqSplashPosId, splashListener,0);
        // Loads and shows into rlyAd; the outcome arrives only through splashListener.
        splashAD.fetchAndShowIn(rlyAd);
    }

    //显示头条广告
    private void showTTAd(boolean isFirst){
        try{
            Map<String,Object> ttUmengMap=new HashMap<>();
            ttUmengMap.put("ad_type","开屏-穿山甲");
            XyAdUtils.onUMEvent("ad_request_num",ttUmengMap);
            rlyAd.setVisibility(View.VISIBLE);
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            TTAdSdk.getAdManager().requestPermissionIfNecessary(activity);
            int width=rlyAd.getWidth();
            int height=rlyAd.getHeight();
            // A container not yet laid out reports 0, so fixed sizes of 1280 and 1920 px are used
            // instead.
            if (width == 0) width = 1280;
            if (height == 0) height = 1920;
            //创建开屏广告请求参数AdSlot,具体参数含义参考文档
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(XyAdUtils.ttSplashPosId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize((float) width, (float) height)
                    .setImageAcceptedSize(DensityUtils.px2dip((float) width), DensityUtils.px2dip((float) height))
                    .build();

            //加载开屏广告
            ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    Map<String,Object> ttUmengMap=new HashMap<>();
                    ttUmengMap.put("ad_type","开屏-穿山甲-失败");
                    XyAdUtils.onUMEvent("ad_request_num",ttUmengMap);
                    Map<String, Object> umengMap=new HashMap();
                    umengMap.put("error_message","开屏-穿山甲-{\"code\":"+code+",\"message\":\""+message+"\"}");
                    XyAdUtils.onUMEvent("ad_error",umengMap);
                    ALog.e("穿山甲开屏出错，code:" + code + ";message:" + message);
                    //如果是未请求状态，使用优量汇
                    if(isFirst){
                        showQQAd(false);
                    }else {
                        skip();
                    }
                }

                @Override
                public void onTimeout() {
                    ALog.e("穿山甲开屏广告出错，加载超时");
                    //如果是未请求状态，使用优量汇
                    if(isFirst){
                        showQQAd(false);
                    }else {
                        skip();
                    }
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    Map<String,Object> ttUmengMap=new HashMap<>();
                    ttUmengMap.put("ad_type","开屏-穿山甲-成功");
                    XyAdUtils.onUMEvent("ad_request_num",ttUmengMap);
                    ALog.e("穿山甲开屏广告请求成功");
                    // A null ad returns after the success event is counted, with no view added and
                    // no further callback from this method.
                    if (ad == null) { return; }
                    View view = ad.getSplashView();
                    // Clears any earlier content, such as Tencent views, so only the ByteDance
                    // splash view remains.
                    rlyAd.removeAllViews();
                    rlyAd.addView(view);
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Map<String,Object> ttUmengMap=new HashMap<>();
                            ttUmengMap.put("ad_type","开屏-穿山甲-点击");
                            XyAdUtils.onUMEvent("ad_request_num",ttUmengMap);
                            ALog.e("穿山甲开屏广告点击");
                            // Recording this click makes the draw in showAd prefer Tencent while
                            // getTTSplashLastClickState reports it.
                            AdCache.setTTSplashLastClickTime(activity);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            ALog.e("穿山甲开屏广告展示");
                        }

                        @Override
                        public void onAdSkip() {
                            ALog.e("穿山甲开屏广告跳过");
                            // Both the skip and the countdown end release the caller through the
                            // same once-only skip.
                            skip();
                        }

                        @Override
                        public void onAdTimeOver() {
                            ALog.e("穿山甲开屏广告倒计时结束");
                            skip();
                        }
                    });


                }
            }, 2200);

        }catch (Exception e){
            //如果是未请求状态，使用优量汇
            if(isFirst){
                showQQAd(false);
            }else {
                skip();
            }
        }

    }


    //跳过广告
    private void skip(){
        // Calls made after the first release, or before init, do nothing.
        if(!isInit){ return;}
        if(onSkipAdListener!=null){
            onSkipAdListener.onSkip();
            // isInit is cleared only when a listener exists, so with a null listener skip can be
            // reached again without effect.
            isInit=false;
        }
    }

}
