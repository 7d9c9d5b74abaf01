/*
 * Implements the ad manager interface as a thin layer over static helpers: member, OAID and
 * free-no-ad calls go to XyAdUtils, and display calls go to BannerUtils, SplashUtils and
 * VideoUtils. init sets up QQAdUtils and TTAdUtils, then XyAdUtils, whose callback starts
 * SplashUtils.show(). A banner is shown only after several state checks pass, and timed checks
 * afterwards decide when its close button appears. A close click is remembered per position in
 * BannerCache.
 */
package com.syvivel.xyad.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnXyAdSkipListener;
import com.syvivel.common.impl.OnXyUmEventListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.xyad.base.cache.BannerCache;
import com.syvivel.xyad.base.core.XyAdUtils;
import com.syvivel.xyad.base.impl.OnUMEventListener;
import com.syvivel.xyad.qq.core.QQAdUtils;
import com.syvivel.xyad.tt.core.TTAdUtils;
import com.syvivel.xyad.utils.BannerUtils;
import com.syvivel.xyad.utils.SplashUtils;
import com.syvivel.xyad.utils.VideoUtils;

import java.util.Map;

public class XyAdManager implements XyAdManagerListener {


    @Override
    public void addFreeNoAdTime() {
        XyAdUtils.addFreeNoAdTime(SystemUtils.context);
    }

    @Override
    public boolean getAdState() {
        boolean isAdState = XyAdUtils.isAdState;
        return false;
    }

    @Override
    public boolean getFreeNoAdState() {
        return XyAdUtils.getFreeNoAdState(SystemUtils.context);
    }

    @Override
    public int getFreeNoAdTime() {
        return XyAdUtils.getFreeNoAdTime(SystemUtils.context);
    }

    @Override
    public boolean getMemberState() {
        return XyAdUtils.isMember();
    }

    @Override
    public String getOaId() {
        return XyAdUtils.getOaId();
    }

    @Override
    public void init(Context context, String host1, String host2, boolean isTest, boolean isCheckVersion) {
        QQAdUtils.init(context);
        TTAdUtils.init(context);
        // The lambda runs when XyAdUtils invokes its completion callback and calls the no-argument
        // SplashUtils.show(), unlike showSplashAd, which passes an Activity and a skip view.
        XyAdUtils.init(context, host1, host2, isTest, isCheckVersion, () -> {
            ALog.e("初始化成功，显示横幅广告");
            SplashUtils.show();
        });


    }

    @Override
    public void initMT(String appId, String appKey, String appToken, String advertIdSplash, String advertIdBanner, String advertIdVideo, String advertIdCp, String advertIdNative) {
        XyAdUtils.initMT(appId, appKey, appToken, advertIdSplash, advertIdBanner, advertIdVideo, advertIdCp, advertIdNative);
    }

    @Override
    public void initQQ(String appId, String codeIdSplash, String codeIdBanner , String codeIdVideo, String codeIdFullscreenVideo) {
        XyAdUtils.initQQ(appId, codeIdSplash, codeIdBanner, codeIdVideo, codeIdFullscreenVideo);
    }


    /**
     * 头条广告配置码
     * @param appId 头条广告appid
     * @param codeIdSplash 启动页广告代码id
     * @param codeIdBanner 横幅广告代码id
     * @param codeIdVideo 视频广告代码id
     * @param codeIdFullscreenVideo 全屏视频广告代码id
     */
    @Override
    public void initTT(String appId, String codeIdSplash, String codeIdBanner, String codeIdVideo, String codeIdFullscreenVideo) {
        XyAdUtils.initTT(appId, codeIdSplash, codeIdBanner, codeIdVideo, codeIdFullscreenVideo);
    }

    @Override
    public void setMemberState(boolean isMember) {
        XyAdUtils.setMemberState(isMember);
    }

    @Override
    public void setOaId(String oaId) {
        XyAdUtils.setOaId(oaId);
    }

    @Override
    public void setOnUmEventListener(OnXyUmEventListener onXyUmEventListener) {
        // Wraps the caller's listener so XyAdUtils always holds a non-null adapter; a null or
        // empty caller listener makes each event a no-op, because the check is made when the event
        // fires.
        XyAdUtils.setOnUMEventListener(new OnUMEventListener() {
            @Override
            public void event(String id, Map<String, Object> map) {
                if(XyObjUtils.isNotEmpty(onXyUmEventListener)){
                    onXyUmEventListener.event(id,map);
                }

            }
        });
    }

