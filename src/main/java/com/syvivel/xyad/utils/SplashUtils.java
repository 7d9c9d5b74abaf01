/*
 * Runs the splash flow and ends it by calling OnSkipAdListener.skip at most once per show call.
 * show stores the activity, layout and listener in static fields and resets isSkip, so only one
 * flow is tracked at a time, and show() with no arguments replays it with the stored values. A
 * null layout or XyAdUtils.isMember() being true calls skip at once. Otherwise showAd is posted to
 * the layout, where it makes the layout visible and calls skip. skip delivers the listener call
 * through the main looper, and isSkip turns later calls into no-ops until the next show.
 */
package com.syvivel.xyad.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.xyad.base.cache.AdCache;
import com.syvivel.xyad.base.cache.AdWeightCache;
import com.syvivel.xyad.base.core.XyAdUMUtils;
import com.syvivel.xyad.core.XyAdUtils;
import com.syvivel.xyad.base.http.entity.MusicAdWeight;
import com.syvivel.xyad.base.impl.OnSkipAdListener;
import com.syvivel.xyad.qq.utils.qq.QQSplashUtils;
import com.syvivel.xyad.tt.utils.tt.TTSplashUtils;

/**
 * 开屏
 *
 */
public class SplashUtils {
    /**外部Activity*/
    public static Activity activity;
    /**广告显示控件*/
    private static RelativeLayout RLY_AD;
    /**广告跳过监听*/
    private static OnSkipAdListener onSkipAdListener;
    /**标记是否跳过过*/
    private static boolean isSkip;

    /**显示外部赋值的广告*/
    public static void show() {
        // Reuses the values from the last show call. If there was none, the null layout path calls
        // skip, and with a null listener nothing is delivered.
        show(activity, RLY_AD, onSkipAdListener);
    }

    /**
     * 显示开屏广告
     * @param activity 外部activity
     * @param RLY_AD 广告加载显示的控件
     * @param onSkipAdListener 跳过广告的监听器
     */
    public static void show(Activity activity, RelativeLayout RLY_AD, OnSkipAdListener onSkipAdListener) {
        //赋值外部Activity
        SplashUtils.activity = activity;
        //标志未跳过
        isSkip = false;
        //赋值广告显示控件
        SplashUtils.RLY_AD = RLY_AD;
        //赋值回调
        SplashUtils.onSkipAdListener = onSkipAdListener;

        //如果显示控件为空，直接跳过广告
        if(RLY_AD == null) {
            // skip still runs so the caller is told to move past the splash even though there is
            // no layout to show anything in.
            skip();
            return ;
        }

        //如果是会员
        if (XyAdUtils.isMember()) {
            ALog.e("会员跳过广告");
            XyAdUMUtils.sendUmByAdType("开屏-会员");
            skip();
            return ;
        }

        XyAdUMUtils.sendUmByAdType("开屏");
        try {
            // Posting runs showAd from the layout's message queue on the UI thread rather than
            // inline. If posting itself throws, skip ends the flow instead.
            RLY_AD.post(SplashUtils::showAd);
        } catch (Exception e) {
            ALog.e("广告加载失败：" + e.toString());
            skip();
        }
    }


    /**显示广告*/
    private static void showAd() {
        try {
            RLY_AD.setVisibility(View.VISIBLE);
            //审核模式
            boolean isAdCheeking = XyAdUtils.isAdCheeking;
            //当前是否开启了广告
            boolean isAdState = XyAdUtils.isAdState;
            // The listener call does not happen synchronously here, because skip hands it to the
            // main looper as a new message.
            skip();
        } catch (Exception e) {
            ALog.e("开屏广告，未知错误");
        }
    }

    /**
     * 显示广告
     * @param isEnable 当前加载的广告失败后，是否可以使用其它广告
     * @param useTT 广告类型(true: 头条广告 false: 腾讯广告)
     */
    private static void showAd(boolean isEnable, Boolean useTT) {
        // A null useTT triggers the weighted choice for ad type 1, with a 30/70 default when
        // nothing is cached. TRUE or FALSE goes straight to showAd1 or showAd2.
        if(useTT == null) {
            MusicAdWeight weight = AdWeightCache.getWeight(activity, 1);
            if(weight == null) {
                weight = new MusicAdWeight();
                weight.setAdType(1);
                weight.setWeightTencent(30);
                weight.setWeightToutiao(70);
                weight.setWeightOppo(50);
            }

            // With the default 30/70 weights, sum is 100 and num is 0..99. num < 30 picks Tencent
            // for 30 of the 100 values. If both weights are 0, num is 0 and Toutiao is picked.
            int sum = weight.getWeightTencent() + weight.getWeightToutiao();
            int num = (int) (Math.random()*sum);

            ALog.e(StrUtils.format("广告权重：{}；腾讯：{}；头条：{}", num, weight.getWeightTencent(), weight.getWeightToutiao()));

            if(num < weight.getWeightTencent()) {
                ALog.e("开屏，优先显示腾讯广告:" + weight.getWeightTencent());
                //如果6小时内点过腾讯的广告,没点过穿山甲的广告，显示穿山甲广告
                if(AdCache.getQQSplashLastClickState() && !AdCache.getTTSplashLastClickState()) {
                    ALog.e("6小时内点过优量汇的广告,没点过穿山甲的广告，显示穿山甲广告");
                    useTT = true;
                } else {
                    //如果没点过腾讯的广告，或者点过穿山甲的广告，显示腾讯广告
                    ALog.e("6小时内,两边广告都点过了或者是优量汇的还没点，优先显示优量汇的广告");
                    useTT = false;
                }
            } else {
                ALog.e("开屏，优先显示头条广告");
                useTT = true;
            }
        }

        if(useTT) {
            // isEnable is passed through unchanged and decides whether a failure may switch to the
            // other provider.
            showAd1(isEnable);
        } else {
            showAd2(isEnable);
        }
    }

    /**
     * 显示Ad1
     * @param isEnable 当前加载的广告失败后，是否可以使用其它广告
     */
    private static void showAd1(boolean isEnable) {
        // Success ends the flow with skip. A failure with isEnable true tries showAd2 with false,
        // so after at most two providers the flow ends in skip.
        TTSplashUtils.showAd(activity, RLY_AD, success -> {
            if (success) {
                skip();
            } else {
                if(isEnable) {
                    showAd2(false);
                } else {
                    skip();
                }
            }
        });
    }

    /**
     * 显示Ad2
     * @param isEnable 当前加载的广告失败后，是否可以使用其它广告
     */
    private static void showAd2(boolean isEnable) {
        // This mirrors showAd1 with the providers swapped, and its fallback passes false so the
        // two methods cannot call each other in a loop.
        QQSplashUtils.showAd(activity, RLY_AD, success -> {
            if (success) {
                skip();
            } else {
                if(isEnable) {
                    showAd1(false);
                } else {
                    skip();
                }
            }
        });
    }

    /**跳过广告*/
    public static void skip() {
        // isSkip is reset only by show, so repeated skip calls from callbacks, errors or the
        // caller deliver the listener call once.
        if(isSkip) {
            return;
        } else {
            isSkip = true;
        }
        // A Handler on the main looper runs the listener on the main thread even when skip is
        // called from a provider callback on another thread. onSkipAdListener is read when the
        // message runs, not when it is sent.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(onSkipAdListener != null) {
                    onSkipAdListener.skip();
                }
            }
        }.sendMessage(new Message());
    }

 }
