/*
 * Runs the membership purchase screen: a phone number and SMS code log the user in, the cached
 * user picks which panel shows and sets the ad library's member flag, and the chosen plan's price
 * shows once it has been fetched. Buying creates an order on the server, then signs a payment
 * request and sends it through the WeChat SDK on a worker thread. The payment result comes back as
 * an event to onMainEvent, which confirms it with the server using a hash built from the stored
 * pay token and then reloads the user. Shared state is the cached user, priceEntity, payToken and
 * the SMS countdown flag.
 */
package www.imxiaoyu.com.musiceditor.module.noad;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.MenuBottomPopupWindow;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.xyad.core.XyAdUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.SortedMap;
import java.util.TreeMap;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.config.WeChatConfig;
import www.imxiaoyu.com.musiceditor.core.http.PointHttp;
import www.imxiaoyu.com.musiceditor.core.http.UserHttp;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicEditorUserEntity;
import www.imxiaoyu.com.musiceditor.module.index.entity.PriceEntity;
import www.imxiaoyu.com.musiceditor.module.member.DeleteUserActivity;
import www.imxiaoyu.com.musiceditor.module.noad.entity.OrderEntity;

public class NoAdActivity extends BaseAppActivity implements View.OnClickListener {

    private LinearLayout llyNotLogin;
    private LinearLayout llyIstLogin;
    private EditText etPhone;
    private TextView tvSendSms;
    private TextView tvPhone;
    private TextView tvTime;
    private EditText etCode;
    private LinearLayout lly6Months;
    private CheckBox cb6Months;
    private LinearLayout llyYear;
    private CheckBox cbYear;
    private TextView tvPrice;
    private ImageView ivMenu;

    private IWXAPI msgApi;                  // 微信支付

    /**
     * Stays null until the getPrice request succeeds; pay() refuses to start while it is null, and
     * switchPrice leaves the price text untouched.
     */
    private PriceEntity priceEntity;        // 价格
    /**
     * Set from the order response in pay() and read back when the payment-finish event arrives,
     * where it goes into the confirmation hash.
     */
    private String payToken;                // 支付授权码

    /**
     * Only updateSmsState resets this to 0, and the click handler ignores taps on the send button
     * while it is 1.
     */
    private int sendSmsState = 0;           // 发送验证码 0：未发送，1：倒计时中

    @Override
    protected int getLayoutId() {
        return R.layout.activity_no_ad;
    }

