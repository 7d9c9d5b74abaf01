/*
 * Shows a banner ad in the given layout by choosing between TTBannerUtils and QQBannerUtils at
 * random, weighted by the cached weights for ad type 2, with 50/50 used when none are cached. The
 * public show checks its inputs, calls XyAdUMUtils.sendUmByAdType and starts the private show with
 * isNative true. That allows one fallback: if the first provider reports failure, the other
 * provider is tried with isNative false. If that one fails too, the layout is hidden. No state is
 * kept between calls.
 */
package com.syvivel.xyad.utils;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.base.cache.AdWeightCache;
import com.syvivel.xyad.base.core.XyAdUMUtils;
import com.syvivel.xyad.base.http.entity.MusicAdWeight;
import com.syvivel.xyad.qq.utils.qq.QQBannerUtils;
import com.syvivel.xyad.tt.utils.tt.TTBannerUtils;

/**
 * 横幅
 *
 */
public class BannerUtils {

    /**
     * 显示横幅
     * @param adLayout 横幅布局
     * @param widthDp 横宽
     */
    public static void show(Activity activity, RelativeLayout adLayout, int widthDp) {
        // Returns before any tracking or request when there is nowhere to show the banner or the
        // activity is finishing.
        if(adLayout == null || activity == null || activity.isFinishing()) {
            return;
        }
        XyAdUMUtils.sendUmByAdType("横幅");
        // Only exceptions thrown while picking and starting the first request are caught here.
        // Failures reported later through the callbacks go to the fallback in the private show.
        try {
            show(activity, adLayout, widthDp, true, null);
        } catch (Exception e) {
            ALog.e("广告加载失败：" + e.toString());
        }
    }

    /**
     * useTT null means choose by weight, and TRUE or FALSE forces TTBannerUtils or QQBannerUtils.
     * isNative true permits one retry with the other provider, so the recursion is at most two
     * deep.
     */
    private static void show(Activity activity, RelativeLayout adLayout, int widthDp, boolean isNative, Boolean useTT) {
        if(useTT == null) {
            MusicAdWeight weight = AdWeightCache.getWeight(activity, 2);
            if(weight == null) {
                weight = new MusicAdWeight();
                weight.setAdType(2);
                weight.setWeightTencent(50);
                weight.setWeightToutiao(50);
                weight.setWeightOppo(50);
            }

            // With the default 50/50 weights, sum is 100 and num is 0..99. num < 50 picks Tencent
            // for 50 of the 100 values. If both weights are 0, num is 0 and Toutiao is picked.
            int sum = weight.getWeightTencent() + weight.getWeightToutiao();
            // Math.random() is in [0,1), so num runs from 0 to sum-1; for example, weights 20/80
            // with random 0.15 give num 15, which is below 20, so QQ is tried first.
            int num = (int) (Math.random()*sum);

            if(num < weight.getWeightTencent()) {
                ALog.e("横幅-先请求腾讯广告");
                useTT = false;
            } else {
                useTT = true;
                ALog.e("横幅-先请求头条广告");
            }
        }


        // useTT is non-null here, either passed in or set by the weighted choice, so unboxing it
        // cannot fail.
        if(useTT) {
            TTBannerUtils.showAd(activity, adLayout, widthDp, success -> {
                if(success) {
                    return;
                }
                if(isNative) {
                    // The retry passes isNative false, so a failure of this second attempt hides
                    // the layout instead of recursing again.
                    show(activity, adLayout, widthDp, false, false);
                } else {
                    // Reached only when both providers have failed, so no empty banner area stays
                    // on screen.
                    adLayout.setVisibility(View.GONE);
                }
            });
        } else {
            QQBannerUtils.showAd(activity, adLayout, widthDp, success -> {
                if(success) {
                    return;
                }
                if(isNative) {
                    show(activity, adLayout, widthDp, false, true);
                } else {
                    adLayout.setVisibility(View.GONE);
                }
            });
        }
    }


}
