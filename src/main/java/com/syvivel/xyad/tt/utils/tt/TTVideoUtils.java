/*
 * Loads a rewarded video and shows it as soon as it loads, turning SDK playback and download
 * events into the three OnAdVideoListener calls reward, close and error. getVideo picks one of two
 * code ids, builds a slot and starts the load. onRewardVideoAdLoad then attaches the interaction
 * and download listeners and calls showRewardVideoAd on the same activity. Every listener call is
 * posted to the main looper. Several SDK events map to the same call, so one ad can produce reward
 * followed by close, or close more than once, depending on which events fire.
 */
package com.syvivel.xyad.tt.utils.tt;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.base.core.XyAdUMUtils;
import com.syvivel.xyad.base.core.config.TTKeyConfig;
import com.syvivel.xyad.base.impl.OnAdVideoListener;

public class TTVideoUtils {

    private static boolean isShow = false;

    /**
     * 开始加载广告
     */
    public static void getVideo(final Activity activity, boolean is2Ad, final OnAdVideoListener onAdVideoListener) {

        // is2Ad set to true selects VIDEO_SEPARATE_ID and false selects VIDEO_ID; nothing else in
        // the request changes.
        String codeId = is2Ad ? TTKeyConfig.VIDEO_SEPARATE_ID : TTKeyConfig.VIDEO_ID;

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity);

        // Sets an ad count of 2, an image size of 1080x1920 and orientation value 1 as the
        // expected playback direction, and sends an empty user id and media extra.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("")//用户id
                .setOrientation(1)//期望视频的播放方向
                .setMediaExtra("")//用户透传的信息
                .build();

        //加载激励广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(final int code, final String message) {
                // Both analytics reports and error() run together on the main looper, with the
                // reports sent before the listener call.
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        XyAdUMUtils.sendUmByTTError("视频",  code, message);
                        XyAdUMUtils.sendUmByAdType("视频-穿山甲-失败");
                        onAdVideoListener.error();
                    }
                }.sendMessage(new Message());
            }

            // Caching is not waited for, because the ad is shown straight from the load callback
            // below.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Listeners are attached before the ad is shown at the end of this method.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        XyAdUMUtils.sendUmByAdType("视频-穿山甲");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // A bar click counts as earning the reward: it sends click analytics and
                        // calls reward() regardless of onRewardArrived.
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                XyAdUMUtils.sendUmByAdType("视频-穿山甲-点击");
                                onAdVideoListener.reward();
                            }
                        }.sendMessage(new Message());
                    }

                    @Override
                    public void onAdClose() {
                        // onAdClose, onVideoComplete and onSkippedVideo all map to close(), and
                        // the listener is not told which of them ended playback.
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                onAdVideoListener.close();
                            }
                        }.sendMessage(new Message());
                    }

                    @Override
                    public void onVideoComplete() {
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                onAdVideoListener.close();
                            }
                        }.sendMessage(new Message());
                    }

                    @Override
                    public void onVideoError() {
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                onAdVideoListener.error();
                            }
                        }.sendMessage(new Message());
                    }

                    // Left empty, so reward decisions come only from onRewardArrived and the bar
                    // click.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                onAdVideoListener.close();
                            }
                        }.sendMessage(new Message());
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                // A valid reward calls reward(), while an invalid one calls
                                // close() instead, so the caller ends without a reward.
                                if (isRewardValid) {
                                    onAdVideoListener.reward();
                                } else {
                                    onAdVideoListener.close();
                                }
                            }
                        }.sendMessage(new Message());
                    }

                });
                // Download progress is only logged, and onDownloadFailed is the only download
                // event that reaches the caller, as error().
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        ALog.e("激励视频：onIdle");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        ALog.e("激励视频：onDownloadActive");
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        ALog.e("激励视频：onDownloadPaused");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        ALog.e("激励视频：onDownloadFailed");
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                onAdVideoListener.error();
                            }
                        }.sendMessage(new Message());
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
                // The ad is shown at once on the activity passed to getVideo, and callers have no
                // separate show step.
                ad.showRewardVideoAd(activity);
            }

            // Overload without the ad argument, also left empty.
            @Override
            public void onRewardVideoCached() {}
        });
    }

}