    @Override
    protected void initView() {

        llyNotLogin = (LinearLayout) findView(R.id.lly_not_login);
        llyIstLogin = (LinearLayout) findView(R.id.lly_is_login);
        etPhone = (EditText) findView(R.id.et_phone);
        etCode = (EditText) findView(R.id.et_code);
        tvPhone = (TextView) findView(R.id.tv_phone);
        tvTime = (TextView) findView(R.id.tv_time);
        tvSendSms = (TextView) findView(R.id.tv_send_sms, this);
        ivMenu = (ImageView) findView(R.id.iv_menu, this);

        findView(R.id.tv_login, this);
        findView(R.id.tv_pay, this);

        lly6Months = (LinearLayout) findView(R.id.lly_6_months, this);
        llyYear = (LinearLayout) findView(R.id.lly_year, this);
        cb6Months = (CheckBox) findView(R.id.cb_6_months, this);
        cbYear = (CheckBox) findView(R.id.cb_year, this);
        tvPrice = (TextView) findView(R.id.tv_price, this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreateActivity() {
        initTitle("会员中心");
        setTitleBack();

        // msgApi must exist before payToWechat runs, so it is created and registered here, before
        // any pay button can be tapped.
        msgApi = WXAPIFactory.createWXAPI(getActivity(), "WECHAT_APP_ID");
        msgApi.registerApp("WECHAT_APP_ID");

        // Both calls run on every open: the login panel is settled from the cache right away,
        // while the price arrives later through a callback.
        updateLoginState();
        updatePrice();
    }

    /**
     * The ids 1019 and 1002 match the ones NoAdEvent sends from deleteUserSuccess and payFinish;
     * the second carries a Boolean, which is unboxed here.
     */
    @Override
    public void onMainEvent(int eventId, Object obj) {
        // 用户注销
        if (eventId == 1019) {
            // After the account is deleted, the cached user and both inputs are cleared so the
            // login panel shows empty again.
            UserCache.setUser(getActivity(), null);
            updateLoginState();
            etCode.setText("");
            etPhone.setText("");
        }
        // 支付结束
        if (eventId == 1002) {
            boolean isOk = (boolean) obj;
            if (isOk) {
                String userPhone = UserCache.getUser(getActivity()).getUserPhone();
                // The server checks the purchase with an MD5 of phone, the pay token from the
                // order and a fixed key, joined by "_me_", so all three must match what the server
                // holds for this order.
                String token = WeChatConfig.md5Password(userPhone + "_me_" + payToken + "_me_" + WeChatConfig.getMd5KeyV1());

                HttpParams params = new HttpParams();
                params.put("phone", userPhone);
                params.put("token", token);
                new UserHttp().paySuccess(params, new OnXyTListener<String>(String.class) {
                    @Override
                    protected void onError(String message, Exception e) {
                        ToastPopupWindow toastWindow = new ToastPopupWindow(getActivity());
                        toastWindow.setContent("未知错误，请您联系官方QQ群群主，反馈该问题。");
                        toastWindow.show();
                    }

                    @Override
                    protected void onSuccess(String result) {
                        // Only the literal string "true" counts as success; any other reply is
                        // routed to the same error popup as a network failure.
                        if (result == null || !result.equals("true")) {
                            onError("未知错误", null);
                            return;
                        }
                        ToastPopupWindow toastWindow = new ToastPopupWindow(getActivity());
                        toastWindow.setContent("恭喜您，购买成功。");
                        toastWindow.show();
                        updateUserInfo();
                    }
                });
            } else {
                ToastUtils.showToast(getActivity(), "支付失败");
            }
        }
    }

    public void sendSms() {
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), "手机号不能为空");
            return;
        }
        // A number passes if it has exactly 11 characters; the digits themselves are not checked
        // here.
        if (phone.length() != 11) {
            ToastUtils.showToast(getContext(), "手机号位数不匹配");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("phone", phone);

        showTextLoading("正在发送验证码");
        new UserHttp().sendSms(params, new OnXyTListener<String>(String.class) {
            @Override
            protected void onError(String message, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getContext(), "验证码发送失败");
            }

            @Override
            protected void onSuccess(String result) {
                ALog.e("结果：" + result);
                dismissTextLoading();

                // A reply other than "true" ends quietly: no toast is shown and the button stays
                // usable.
                if (result == null || !result.equals("true")) {
                    return;
                }
                sendSmsState = 1;
                ToastUtils.showToast(getContext(), "验证码已发送");
                // Starts a 60-step countdown; see updateSmsState for how each tick is scheduled.
                updateSmsState(60);
            }
        });
    }

    public void login() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), "手机号不能为空");
            return;
        }
        if (phone.length() != 11) {
            ToastUtils.showToast(getContext(), "手机号位数不匹配");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getContext(), "验证码不能为空");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("phone", phone);
        params.put("code", code);

        // No loading dialog is shown for login; on success the returned user replaces the cache
        // and the panels switch to the logged-in view.
        new UserHttp().login(params, new OnXyTListener<MusicEditorUserEntity>(MusicEditorUserEntity.class) {
            @Override
            protected void onError(String message, Exception e) {
                ToastUtils.showToast(getContext(), "登录失败");
            }

            @Override
            protected void onSuccess(MusicEditorUserEntity result) {
                if (result == null) {
                    ToastUtils.showToast(getContext(), "登录失败");
                    return;
                }
                UserCache.setUser(getActivity(), result);
                updateLoginState();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_6_months:
                // Tapping either the checkbox or its surrounding row selects the same plan: 0 is
                // six months, 1 is a year.
                switchPrice(0);
                break;
            case R.id.cb_year:
                switchPrice(1);
                break;
            case R.id.lly_6_months:
                switchPrice(0);
                break;
            case R.id.lly_year:
                switchPrice(1);
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_pay:
                pay();
                break;
            case R.id.tv_send_sms:
                // Only while no countdown is running, so a second request cannot be started
                // mid-countdown.
                if (sendSmsState == 0) {
                    sendSms();
                }
                break;
            case R.id.iv_menu: {
                MenuBottomPopupWindow menuWindow = new MenuBottomPopupWindow(getActivity());
                // Logging out clears the cached user, asks the server for points and refreshes the
                // panels, which hides this menu icon again.
                menuWindow.addMenu("退出登录", (v1) -> {
                    UserCache.setUser(getActivity(), null);
                    new PointHttp().getUserPoint();
                    updateLoginState();
                });
                menuWindow.addMenu("注销账号", (v1) -> {
                    // Deletion itself happens in DeleteUserActivity; this screen resets when the
                    // delete-user event comes back.
                    getActivity().startActivity(new Intent(getActivity(), DeleteUserActivity.class));
                });
                menuWindow.showForAlpha();
                break;
            }
        }
    }

    // 更新会员状态
    private void updateLoginState() {
        MusicEditorUserEntity userEntity = UserCache.getUser(getActivity());
        if (userEntity == null) {
            llyNotLogin.setVisibility(View.VISIBLE);
            llyIstLogin.setVisibility(View.GONE);

            ivMenu.setVisibility(View.GONE);
        } else {
            llyNotLogin.setVisibility(View.GONE);
            llyIstLogin.setVisibility(View.VISIBLE);

            ivMenu.setVisibility(View.VISIBLE);

            tvPhone.setText(userEntity.getUserPhone());
            // The member end time is compared with the current time from DateUtil; an end time
            // already passed turns the ad library's member flag off and shows the non-member text.
            if (userEntity.getMemberTimeEnd() < DateUtil.getTimeForInt()) {
                XyAdUtils.setMemberState(false);
                tvTime.setTextColor(ColorUtils.getColor(R.color.gray_8888));
                tvTime.setText("您还不是会员");
            } else {
                XyAdUtils.setMemberState(true);
                tvTime.setTextColor(ColorUtils.getColor(R.color.green_e262));
                tvTime.setText("会员到期时间：  " + DateUtil.int2String(userEntity.getMemberTimeEnd(), "yyyy年MM月dd日"));
            }

            // Runs on every logged-in refresh, including each refresh after login, payment and
            // user-info reload.
            new UserHttp().checkTime();
        }
    }

    private void updatePrice() {
        new UserHttp().getPrice(new HttpParams(), new OnXyTListener<PriceEntity>(PriceEntity.class) {
            @Override
            protected void onError(String message, Exception e) {
                ALog.e("结果2：" + message);
            }

            @Override
            protected void onSuccess(PriceEntity result) {
                // Once prices arrive, the no-argument switchPrice redraws the price for whichever
                // plan is currently checked.
                ALog.e("结果1：" + new Gson().toJson(result));
                priceEntity = result;
                switchPrice();
            }
        });
    }

    /**
     * Keeps the current selection: if the year box is checked it stays on the year, otherwise it
     * falls back to six months, which includes the case where neither box is checked yet.
     */
    private void switchPrice() {
        if (cbYear.isChecked()) {
            switchPrice(1);
        } else {
            switchPrice(0);
        }
    }

    /**
     * All four widgets are cleared first so exactly one plan ends up selected; a type other than 0
     * or 1 leaves both cleared.
     */
    private void switchPrice(int type) {

        lly6Months.setSelected(false);
        llyYear.setSelected(false);
        cb6Months.setChecked(false);
        cbYear.setChecked(false);

        switch (type) {
            case 0: {
                lly6Months.setSelected(true);
                cb6Months.setChecked(true);
                if (priceEntity != null) {
                    tvPrice.setText("¥" + priceEntity.getPresentPriceOf6Months());
                }
                break;
            }
            case 1: {
                llyYear.setSelected(true);
                cbYear.setChecked(true);
                if (priceEntity != null) {
                    tvPrice.setText("¥" + priceEntity.getPresentPriceOfYear());
                }
                break;
            }
        }
    }

    // 更新验证码按钮的倒计时状态
    private void updateSmsState(int time) {
        // Each call shows the remaining seconds and posts itself again one second later with time
        // - 1; starting from 60, the text runs "重发(60s)" down to "重发(1s)", and the call with 0
        // restores the button and resets sendSmsState.
        if (sendSmsState == 0 || time <= 0) {
            sendSmsState = 0;
            tvSendSms.setTextColor(ColorUtils.getColor(R.color.app_title_color));
            tvSendSms.setText("获取验证码");
        } else {
            tvSendSms.setText("重发(" + time + "s)");
            tvSendSms.setTextColor(ColorUtils.getColor(R.color.gray_8888));
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsState(time - 1);
                }
            }, 1000);
        }
    }

    // 更新用户信息
    public void updateUserInfo() {
        // Called after the server confirms payment so the new member end time is loaded into the
        // cache and shown by updateLoginState.
        new UserHttp().getInfo(new HttpParams(), new OnXyTListener<MusicEditorUserEntity>(MusicEditorUserEntity.class) {
            @Override
            protected void onError(String message, Exception e) {
                ToastUtils.showToast(getContext(), "信息更新失败，请重新登录");
            }

            @Override
            protected void onSuccess(MusicEditorUserEntity result) {
                if (result == null) {
                    return;
                }
                UserCache.setUser(getActivity(), result);
                updateLoginState();
            }
        });
    }

    // 下单并调起微信支付
    private void pay() {
        // Ordering needs a logged-in user for the phone number and a loaded price.
        if (UserCache.getUser(getActivity()) == null) {
            ToastUtils.showToast(getActivity(), "请先登录后再购买");
            return;
        }

        if (priceEntity == null) {
            ToastUtils.showToast(getActivity(), "价格获取失败，请检查网络后重新进入本页面重试");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("phone", UserCache.getUser(getActivity()).getUserPhone());

        params.put("type", "2");
        params.put("point", "3");
        showTextLoading("支付中");
        // The order reply must carry a prepay id, or no payment request is built; the two failure
        // toasts differ only by a trailing 1 or 2.
        new UserHttp().getOrder1(params, new OnXyTListener<OrderEntity>(OrderEntity.class) {
            @Override
            protected void onError(String message, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getContext(), "调起支付失败");
            }

            @Override
            protected void onSuccess(OrderEntity result) {
                dismissTextLoading();
                if (result == null) {
                    ToastUtils.showToast(getContext(), "调起支付失败1");
                    return;
                }
                if (TextUtils.isEmpty(result.getPrepay_id())) {
                    ToastUtils.showToast(getContext(), "调起支付失败2");
                    return;
                }
                // Stored before sending, since the confirmation in onMainEvent needs it once the
                // payment result returns.
                payToken = result.getPay_token();
                payToWechat(result.getPrepay_id());
            }
        });
    }

    private void payToWechat(final String prepay_id) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //获得的APPID
                String app_id = WeChatConfig.getAppId();
                //商户号
                String partner_id = WeChatConfig.getPartnerId();
                // 随机串，由时间生成
                String nonce_str = "11" + DateUtil.getTimeForLong();

                String package_value = "Sign=WXPay";
                //时间戳
                long timeStamp = DateUtil.getTimeForInt();
                String time = "" + timeStamp;

                // A TreeMap keeps keys in ascending order, so the signing helper receives the
                // fields in a fixed sequence.
                SortedMap<String, Object> parameters = new TreeMap<String, Object>();
                parameters.put("appid", app_id);
                parameters.put("partnerid", partner_id);
                parameters.put("prepayid", prepay_id);
                parameters.put("package", package_value);
                parameters.put("noncestr", nonce_str);
                parameters.put("timestamp", time);
                String sign = WechatSignUtils.createSign(parameters);

                // Every field copied into the request is the same value that was signed; changing
                // any one without the map would make the signature not match.
                PayReq req = new PayReq();
                req.appId = app_id;
                req.partnerId = partner_id;
                req.prepayId = prepay_id;//后台获取的编号
                req.packageValue = package_value;
                req.nonceStr = nonce_str;
                // 与签名使用同一个时间戳
                req.timeStamp = time;
                req.sign = sign;

                msgApi.sendReq(req);
            }
        };
        // The request is built and sent on a new plain thread rather than on the UI thread.
        new Thread(runnable).start();
    }
}
