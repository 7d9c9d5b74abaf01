/*
 * Shows a rewarded video from TTVideoUtils or QQVideoUtils and reports the outcome to an
 * OnBooleanListener. show resets the static state, meaning the activity, listener, both one-shot
 * flags and openTime. showVideo then picks a provider by the weights for ad type 4, with a 10/90
 * default. Each provider listener sends error to one fallback to the other provider and then to
 * callback(false), sends reward to callback(true), and sends close to closeVideo. closeVideo
 * grants the reward when more than MIN_VIDEO_TIME has passed since show. callback delivers true
 * and false at most once each per show, on the main looper, so one show can deliver both.
 */
package com.syvivel.xyad.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.base.cache.AdWeightCache;
import com.syvivel.xyad.base.core.XyAdUMUtils;
import com.syvivel.xyad.base.http.entity.MusicAdWeight;
import com.syvivel.xyad.base.impl.OnAdVideoListener;
import com.syvivel.xyad.qq.utils.qq.QQVideoUtils;
import com.syvivel.xyad.tt.utils.tt.TTVideoUtils;

/**
 * 视频工具类
 *
 */
public class VideoUtils {
    /**最短奖励时长*/
    private static final long MIN_VIDEO_TIME = 1000 * 20L;
    /**外部Activity*/
    public static Activity activity;
    /**展示广告监听器*/
    private static OnBooleanListener onBooleanListener;
    /**标记回调是否已执行*/
    private static boolean isSkipTrue;
    /**
     * isSkipFalse guards the false result separately from isSkipTrue, and both are reset only in
     * show.
     */
    private static boolean isSkipFalse;
    /**标记打开时间*/
    private static long openTime;

    /**
     * 回调
     * @param isReward 是否奖励
     */
    public static void callback(boolean isReward) {
        // A repeated reward call returns early, as does a repeated failure call. Only the false
        // path also clears activity.
        if(isReward) {
            if(isSkipTrue) {
                return;
            }
            isSkipTrue = true;
        } else {
            if(isSkipFalse) {
                return;
            }
            isSkipFalse = true;
            activity = null;
        }
        //加入队列
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // sendUmByAdType runs for both true and false deliveries, even when no listener is
                // set. The listener field is read when the message runs.
                super.handleMessage(msg);
                //发送友盟
                XyAdUMUtils.sendUmByAdType("视频-激励");
                if(onBooleanListener != null) {
                    onBooleanListener.callback(isReward);
                }
            }
        }.sendMessage(new Message());
    }

    /**关闭视频广告*/
    private static void closeVideo() {
        //看视频时间
        long logTime = System.currentTimeMillis() - openTime;
        // The activity is cleared whether or not the watch time earns a reward.
        activity = null;
        //如果超过20秒，算奖励
        if(logTime > MIN_VIDEO_TIME) {
            // Closing after 25 s gives 25000 > 20000 and a reward; closing at exactly 20000 ms
            // does not. An early close delivers no false result, and if reward() already fired,
            // isSkipTrue makes this call a no-op.
            callback(true);
        }
    }

    /**
     * 展示视频，需要广告权重
     * @param activity 外部Activity
     * @param isReward 是否支持广告
     * @param onBooleanListener 播放监听器
     */
    public static void show(Activity activity, boolean isReward, OnBooleanListener onBooleanListener) {
        VideoUtils.activity = activity;
        //重置回调标记
        isSkipTrue = false;
        // Clearing both flags lets this show deliver each result once more, even if a previous
        // show already delivered them.
        isSkipFalse = false;
        //赋值监听器
        VideoUtils.onBooleanListener = onBooleanListener;
        //记录开始时间
        openTime = System.currentTimeMillis();

        XyAdUMUtils.sendUmByAdType("视频");

        try {
            showVideo(VideoUtils.activity, isReward);
        } catch (Exception e) {
            ALog.e("广告加载失败：{}", e.toString());
            // Only exceptions thrown synchronously while picking and starting the first provider
            // are turned into a false result here.
            callback(false);
        }
    }

    /**
     * 展示视频，需要广告权重
     * 判断广告的权重，选择展示哪家的广告
     * @param activity 外部Activity
     * @param isReward 是否支持广告
     */
    private static void showVideo(Activity activity, boolean isReward) {
        MusicAdWeight weight = AdWeightCache.getWeight(activity, 4);
        if(weight == null) {
            weight = new MusicAdWeight();
            weight.setAdType(4);
            weight.setWeightTencent(10);
            weight.setWeightToutiao(90);
            weight.setWeightOppo(50);
        }

        // With the default 10/90 weights, sum is 100 and num is 0..99. num < 10 picks Tencent for
        // 10 of the 100 values. If both weights are 0, Toutiao is always picked.
        int sum = weight.getWeightTencent() + weight.getWeightToutiao();
        int num = (int) (Math.random()*sum);

        // With getWeightTencent 10 and sum 100, nums 0 to 9 start with QQVideoUtils and 10 to 99
        // start with TTVideoUtils. Both start with isFirst true.
        if(num < weight.getWeightTencent()) {
            ALog.e("激励视频-优先腾讯广告");
            showVideo2(activity, isReward, true);
        } else {
            ALog.e("激励视频-优先头条广告");
            showVideo1(activity, isReward, true);
        }
    }

    /**
     * 展示ad1
     * @param activity 外部Activity
     * @param isReward 是否支持广告
     * @param isFirst 是否为第一次展示广告
     */
    private static void showVideo1(Activity activity, boolean isReward, boolean isFirst) {
        // isFirst true allows one switch to showVideo2 on error. The switched call passes false,
        // so a second error ends in callback(false).
        TTVideoUtils.getVideo(activity, isReward, new OnAdVideoListener() {
            @Override
            public void close() {
                closeVideo();
            }
            @Override
            public void error() {
                //第一次错误，使用ad2继续展示广告
                if(isFirst) {
                    // The fallback keeps the same activity and isReward, so the second provider
                    // gets the same request.
                    showVideo2(activity, isReward, false);
                } else {
                    callback(false);
                }
            }
            @Override
            public void reward() {
                //给予奖励
                callback(true);
            }
        });
    }

    /**
     * 展示ad2
     * @param activity 外部Activity
     * @param isReward 是否支持广告
     * @param isFirst 是否为第一次展示广告
     */
    private static void showVideo2(Activity activity, boolean isReward, boolean isFirst) {
        // Same wiring as showVideo1 with the providers swapped.
        QQVideoUtils.getVideo(activity, isReward, new OnAdVideoListener() {
            @Override
            public void close() {
                closeVideo();
            }
            @Override
            public void error() {
                //第一次错误，使用ad1继续展示广告
                if(isFirst) {
                    // isFirst false stops the two methods from calling each other more than once.
                    showVideo1(activity, isReward, false);
                } else {
                    callback(false);
                }
            }
            @Override
            public void reward() {
                //给予奖励
                callback(true);
            }
        });
    }

}
