/*
 * A banner shown inside paid or free feature screens that, for non-members, shows a hint, the
 * pay-point balance and buttons leading to the member purchase screen; for members the whole
 * banner is hidden. onCreateView registers a user observer that keeps the cached user and balance
 * text current, then restores the open or collapsed state saved in SettingsCache; onDestroy
 * removes that observer again. usePoint checks the cached balance, asks the server to spend a
 * point behind a loading popup, requests the balance again and reports the outcome to the caller.
 * showNormalModel builds a free-mode instance into a container unless the user chose to hide it.
 */
package www.imxiaoyu.com.musiceditor.module.member;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syvivel.common.base.popup.LoadingPopup;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.xyhttp.impl.OnXyTListener;

import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserDataHelper;
import www.imxiaoyu.com.musiceditor.core.entity.UserEntity;
import www.imxiaoyu.com.musiceditor.core.http.PointHttp;
import www.imxiaoyu.com.musiceditor.core.http.entity.MusicPointFlow;
import www.imxiaoyu.com.musiceditor.core.http.impl.OnUsePointListener;

/**
 *
 * 积分提示
 */

public class PointView extends BaseAppView {

    private TextView tvPointPay;//点卡余额
    private TextView tvToast;//提示文本

    private RelativeLayout rlyBg;//背景框
    private CardView cvMember;//会员背景
    private CardView cvPoint;//点卡背景
    private ImageView ivOpen;//打开按钮

    /**
     * Only changes the bottom menu built in initView: when true it adds the item that hides the
     * banner on free features.
     */
    private boolean isFree = false;//是否是免费模块

    public PointView(Activity activity) {
        super(activity);
    }

    /**
     * 快速使用
     * @return
     */
    public static PointView initForMember(Activity activity){
        // The returned view is not attached anywhere; the caller must add getView() to its own
        // layout.
        PointView pointView = new PointView(activity);
        pointView.setToast("本功能每次使用需1积分，会员可享无限次免费使用");

        return pointView;
    }

