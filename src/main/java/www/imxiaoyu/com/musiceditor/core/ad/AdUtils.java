/*
 * Static entry points for ads, membership, the OAID and the manifest channel. Almost every method
 * passes its arguments straight to XyAdUtils. The channel methods read the manifest through
 * PackageUtils instead, and the banner overload with a close button hides that button before
 * showing the banner.
 */
package www.imxiaoyu.com.musiceditor.core.ad;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.PackageUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.xyad.base.impl.OnSkipAdListener;
import com.syvivel.xyad.core.XyAdUtils;

/**
 * App side of the ad library: every call goes to XyAdUtils, which keeps the member and ad state.
 */
public class AdUtils {

    /**
     * 当前渠道是否开启广告（渠道校验未通过或超时为 false）
     */
    public static boolean getAdState() {
        // Reads the public field directly, so the result is whatever XyAdUtils holds at the moment
        // of the call; nothing here triggers a new check.
        return XyAdUtils.isAdState;
    }

    /**
     * 设置是否是会员，会员不显示广告
     */
    public static void setMemberState(boolean isMember) {
        XyAdUtils.setMemberState(isMember);
    }

    /**
     * 获得OAID
     */
    public static String getOaId() {
        return XyAdUtils.getOaid();
    }

    /**
     * 友盟渠道，即清单里的 UMENG_CHANNEL
     */
    public static String getUmChannel() {
        // Uses the app-wide context in SystemUtils rather than a caller's Context, so it can be
        // called without an Activity.
        return PackageUtils.getUMengChannel(SystemUtils.context);
    }

    /**
     * 是否是华为渠道
     */
    public static boolean isHuawei() {
        // Calls getUmChannel on every check, so nothing is cached, and compares the result with
        // the literal "huawei".
        return StrUtils.equals(getUmChannel(), "huawei");
    }

    /**
     * 显示开屏广告，结束（跳过、无广告或看完）时回调 skip
     */
    public static void showSplashAd(Activity activity, RelativeLayout splashContainer, OnSkipAdListener onSkipAdListener) {
        XyAdUtils.showSplashAd(activity, splashContainer, onSkipAdListener);
    }

    /**
     * 显示横幅广告
     * @param bannerActivityType 广告所在的页面类型
     */
    public static void showBannerAd(Activity activity, RelativeLayout bannerContainer, int bannerActivityType) {
        XyAdUtils.showBannerAd(activity, bannerContainer, bannerActivityType);
    }

    /**
     * 显示横幅广告，关闭按钮随之隐藏
     */
    public static void showBannerAd(Activity activity, RelativeLayout bannerContainer, ImageView close, int bannerActivityType) {
        // The button is hidden before the banner is requested. A null button is skipped, so
        // callers without one can still use this overload.
        if (close != null) {
            close.setVisibility(View.GONE);
        }
        showBannerAd(activity, bannerContainer, bannerActivityType);
    }

    /**
     * 分离次数的激励视频，回调是否得到奖励
     */
    public static void showSeparateVideo(Activity activity, OnBooleanListener onBooleanListener) {
        XyAdUtils.showVideoAd(activity, true, onBooleanListener);
    }

    /**
     * 看视频免广告，看完后得到一段免广告时间
     */
    public static void showFreeNoAdVideoAd(Activity activity, OnBooleanListener onBooleanListener) {
        XyAdUtils.showFreeNoAdVideoAd(activity, onBooleanListener);
    }
}
