/*
 * Plays a rewarded video ad from one of two ad networks, chosen at random by cached weights, and
 * falls back to the other network once if the first one fails. getVideo resets isShow, stores both
 * position ids and calls getTXVideo or getTTVideo with first set to true. Each loader's error
 * handler calls the other loader with first set to false, and a second failure ends in a toast.
 * Rewards and some clicks reach the caller as OnBooleanListener.onCallback(true), and requests,
 * successes, clicks and errors are reported through XyAdUtils.onUMEvent. A new getVideo call
 * overwrites the ids that a pending fallback reads and also resets isShow.
 */
package com.syvivel.xyad.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.syvivel.xyad.cache.AdWeightCache;
import com.syvivel.xyad.core.XyAdUtils;
import com.syvivel.xyad.http.entity.MusicAdWeight;
import com.syvivel.xyad.impl.OnBooleanListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class AdVideoUtils {
    /**
     * Kept in a field so that the callbacks built in getTXVideo call showAD on the same instance
     * that loadAD started.
     */
    private RewardVideoAD rewardVideoAD;
    /**
     * Both ids are set by getVideo and read later by the loaders, including by the fallback call
     * made from an error callback.
     */
    private String qqPosId;// 腾讯广告
    private String ttPosId;// 头条广告

    /**
     * Stops the RewardVideoAD from being shown twice when both onADLoad and onVideoCached fire for
     * one load; it is reset to false only at the start of getVideo.
     */
    private boolean isShow;

    /**
     * Requests a rewarded video for ttPosId and shows it as soon as it loads. When first is true,
     * a load error hands over to getTXVideo with first set to false, so at most two networks are
     * tried; when first is false, an error only shows a toast.
     */
    private void getTTVideo(Activity activity, OnBooleanListener onBooleanListener, boolean first) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ad_type", "视频广告-穿山甲");
        XyAdUtils.onUMEvent("ad_request_num", map);

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        // Requests an ad count of 2 at a 1080 by 1920 image size with deep links allowed; the user
        // id and the media extra are left empty.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ttPosId).setSupportDeepLink(true).setAdCount(2).setImageAcceptedSize(1080, 1920)
                .setUserID("").setOrientation(1).setMediaExtra("").build();

        // The load reports back asynchronously. Only onError and onRewardVideoAdLoad act on the
        // result; both onRewardVideoCached overloads do nothing.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ad_type", "视频广告-穿山甲-失败");
                XyAdUtils.onUMEvent("ad_request_num", map);

                Map<String, Object> map2 = new HashMap<String, Object>();
                // Builds a JSON-like error text from the code and message; for example, code 5 and
                // message "x" give the prefix followed by {"code":5,"message":"x"}.
                map2.put("error_message", "视频-穿山甲-{\"code\":" + i + ",\"message\":\"" + s + "\"}");
                XyAdUtils.onUMEvent("ad_error", map2);

                // The first flag limits fallback to one hop: the getTXVideo call made here gets
                // false, so a failure there ends with the toast.
                if (first) {
                    getTXVideo(activity, onBooleanListener, false);
                } else {
                    ToastUtils.showToast(activity, "拉取广告失败，请稍后重试");
                }
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                // onAdVideoBarClick, onVideoComplete and onRewardArrived with a positive i each
                // pass true to the listener, so one ad can report success more than once;
                // onRewardVerify and onSkippedVideo are ignored.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        ALog.e("显示激励视频");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("ad_type", "视频广告-穿山甲-成功");
                        XyAdUtils.onUMEvent("ad_request_num", map);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (onBooleanListener != null)
                            onBooleanListener.onCallback(true);

                        ALog.e("点击激励视频");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("ad_type", "视频广告-穿山甲-点击");
                        XyAdUtils.onUMEvent("ad_request_num", map);
                    }

                    @Override
                    public void onAdClose() {
                        ALog.e("关闭激励视频");
                    }

                    @Override
                    public void onVideoComplete() {
                        ALog.e("激励视频：播放完毕");

                        if (onBooleanListener != null)
                            onBooleanListener.onCallback(true);
                    }

                    @Override
                    public void onVideoError() {
                        ALog.e("激励视频：onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {}

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                        // Only a positive i counts as a reward here; zero or a negative i leaves
                        // the listener uncalled.
                        if (i > 0 && onBooleanListener != null)
                            onBooleanListener.onCallback(true);
                    }

                    @Override
                    public void onSkippedVideo() {}
                });

                // Download progress is only logged and never reaches the caller's listener.
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        ALog.e("激励视频：onIdle");
                    }

                    @Override
                    public void onDownloadActive(long currBytes, long totalBytes, String fileName,String appName) {
                        ALog.e("激励视频：onDownloadActive");
                    }

                    @Override
                    public void onDownloadPaused(long currBytes, long totalBytes, String fileName,
                                                 String appName) {
                        ALog.e("激励视频：onDownloadPaused");
                    }

                    @Override
                    public void onDownloadFailed(long currBytes, long totalBytes, String fileName,
                                                 String appName) {
                        ALog.e("激励视频：onDownloadFailed");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        ALog.e("激励视频：onDownloadFinished");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        ALog.e("激励视频：onInstalled");
                    }
                });

                // 通过 Handler 消息展示广告
                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ad.showRewardVideoAd(activity);
                    }
                };
                // The empty Message only makes showRewardVideoAd run on a later pass of the Looper
                // belonging to the thread that created the Handler; the no-argument Handler
                // constructor throws if that thread has no Looper.
                mHandler.sendMessage(new Message());
            }

            @Override
            public void onRewardVideoCached() { }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) { }
        });
    }

    /**
     * Requests a rewarded video for qqPosId and shows it when the first of onADLoad or
     * onVideoCached arrives. The first flag works as in getTTVideo: on error it falls back to
     * getTTVideo once, and otherwise it gives up with a toast.
     */
    private void getTXVideo(Activity activity, OnBooleanListener onBooleanListener, boolean first) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ad_type", "视频广告-优量汇");
        XyAdUtils.onUMEvent("ad_request_num", map);

        rewardVideoAD = new RewardVideoAD(activity, qqPosId, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                ALog.e("激励视频", "广告下载成功");

                // onADLoad and onVideoCached can both arrive for one load. Whichever comes first
                // counts the success, calls showAD and sets isShow, and the later one returns
                // here.
                if (isShow)
                    return;

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ad_type", "视频广告-优量汇-成功");
                XyAdUtils.onUMEvent("ad_request_num", map);

                rewardVideoAD.showAD();
                isShow = true;
            }

            @Override
            public void onVideoCached() {
                ALog.e("激励视频", "广告缓存成功");

                // Uses the same guard as onADLoad, so the success event and showAD happen once per
                // getVideo call.
                if (isShow)
                    return;

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ad_type", "视频广告-优量汇-成功");
                XyAdUtils.onUMEvent("ad_request_num", map);

                rewardVideoAD.showAD();
                isShow = true;
            }

            @Override
            public void onADShow() {
                ALog.e("激励视频", "广告缓存成功");
            }

            @Override
            public void onADExpose() {
                ALog.e("激励视频", "激励视频广告曝光");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                ALog.e("激励视频", "激励视频触发激励（观看视频大于一定时长或者视频播放完毕）");

                // On this network, this is the only callback that signals success to the caller;
                // clicks and completion are only logged or counted.
                onBooleanListener.onCallback(true);
            }

            @Override
            public void onADClick() {
                ALog.e("激励视频", "激励视频被点击");

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ad_type", "视频广告-优量汇-点击");
                XyAdUtils.onUMEvent("ad_request_num", map);
            }

            @Override
            public void onVideoComplete() {
                ALog.e("激励视频", "激励视频播放完毕");
            }

            @Override
            public void onADClose() {
                ALog.e("激励视频", "激励视频被关闭");
            }

            @Override
            public void onError(AdError adError) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ad_type", "视频广告-优量汇-失败");
                XyAdUtils.onUMEvent("ad_request_num", map);

                Map<String, Object> map2 = new HashMap<String, Object>();
                // Gson serializes the AdError object's fields into the event text.
                map2.put("error_message", "视频-优量汇-" + new Gson().toJson(adError));
                XyAdUtils.onUMEvent("ad_error", map2);

                ALog.e("激励视频", "广告出错");

                if (first) {
                    getTTVideo(activity, onBooleanListener, false);
                } else {
                    ToastUtils.showToast(activity, "拉取广告失败，请稍后重试");
                }

            }
        });

        // Loading starts only after the field is assigned, so the callbacks above find
        // rewardVideoAD already set when they call showAD.
        rewardVideoAD.loadAD();
    }

    public void getVideo(Activity activity, String qqPosId, String ttPosId, OnBooleanListener onBooleanListener) {
        isShow = false;

        this.qqPosId = qqPosId;
        this.ttPosId = ttPosId;

        // Weights for ad type 4 come from AdWeightCache. When nothing is cached, defaults of 10
        // for the Tencent weight and 90 for the Toutiao weight are used; the Oppo weight set here
        // plays no part in the choice.
        MusicAdWeight musicAdWeight = AdWeightCache.getWeight(activity, 4);

        if (musicAdWeight == null) {
            musicAdWeight = new MusicAdWeight();
            musicAdWeight.setAdType(4);
            musicAdWeight.setWeightTencent(10);
            musicAdWeight.setWeightToutiao(90);
            musicAdWeight.setWeightOppo(50);
        }

        // 获取当前广告权重
        int totalWeight = musicAdWeight.getWeightTencent() + musicAdWeight.getWeightToutiao();
        // Math.random() lies in [0, 1), so number lies in [0, totalWeight). With the defaults,
        // totalWeight is 100, and a number of 10 or less (about one call in ten) starts with
        // getTXVideo; any larger number starts with getTTVideo. If both weights are 0, number is 0
        // and the <= test picks getTXVideo.
        double number = Math.random() * totalWeight;

        if (number <= musicAdWeight.getWeightTencent()) { //优先腾讯
            ALog.e("激励视频-优先腾讯广告");
            getTXVideo(activity, onBooleanListener, true);
        } else { //优先头条
            ALog.e("激励视频-优先头条广告");
            getTTVideo(activity, onBooleanListener, true);
        }
    }
}