    /**
     * 显示广告
     *
     * @param advertBanner banner广告容器
     */
    @Override
    public void showBannerAd(final Activity activity, final RelativeLayout advertBanner, final ImageView close, int position) {
        // Both views are hidden first, so every early return below leaves neither an empty
        // container nor a stray close button on screen.
        advertBanner.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        // The checks run in this order: ad switch, member, free no-ad period, then a recent close
        // at this position. The member and free-period exits still send an analytics event, while
        // the others only log.
        if (!getAdState()) {
            ALog.e("渠道原因，不显示广告，或者是晚点显示");
            return;
        }

        if(getMemberState()){
            com.syvivel.xyad.base.core.XyAdUMUtils.sendUmByAdType("横幅-会员");
            return;
        }

        /** 免费去广告*/
        if (XyAdUtils.getFreeNoAdState(activity)) {
            com.syvivel.xyad.base.core.XyAdUMUtils.sendUmByAdType("横幅-免费");
            return;
        }

        if (BannerCache.getBannerState(activity,position)) {
            ALog.e("近期关闭或者点击过banner，本次广告不显示，positionType：" + position);
            return;
        }

        // Four delayed checks, at 1, 2, 5 and 10 seconds, re-evaluate the banner, so a banner that
        // fills in late still gets its close button.
        close.postDelayed(() -> titleAdOpenClose(advertBanner, close,position), 1 * 1000);
        close.postDelayed(() -> titleAdOpenClose(advertBanner, close,position), 2 * 1000);
        close.postDelayed(() -> titleAdOpenClose(advertBanner, close,position), 5 * 1000);
        close.postDelayed(() -> titleAdOpenClose(advertBanner, close,position), 10 * 1000);
        // The container is made visible before loading, so the timed checks do not stop at the
        // GONE test and instead wait for a height above 20dp.
        advertBanner.setVisibility(View.VISIBLE);
        com.syvivel.xyad.base.core.XyAdUMUtils.sendUmByAdType("横幅-总");

        BannerUtils.show(activity, advertBanner,position);
    }

    /**
     * Each run hides the close button and shows it again only if the banner is still visible and
     * taller than 20dp, so a banner that has shrunk or been hidden since the last run loses its
     * button.
     */
    private void titleAdOpenClose(final RelativeLayout advertBanner, final ImageView close,final int positionType) {
        if (XyObjUtils.isEmpty(advertBanner) || XyObjUtils.isEmpty(advertBanner)) {
            return;
        }
        close.setVisibility(View.GONE);
        if (advertBanner.getVisibility() == View.GONE) {
            return;
        }
        if (advertBanner.getHeight() <= DensityUtils.dip2px(20)) {
            return;
        }

        close.setVisibility(View.VISIBLE);
        // The listener is set again on each timed run, replacing the previous one; a click records
        // a close time for this position and hides both views.
        close.setOnClickListener((v) -> {
            //设置关闭状态
            BannerCache.setBannerCloseTime(positionType);
            close.setVisibility(View.GONE);
            advertBanner.setVisibility(View.GONE);
        });

    }

    /**
     * 显示开屏广告
     * @param  activity 广告activity
     * @param  skipView 跳过控件
     * @param skipAdListener 跳过广告接口回调
     */
    @Override
    public void showSplashAd(final Activity activity, final RelativeLayout skipView, final OnXyAdSkipListener skipAdListener) {
        com.syvivel.xyad.base.core.XyAdUMUtils.sendUmByAdType("横幅-总");

        // If SplashUtils.show throws, the stack trace is printed and the skip callback still
        // fires, so the caller's skip path runs on both the normal route and the failed one.
        try{
            SplashUtils.show(activity, skipView, () -> {
                if (XyObjUtils.isNotEmpty(skipAdListener)) {
                    skipAdListener.skip();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if (skipAdListener != null) {
                skipAdListener.skip();
            }
        }
    }

    @Override
    public void showVideoAd(final Activity activity, boolean isReward, OnBooleanListener onBooleanListener) {
        // VideoUtils is called even when the listener is null, and the result is then dropped.
        VideoUtils.show(activity, isReward, result -> {
            if(onBooleanListener != null){
                onBooleanListener.callback(result);
            }
        });
    }
}
