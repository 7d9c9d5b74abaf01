package com.syvivel.xyad.core;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnXyAdSkipListener;
import com.syvivel.common.impl.OnXyUmEventListener;

/**
 * 广告工具接口
 */
public interface XyAdManagerListener {


    /**
     * 获得免费去广告时间
     */
    void addFreeNoAdTime();

    /**
     * 获取广告开关状态
     */
    boolean getAdState();

    /**
     * 获取是否处于免费去广告时间
     */
    boolean getFreeNoAdState();

    /**
     * 获得剩余免费去广告时间
     */
    int getFreeNoAdTime();

    /**
     * 是否为vip
     */
    boolean getMemberState();

    /**
     * 获取OAID
     */
    String getOaId();

    /**
     * XyAdManager initialises the QQ and TT SDKs first. It then passes host1, host2, isTest and
     * isCheckVersion unchanged to XyAdUtils.init, which shows the splash ad once it completes.
     */
    void init(Context context, String host1, String host2, boolean isTest, boolean isCheckVersion);

    /**
     * MT广告配置码
     * @param appId 广告appid
     * @param appKey 广告appkey
     * @param appToken 广告apptoken
     * @param advertIdSplash 启动页广告代码id
     * @param advertIdBanner 横幅广告代码id
     * @param advertIdVideo 视频广告代码id
     * @param advertIdCp 插屏广告代码id
     * @param advertIdNative 原生广告代码id
     */
    void initMT(String appId, String appKey, String appToken, String advertIdSplash, String advertIdBanner, String advertIdVideo, String advertIdCp, String advertIdNative);

    /**
     * 广点通广告配置码
     * @param appId 广点通广告appid
     * @param codeIdSplash 启动页广告代码id
     * @param codeIdBanner 横幅广告代码id
     * @param codeIdVideo 视频广告代码id
     * @param codeIdFullscreenVideo 全屏视频广告代码id
     */
    void initQQ(String appId, String codeIdSplash, String codeIdBanner, String codeIdVideo, String codeIdFullscreenVideo);

    /**
     * 头条广告配置码
     * @param appId 头条广告appid
     * @param codeIdSplash 启动页广告代码id
     * @param codeIdBanner 横幅广告代码id
     * @param codeIdVideo 视频广告代码id
     * @param codeIdFullscreenVideo 全屏视频广告代码id
     */
    void initTT(String appId, String codeIdSplash, String codeIdBanner, String codeIdVideo, String codeIdFullscreenVideo);

    /**
     * 设置是否为vip
     */
    void setMemberState(boolean isMember);

    /**
     * 设置OAID
     * @param oaId OAID
     */
    void setOaId(String oaId);

    /**
     * 设置umeng事件
     */
    void setOnUmEventListener(OnXyUmEventListener onXyUmEventListener);

    /**
     * 显示广告
     * @param activity 依赖的Activity。此处不能用getApplicationContext()代替
     * @param advertBanner 横幅容器
     * @param close  banner关闭按键
     * @param position 广告位置
     */
    void showBannerAd(final Activity activity, final RelativeLayout advertBanner, final ImageView close, int position);

    /**
     * 显示开屏广告
     * @param  activity 广告activity
     * @param  skipView 跳过控件
     * @param skipAdListener 跳过广告接口回调
     */
    void showSplashAd(Activity activity, RelativeLayout skipView, OnXyAdSkipListener skipAdListener);

    /**
     * 显示视频广告
     * @param onBooleanListener 广告状态回调
     */
    void showVideoAd(final Activity activity, boolean isReward, OnBooleanListener onBooleanListener);


}