    /**
     * Stays null until the first observer update arrives, and checkPoint and usePoint treat null
     * as having no points.
     */
    private UserEntity userEntity;//用户数据
    private UserDataHelper.UserObserver userObserver;
    private void initPoint() {
        // Each view registers its own observer, until its screen is destroyed, and every update
        // rewrites both the cached user and the balance text.
        UserDataHelper.addObserver(userObserver = new UserDataHelper.UserObserver() {
            @Override
            protected void update(UserEntity userEntity) {
                PointView.this.userEntity = userEntity;
                // Assumes every pushed user has a non-null point object, since getPoint() is
                // dereferenced without a check.
                tvPointPay.setText(String.valueOf(userEntity.getPoint().getPayPoint()));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the shared observer list would keep a reference to this view and keep
        // writing to its TextView after the screen is gone.
        UserDataHelper.removeObserver(userObserver);
    }


    private void openOrCloseView() {
        // The hint text is used as the marker of the current state because it is shown and hidden
        // together with both cards.
        if (XyObjUtils.equals(tvToast.getVisibility(), View.GONE)) {
            openOrCloseView(true);
        } else {
            openOrCloseView(false);
        }
    }

    /**
     * 打开或关闭积分模块
     */
    private void openOrCloseView(boolean isOpen) {
        // The state is saved before the views change, so every PointView built later opens the
        // same way through onCreateView.
        SettingsCache.setMemberViewOpen(isOpen);
        if(isOpen){
            tvToast.setVisibility(View.VISIBLE);
            cvMember.setVisibility(View.VISIBLE);
            cvPoint.setVisibility(View.VISIBLE);
            ivOpen.setVisibility(View.GONE);
        }else {
            tvToast.setVisibility(View.GONE);
            cvMember.setVisibility(View.GONE);
            cvPoint.setVisibility(View.GONE);
            ivOpen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放视频
     */
    private void seeView() {
        AdUtils.showSeparateVideo(getActivity(), isSuccess -> {
            if(!isSuccess){
                ToastPopup toast = new ToastPopup(getActivity());
                toast.setContent("广告失败", "暂时拉取不到视频广告或视频加载失败，请检查网络或者重新安装APP之后重试");
                toast.showForAlpha();
                return;
            }
            // Only a fully played video counts: the counter in SettingsCache goes up by one, while
            // a failure shows a toast and leaves it unchanged.
            SettingsCache.setSeparateNumber(SettingsCache.getSeparateNumber() + 1);
        });
    }

    /**
     * 检查点是否足够
     * @return
     */
    public boolean checkPoint(){
        // For example, a loaded user with a pay balance of 0 gives false, and so does a view whose
        // observer has not fired yet.
        return XyObjUtils.isNotEmpty(userEntity) && userEntity.getPoint().getPayPoint() > 0;
    }

    /**
     * 激活显示
     */
    public void activeShow(){
        // Shows the background unconditionally, so it also undoes the hiding that initView applies
        // for members.
        rlyBg.setVisibility(View.VISIBLE);
    }

    /**
     * 显示，免费普通模式下
     * @param rlyView
     */
    public static void showNormalModel(Activity activity, RelativeLayout rlyView){
        if(XyObjUtils.isEmpty(rlyView)){
            return;
        }
        // True means the user asked to hide the banner on free features, set from the bottom menu
        // or the settings screen.
        if (SettingsCache.isShowMember()) {
            rlyView.setVisibility(View.GONE);
        } else {
            rlyView.setVisibility(View.VISIBLE);
            PointView pointView = new PointView(activity);
            pointView.setFree(true);
            // The view is attached before the text is set; setToast posts to the view's queue, so
            // the order does not matter for the text.
            rlyView.addView(pointView.getView());
            pointView.setToast("本功能免费使用，开会员可享无广告等更多特权");
        }
    }


    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_point_item;
    }

    @Override
    protected void initView() {
        tvPointPay = findView(R.id.tv_point_pay);
        tvToast = findView(R.id.tv_toast);

        cvMember = findView(R.id.cv_buy_member);
        cvPoint = findView(R.id.cv_buy_pay);
        // The background is registered here as a click target and fetched again on the next lines
        // to keep a reference to it.
        findView(R.id.rly_bg, this);
        findView(R.id.lly_member, this);
        findView(R.id.lly_pay, this);
        ivOpen = findView(R.id.iv_open, this);

        rlyBg = findView(R.id.rly_bg);
        rlyBg.setVisibility(View.VISIBLE);

        // For members the hint also gets no click listener, so the bottom menu can only open for
        // non-members.
        if(UserCache.getIsMember()){
            //会员不显示任何东西
            rlyBg.setVisibility(View.GONE);
        } else {
            tvToast.setOnClickListener(v -> {
                MenuBottomPopup menuBottomPopup = new MenuBottomPopup(getActivity());
                menuBottomPopup.addMenu("购买会员、积分", v1 -> {
                    MemberActivity.startThisActivity(getActivity());
                });
                menuBottomPopup.addMenu("缩放积分模块", v1 -> {
                    openOrCloseView(false);
                });
                if (isFree) {
                    menuBottomPopup.addMenu("隐藏免费功能的积分模块", v1 -> {
                        // Only the saved flag changes; the current banner stays visible because
                        // showNormalModel reads the flag only when it builds one.
                        SettingsCache.setShowMember(true);
                        ToastPopup toast = new ToastPopup(getActivity());
                        toast.setContent("隐藏成功", "重新进入页面生效，如需再次打开，可前往设置中心开启。");
                        toast.showForAlpha();
                    });
                }
                menuBottomPopup.showForAlpha();
            });
        }

    }

    @Override
    protected void onCreateView() {
        initPoint();

        openOrCloseView(SettingsCache.isMemberViewOpen());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_member:
            case R.id.lly_pay:
                MemberActivity.startThisActivity(getActivity());
                break;
            case R.id.rly_bg:
                // Tapping the background toggles, while the small open icon can only expand.
                openOrCloseView();
                break;
            case R.id.iv_open:
                openOrCloseView(true);
                break;
        }
    }

    /*****************************************************************************************************
     *
     * 文本设置
     *
     ****************************************************************************************************/
    public void setToast(String textToast) {
        // Empty or null text leaves whatever hint is already shown.
        if(StrUtils.isEmpty(textToast)){
            return;
        }
        // The text change goes through the view's message queue, so callers can call this right
        // after constructing the view.
        getView().post(() -> tvToast.setText(textToast));
    }

    /*****************************************************************************************************
     *
     * 积分使用功能
     *
     ****************************************************************************************************/
    public void usePoint(int serviceType, OnUsePointListener onUsePointListener){
        // Wraps the caller's listener so that a null listener is tolerated on both outcomes.
        OnUsePointListener listener = new OnUsePointListener() {
            @Override
            public void error() {
                if(onUsePointListener != null){
                    onUsePointListener.error();
                }
            }

            @Override
            public void success(int pointCardType, Integer pointFlowId) {
                if(onUsePointListener != null){
                    onUsePointListener.success(pointCardType, pointFlowId);
                }
            }
        };

        // No user data yet: the caller gets error() immediately and no toast is shown.
        if(Objects.isNull(userEntity)){
            listener.error();
            return;
        }

        ToastPopup toastPopupWindow = new ToastPopup(getActivity());
        // The check uses the locally cached balance; the server can still reject the spend, which
        // ends in onError.
        if(userEntity.getPoint().getPayPoint() > 0) {
            LoadingPopup loadingPopupWindow = new LoadingPopup(getActivity());
            loadingPopupWindow.show();
            PointHttp pointHttp = new PointHttp();
            pointHttp.usePoint(serviceType, new OnXyTListener<MusicPointFlow>(MusicPointFlow.class) {
                @Override
                protected void onError(String msg, Exception e) {
                    loadingPopupWindow.dismiss();
                    //积分不足或者网络异常
                    listener.error();
                    toastPopupWindow.setContent("积分抵扣失败", "请检查您的网络是否畅通或积分余额是否充足，然后重新上传。");
                    toastPopupWindow.show();
                }

                @Override
                protected void onSuccess(MusicPointFlow objData) {
                    loadingPopupWindow.dismiss();
                    // An empty response goes through onError, so the caller gets error() and the
                    // user sees the same failure toast.
                    if(Objects.isNull(objData)){
                        onError("未知错误", null);
                        return;
                    }
                    //积分使用成功
                    new PointHttp().getUserPoint();
                    listener.success(objData.getPayType(), objData.getPointId());
                }
            });
        } else {
            //余额不足
            toastPopupWindow.setContent("积分抵扣失败", "您当前没有可抵扣的积分，请获取积分后重新上传。");
            toastPopupWindow.show();
        }
    }

}
