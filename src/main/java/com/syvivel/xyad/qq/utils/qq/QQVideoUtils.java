/*
 * Loads a rewarded video from the QQ ad SDK and plays it as soon as it is loaded or cached,
 * forwarding reward, close and error events to an OnAdVideoListener. The ad object and an isShow
 * flag are static and replaced on every call. The callbacks read those static fields rather than
 * captured locals, so they act on whichever ad the latest call created.
 */
package com.syvivel.xyad.qq.utils.qq;

import android.app.Activity;

import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.base.core.XyAdUMUtils;
import com.syvivel.xyad.base.core.config.QQKeyConfig;
import com.syvivel.xyad.base.impl.OnAdVideoListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class QQVideoUtils {

    private static RewardVideoAD rewardVideoAD;

    private static boolean isShow;

    public static void getVideo(final Activity activity, boolean isSeparate, final OnAdVideoListener onAdVideoListener) {
        String adId = "";
        // isSeparate selects between two configured ad ids.
        if (isSeparate) {
            adId = QQKeyConfig.VIDEO_SEPARATE_ID;
        } else {
            adId = QQKeyConfig.VIDEO_ID;
        }

        // 每次加载新广告都允许再次展示
        isShow = false;
        rewardVideoAD = new RewardVideoAD(activity, adId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                ALog.e("激励视频", "广告下载成功");
                // onADLoad and onVideoCached both try to show the ad; isShow makes showAD run once
                // per load, whichever callback fires first.
                if (isShow) {
                    return;
                }
                rewardVideoAD.showAD();
                isShow = true;
            }

            @Override
            public void onVideoCached() {
                ALog.e("激励视频", "广告缓存成功");
                if (isShow) {
                    return;
                }
                rewardVideoAD.showAD();
                isShow = true;
            }

            @Override
            public void onADShow() {
                XyAdUMUtils.sendUmByAdType("视频-优量汇");
                ALog.e("显示视频广告");
            }

            @Override
            public void onADExpose() {
                ALog.e("激励视频", "激励视频广告曝光");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                onAdVideoListener.reward();

            }

            @Override
            public void onADClick() {
                // A click triggers the reward callback as well as being counted.
                onAdVideoListener.reward();
                XyAdUMUtils.sendUmByAdType("视频-优量汇-点击");
            }

            @Override
            public void onVideoComplete() {
                ALog.e("激励视频", "激励视频播放完毕");
                // Close is reported both when playback completes and when the ad is closed.
                onAdVideoListener.close();
            }

            @Override
            public void onADClose() {
                ALog.e("激励视频", "激励视频被关闭");
                onAdVideoListener.close();
            }

            @Override
            public void onError(AdError adError) {
                if (adError != null) {
                    XyAdUMUtils.sendUmByQQError("视频", adError.getErrorCode(), adError.getErrorMsg());
                }
                XyAdUMUtils.sendUmByAdType("视频-优量汇-失败");
                // The failure is recorded in statistics before the listener is notified.
                onAdVideoListener.error();
            }

        });
        rewardVideoAD.loadAD();
    }
}
