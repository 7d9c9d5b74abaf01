/*
 * Drives a membership and points purchase screen. Views are bound in initView, and
 * onCreateActivity registers the WeChat API, subscribes to user data changes, starts the member
 * price fetch, preselects 10 points and refreshes the cached user. Login is two steps: sendSms
 * requests a code and runs a 60-second resend countdown, then login stores the returned user in
 * UserCache and redraws through updateLoginState. Buying a plan or points goes through pay, which
 * asks the server for an order and passes its prepay fields to payToWechat; onMainEvent reacts to
 * type 1002 and refreshes user info. The shared state is the fetched priceEntity array, the chosen
 * selectPoint and the sendSmsState flag that blocks resends.
 */
package www.imxiaoyu.com.musiceditor.module.member;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.KeyboardUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserDataHelper;
import www.imxiaoyu.com.musiceditor.core.entity.AppPointEntity;
import www.imxiaoyu.com.musiceditor.core.entity.UserEntity;
import www.imxiaoyu.com.musiceditor.core.http.PointHttp;
import www.imxiaoyu.com.musiceditor.core.http.UserHttp;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.http.entity.MemberPriceEntity;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicEditorUserEntity;
import www.imxiaoyu.com.musiceditor.module.member.entity.Order1Entity;

public class MemberActivity extends BaseAppActivity implements View.OnClickListener {


    /**
     * Exact phone length that both sendSms and login require; any shorter or longer input is
     * rejected with a toast before a request is made.
     */
    private final static int PHONE_NUM_SIZE = 11;
    /**
     * sendSms accepts a response only when it is exactly equal to this string; anything else,
     * including an empty body, is routed to onError.
     */
    private final static String RESPONSE_TRUE = "true";


    /**
     * Created and registered in onCreateActivity and unregistered in finish; payToWechat sends
     * every PayReq through it, so it must exist before any payment starts.
     */
    private IWXAPI msgApi;

    private CardView cvBuyMember;
    private TextView tvMemberState;
    private EditText etPhone;
    private EditText etCode;

    /**
     * Four plan boxes bound in initView; index i pairs with priceEntity[i] in initPrice,
     * switchPrice and pay, so box order and plan order must match.
     */
    private CheckBox[] cbMemberPrice = new CheckBox[4];
    private TextView tvPrice;

    private LinearLayout llyNotLogin;
    private LinearLayout llyIsLogin;

    private TextView tvPhone;
    private ImageView ivMenu;
    private TextView tvSendSms;

    private CheckBox cbPoint1;
    private CheckBox cbPoint2;
    private CheckBox cbPoint5;
    private CheckBox cbPoint10;
    private CheckBox cbPoint20;
    private CheckBox cbPointOther;
    private TextView tvPointPrice;
    private TextView tvPointPay;

    private CheckBox cbPolicy;


    //接口返回
    private String payToken;
    /**
     * Plans returned by getPrice; null until that call succeeds, and pay refuses to run while it
     * is null. Prices arrive in cents and are shown after dividing by 100.
     */
    private MemberPriceEntity[] priceEntity;

    /**
     * Set to 1 after a successful send and back to 0 when the countdown ends; onClick ignores send
     * taps while it is 1.
     */
    private int sendSmsState = 0;//0-未发送验证码，1-已发验证码

    /**
     * Points count currently chosen; pay sends it as pointNumber, and switchPoint shows the same
     * number as the price, so 10 shows ¥10.00.
     */
    private int selectPoint = 5;

    //================================================================================

    public static void startThisActivity(Context context) {
        context.startActivity(new Intent(context, MemberActivity.class));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member;
    }

    @Override
    protected void initView() {

        cvBuyMember = findView(R.id.cv_buy_member);
        tvMemberState = findView(R.id.tv_member_state);
        etPhone = findView(R.id.et_phone);
        etCode = findView(R.id.et_code);

        // Every id that onClick switches on is bound here with this as the second argument; the
        // other views are only read or updated.
        tvPointPay = findView(R.id.tv_point_pay,this);
        findView(R.id.tv_login,this);
        findView(R.id.tv_pay,this);
        findView(R.id.tv_point_pay_btn,this);
        cbMemberPrice[0] = findView(R.id.cb_member_price_1,this);
        cbMemberPrice[1] = findView(R.id.cb_member_price_2,this);
        cbMemberPrice[2] = findView(R.id.cb_member_price_3, this);
        cbMemberPrice[3] = findView(R.id.cb_member_price_4,this);
        tvPrice = findView(R.id.tv_price,this);

        llyNotLogin = findView(R.id.lly_not_login);
        llyIsLogin = findView(R.id.lly_is_login);
        tvPhone = findView(R.id.tv_phone);
        ivMenu = findView(R.id.iv_menu, this);
        tvSendSms = findView(R.id.tv_send_sms, this);

        cbPoint1 = findView(R.id.cb_point_1,this);
        cbPoint2 = findView(R.id.cb_point_2,this);
        cbPoint5 = findView(R.id.cb_point_5,this);
        cbPoint10 = findView(R.id.cb_point_10,this);
        cbPoint20 = findView(R.id.cb_point_20,this);
        cbPointOther = findView(R.id.cb_point_other,this);
        tvPointPrice = findView(R.id.tv_point_price);

        findView(R.id.tv_yonghu,this);
        cbPolicy = findView(R.id.cb_policy);

        // getRight of a child that has not been laid out is 0, so the 200 ms delay lets each strip
        // scroll to its measured right edge and bring the rightmost options into view.
        try {
            //HorizontalScrollView滑动到最右边
            getView().postDelayed(() -> {

                HorizontalScrollView svMember = findView(R.id.sv_member);
                HorizontalScrollView svPoint = findView(R.id.sv_point);
                View innerMember = svMember.getChildAt(0);
                svMember.scrollTo(innerMember.getRight(),0);

                View innerPoint = svPoint.getChildAt(0);
                svPoint.scrollTo(innerPoint.getRight(),0);


            },200);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Plan boxes map to switchPrice indexes 0 to 3, preset point boxes pass their face value
        // to switchPoint, and the other-points box opens inputPoint for a custom amount.
        switch (v.getId()){
            case R.id.tv_pay:
                pay(false);
                break;
            case R.id.tv_point_pay_btn:
                pay(true);
                break;
            case R.id.tv_login:
                // Login goes ahead only while the policy box is checked; the keyboard is hidden
                // before the request is sent.
                if(!cbPolicy.isChecked()){
                    ToastUtils.showToast(getActivity(),"请先同意用户协议");
                    return;
                }
                KeyboardUtils.HideKeyboard(v);
                login();
                break;

            case R.id.cb_member_price_1:
                switchPrice(0);
                break;
            case R.id.cb_member_price_2:
                switchPrice(1);
                break;
            case R.id.cb_member_price_3:
                switchPrice(2);
                break;
            case R.id.cb_member_price_4:
                switchPrice(3);
                break;
            case R.id.iv_menu:{
                MenuBottomPopup popup = new MenuBottomPopup(getActivity());
                // Logging out clears the cached user, refetches points so the points view follows,
                // then redraws the logged-out layout.
                popup.addMenu("退出登录",menuView -> {
                    UserCache.setUser(getActivity(),null);
                    new PointHttp().getUserPoint();//退出登录后，刷新我的积分
                    updateLoginState();
                });
                popup.addMenu("全部积分",menuView -> PointListActivity.startThisActivity(getActivity()));
                popup.addMenu("支付历史",menuView -> getActivity().startActivity(new Intent(getActivity(),OrderHistoryActivity.class)));
                popup.addMenu("注销账号",menuView -> getActivity().startActivity(new Intent(getActivity(),DeleteUserActivity.class)));
                popup.showForAlpha();
                break;
            }
            case R.id.tv_send_sms:
                // Taps during the countdown, while the state is 1, do nothing, so a second code
                // cannot be requested until it ends.
                if(sendSmsState == 0){
                    sendSms();
                }
                break;
            case R.id.cb_point_1:
                switchPoint(1);
                break;
            case R.id.cb_point_2:
                switchPoint(2);
                break;
            case R.id.cb_point_5:
                switchPoint(5);
                break;
            case R.id.cb_point_10:
                switchPoint(10);
                break;
            case R.id.cb_point_20:
                switchPoint(20);
                break;
            case R.id.cb_point_other:
                inputPoint();
                break;
            case R.id.tv_point_pay:
                //进入积分列表
                PointListActivity.startThisActivity(getActivity());
                break;
            case R.id.tv_yonghu:
                AppRoute.startDirectionActivity(getActivity(), ApiConfig.YONGHU.getTitle(),ApiConfig.YONGHU.getUrl());
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        //标题
        initTitle("会员中心");
        setTitleBack();

        // The app is registered with the same id that was passed to createWXAPI.
        msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        //监听用户信息的变更
        UserDataHelper.addObserver(new UserDataHelper.UserObserver(){
            @Override
            protected void update(UserEntity userEntity) {
                updateLoginView(userEntity.getUser());
                updatePointView(userEntity.getVideoPoint(),userEntity.getPoint());
            }
        });

        //初始化数据
        updatePrice();//获取价格
        switchPoint(10);//设置积分初始值


        // Refreshes the user from the server when one is cached; with no user it only resets the
        // cached points.
        updateUserInfo();//检查当前是否已经登录



    }



    /**
     * Checks, in order, that the phone is not empty, that it has exactly 11 characters and that
     * the code is not empty, stopping at the first failure with a toast. On success a non-null
     * user is cached, the layout is redrawn and points are refetched; a null result is reported as
     * a failed login, the same as an error.
     */
    public void login(){
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), "手机号不能为空");
            return;
        }

        if (phone.length() != PHONE_NUM_SIZE) {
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
        new UserHttp().login(phone, code, new OnXyTListener<MusicEditorUserEntity>(MusicEditorUserEntity.class) {
            @Override
            protected void onError(String errorMsg, Exception e) {
                ToastUtils.showToast(getContext(),"登录失败");
            }

            @Override
            protected void onSuccess(MusicEditorUserEntity o) {
                if(o == null){
                    ToastUtils.showToast(getContext(),"登录失败");
                }else{
                    UserCache.setUser(getActivity(),o);
                    updateLoginState();
                    new PointHttp().getUserPoint();//重新获取积分数据
                }
            }
        });
    }


    /**
     * 初始化价格栏
     */
    private void initPrice(){
        // Only the labels are set here. With more plans than boxes the extra plans are skipped,
        // and with fewer plans the remaining boxes keep their layout text; for example, 3 plans
        // label boxes 0 to 2 and box 3 is left unchanged.
        if(XyObjUtils.isEmpty(priceEntity)){
            return;
        }

        for(int i = 0;i < priceEntity.length;i++){
            if(i < cbMemberPrice.length){
                cbMemberPrice[i].setText(priceEntity[i].getProductName());
            }
        }

    }

    /**
     * 切换钱
     * @param index
     */
    private void switchPrice(int index){
        // All four boxes are unchecked first so that exactly one ends up checked, which pay relies
        // on when it scans for the chosen plan. If prices are not loaded the box is still checked
        // but the price label is left as it was. Example: a realPrice of 1990 cents becomes 19.9
        // after dividing by 100 and rounding to two places.
        if(XyObjUtils.isEmpty(cbMemberPrice)){
            ToastUtils.showToast(getActivity(),"获取会员价格失败，请检查网络后重新打开本页面");
            return;
        }

        for(CheckBox cb : cbMemberPrice){
            cb.setChecked(false);
        }

        switch (index){
            case 0:
                cbMemberPrice[0].setChecked(true);
                if(priceEntity != null){
                    tvPrice.setText(StrUtils.format("¥{}", DoubleUtils.round(priceEntity[0].getRealPrice() / 100.00,2)));
                }
                break;
            case 1:
                cbMemberPrice[1].setChecked(true);
                if(priceEntity != null){
                    tvPrice.setText(StrUtils.format("¥{}", DoubleUtils.round(priceEntity[1].getRealPrice() / 100.00,2)));
                }
                break;
            case 2:
                cbMemberPrice[2].setChecked(true);
                if(priceEntity != null){
                    tvPrice.setText(StrUtils.format("¥{}",DoubleUtils.round(priceEntity[2].getRealPrice() / 100.00,2)));
                }
                break;
            case 3:
                cbMemberPrice[3].setChecked(true);
                if(priceEntity != null){
                    tvPrice.setText(StrUtils.format("¥{}",DoubleUtils.round(priceEntity[3].getRealPrice() / 100.00,2)));
                }
                break;
        }
    }


    /**
     * 更新价格
     */
    private void updatePrice(){
        //获取会员会员价格
        UserHttp userHttp = new UserHttp();
        // On success the array is stored, an empty array is treated as an error through onError,
        // and otherwise the boxes are labelled and index 2 is preselected.
        userHttp.getPrice(new OnXyTListener<MemberPriceEntity[]>(MemberPriceEntity[].class) {
            @Override
            protected void onError(String errorMsg, Exception e) {
                ToastUtils.showToast(getActivity(),StrUtils.format("获取会员价格失败：{}",errorMsg));
                ALog.e("结果2："+errorMsg);
            }

            @Override
            protected void onSuccess(MemberPriceEntity[] priceEntity) {
                ALog.e("结果1："+new Gson().toJson(priceEntity));

                MemberActivity.this.priceEntity = priceEntity;
                if(XyObjUtils.isEmpty(MemberActivity.this.priceEntity)){
                    onError("未知错误",null);
                    return;
                }

                initPrice();
                switchPrice(2);//切换默认价格

            }
        });
    }


    /**
     * 刷新登录状态
     */
    private void updateLoginState() {
        // Reads the cached user. A null user shows the login form and hides the menu; otherwise it
        // shows the phone number, hands member state to updateLoginView and calls checkTime.
        MusicEditorUserEntity user = UserCache.getUser(getActivity());
        if (user == null) {
            llyNotLogin.setVisibility(View.VISIBLE);
            llyIsLogin.setVisibility(View.GONE);
            ivMenu.setVisibility(View.GONE);
        } else {
            llyNotLogin.setVisibility(View.GONE);
            llyIsLogin.setVisibility(View.VISIBLE);
            ivMenu.setVisibility(View.VISIBLE);

            tvPhone.setText(user.getUserPhone());

            //更新用户
            updateLoginView(user);

            //检查服务器和客服端的时间
            new UserHttp().checkTime();
        }
    }

    /**
     * 登录视图变化
     * @param user
     */
    private void updateLoginView(MusicEditorUserEntity user){
        // The buy card is shown first and hidden again only in the permanent-member branch below.
        cvBuyMember.setVisibility(View.VISIBLE);

        if(Objects.isNull(user)) {
            ALog.e("Objects没登录");
            llyNotLogin.setVisibility(View.VISIBLE);
            llyIsLogin.setVisibility(View.GONE);
            return;
        }else{
            llyNotLogin.setVisibility(View.GONE);
            llyIsLogin.setVisibility(View.VISIBLE);
        }

        tvPhone.setText(user.getUserPhone());

        //会员时间的逻辑
        if(user.getMemberTimeEnd() == -1){
            tvMemberState.setTextColor(ColorUtils.getColor(R.color.green_e262));
            tvMemberState.setText(StrUtils.format("永久会员"));
            cvBuyMember.setVisibility(View.GONE);//无需显示会员卡
        }else if(user.getMemberTimeEnd() < DateUtil.getTimeForInt()){
            AdUtils.setMemberState(false);

            tvMemberState.setTextColor(ColorUtils.getColor(R.color.gray_8888));
            tvMemberState.setText("您还不是会员");
        }else{
            AdUtils.setMemberState(true);

            tvMemberState.setTextColor(ColorUtils.getColor(R.color.green_e262));
            tvMemberState.setText(StrUtils.format("有效期:{}", DateUtil.int2String(user.getMemberTimeEnd(),"yyyy年MM月dd日")));
        }
    }

    /**
     * 视图积分
     * @param videoPoint
     */
    private void updatePointView(int videoPoint,AppPointEntity point){
        // Shows the paid points balance taken from the point entity.
        tvPointPay.setText(String.valueOf(point.getPayPoint()));
    }


    /**
     * 发送验证码
     */
    public void sendSms() {
        // Applies the same phone checks as login. A loading indicator covers the request and is
        // dismissed on both the error and the success path. Success requires the body to be
        // exactly "true"; then the state becomes 1 and a 60-second countdown starts.
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), "手机号不能为空");
            return;
        }

        if (phone.length() != PHONE_NUM_SIZE) {
            ToastUtils.showToast(getContext(), "手机号位数不匹配");
            return;
        }


        HttpParams params = new HttpParams();
        params.put("phone", phone);
        showTextLoading("正在发送验证码");
        new UserHttp().sendSms(phone, new OnXyTListener<String>(String.class) {
            @Override
            protected void onError(String errorMsg, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getContext(),"验证码发送失败");
            }

            @Override
            protected void onSuccess(String o) {
                ALog.e("结果："+o);

                dismissTextLoading();

                if (StrUtils.isEmpty(o) || !Objects.equals(o, RESPONSE_TRUE)) {
                    onError("未知错误",null);
                    return;
                }

                sendSmsState = 1;
                ToastUtils.showToast(getContext(), "验证码已发送");

                updateSmsState(60);//重新发送倒计时
            }
        });
    }

    /**
     * 验证码重发倒计时
     * @param time
     */
    private void updateSmsState(int time){
        // Counts down by recursion: each call shows the remaining seconds and posts itself one
        // second later with time - 1. Reaching 0, or finding the state already reset to 0,
        // restores the button label and leaves the state at 0. Example: 60 shows 重发(60s), and
        // after 60 posts time is 0 and the label resets.
        if(sendSmsState == 0 || time <= 0){
            sendSmsState = 0;
            tvSendSms.setTextColor(ColorUtils.getColor(R.color.app_title_color));
            tvSendSms.setText("获取验证码");
            return;
        }

        tvSendSms.setText(StrUtils.format("重发({}s)",time));
        tvSendSms.setTextColor(ColorUtils.getColor(R.color.gray_8888));
        getView().postDelayed(() ->{
            updateSmsState(time - 1);
        },1000);
    }




    /**
     * Needs a cached user and loaded prices. For points, type stays 2 and pointNumber is
     * selectPoint. For a plan, type comes from the checked plan's payType and pointNumber stays
     * null; if no box is checked, type stays 0 and pointStr stays empty. pointStr carries the
     * point count or the plan price in yuan to UMengUtils.memberPay.
     */
    private void pay(boolean point){
        if(UserCache.getUser(getActivity()) == null){
            ToastUtils.showToast(getActivity(),"请先登录后再购买");
            return;
        }

        if(priceEntity == null){
            ToastUtils.showToast(getActivity(),"价格获取失败，请检查网络后重新进入本页面重试");
            return;
        }

        int type = 2;
        Integer pointNumber = null;
        String pointStr = "";
        if(point){
            pointNumber = this.selectPoint;
            pointStr = String.valueOf(this.selectPoint);
        }else{
            type = 0;
            for(int i = 0;i < cbMemberPrice.length;i++){
                if(cbMemberPrice[i].isChecked()){
                    type = priceEntity[i].getPayType();
                    pointStr = String.valueOf(DoubleUtils.round(priceEntity[i].getRealPrice() / 100.00,2));
                }
            }
        }

        UMengUtils.memberPay(pointStr);
        showTextLoading("支付中");
        UserHttp userHttp = new UserHttp();
        // The order must be non-null and carry a non-empty prepay id; the two failures show
        // different toasts, 1 and 2, so the cause can be told apart.
        userHttp.getOrder1(type, pointNumber, new OnXyTListener<Order1Entity>(Order1Entity.class) {
            @Override
            protected void onError(String errorMsg, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getContext(),"调起支付失败");
            }

            @Override
            protected void onSuccess(Order1Entity entity) {
                dismissTextLoading();

                if(entity == null) {
                    ToastUtils.showToast(getContext(),"调起支付失败1");
                    return;
                }

                if(TextUtils.isEmpty(entity.getPrepayid())) {
                    ToastUtils.showToast(getContext(),"调起支付失败2");
                    return;
                }

                payToWechat(entity);

            }
        });
    }


    /**
     * Copies the server's signed order fields unchanged into a PayReq and sends it through msgApi
     * on a new thread. No result is read here; the screen reacts to payment results in
     * onMainEvent.
     */
    private void payToWechat(Order1Entity entity){
        Runnable payRunnable = () -> {
            PayReq request = new PayReq();
            request.appId = entity.getAppId();
            request.partnerId = entity.getPartnerid();
            request.prepayId= entity.getPrepayid();
            request.packageValue = entity.getPackageVal();
            request.nonceStr= entity.getNonceStr();
            request.timeStamp= entity.getTimeStamp();
            request.sign= entity.getSign();

            msgApi.sendReq(request);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Shows a video ad through AdUtils.showSeparateVideo; on success the separate counter in
     * SettingsCache goes up by one, and on failure a popup explains that the ad could not load.
     */
    private void seeVideo(){
        AdUtils.showSeparateVideo(getActivity(),(result) ->{
            if(!result){
                ToastPopup popup = new ToastPopup(getActivity());
                popup.setContent("广告失败","暂时拉取不到视频广告或视频加载失败，请检查网络或者重新安装APP之后重试");
                popup.showForAlpha();
            }else{
                SettingsCache.setSeparateNumber(SettingsCache.getSeparateNumber() + 1);
            }
        });
    }






    /***********************************积分*************************************************/

    /**
     *
     * 输入积分
     */
    private void inputPoint(){
        // Reapplies the current choice first, because tapping a CheckBox toggles it, so the
        // previous selection stays shown until a new value is confirmed. Empty, non-numeric, zero,
        // negative and over-99 input each show a toast and change nothing. Example: entering 15
        // calls switchPoint(15), which checks the custom box and labels it 15分.
        switchPoint(this.selectPoint);

        EditorPopupWindow window = new EditorPopupWindow(getActivity());
        window.setTitle("您要购买的积分数");
        window.getEtContent().setHint("有效范围0-99");
        window.setOnClickRightListener("确认",(v) -> {
            String content = window.getEtContent().getText().toString();
            if(StrUtils.isEmpty(content)){
                ToastUtils.showToast(getActivity(),"积分不能为空");
                return;
            }

            try{
                int point = Integer.parseInt(content);
                if(point <= 0){
                    ToastUtils.showToast(getActivity(),"购买的积分数不能小于1");
                    return;
                }

                if(point > 99){
                    ToastUtils.showToast(getActivity(),"购买的积分数不能大于99");
                    return;
                }

                switchPoint(point);

            }catch (Exception e){
                ToastUtils.showToast(getActivity(),"请输入正确积分");
            }
        });
        window.show();
    }

    /**
     * 切换积分栏
     * @param point
     */
    private void switchPoint(int point){
        // Clears both the checked and the selected state on all six boxes, then sets one. The
        // preset values 1, 2, 5, 10 and 20 map to their own boxes; any other value goes to the
        // custom box, whose label is rewritten. Example: 7 shows ¥7.00 and labels the custom box
        // 7分.
        tvPointPrice.setText(StrUtils.format("¥{}.00",point));

        this.selectPoint = point;

        cbPoint1.setChecked(false);
        cbPoint1.setSelected(false);
        cbPoint2.setChecked(false);
        cbPoint2.setSelected(false);
        cbPoint5.setChecked(false);
        cbPoint5.setSelected(false);
        cbPoint10.setChecked(false);
        cbPoint10.setSelected(false);
        cbPoint20.setChecked(false);
        cbPoint20.setSelected(false);
        cbPointOther.setChecked(false);
        cbPointOther.setSelected(false);

        switch (point){
            case 1:
                cbPoint1.setChecked(true);
                cbPoint1.setSelected(true);
                break;
            case 2:
                cbPoint2.setChecked(true);
                cbPoint2.setSelected(true);
                break;
            case 5:
                cbPoint5.setChecked(true);
                cbPoint5.setSelected(true);
                break;
            case 10:
                cbPoint10.setChecked(true);
                cbPoint10.setSelected(true);
                break;
            case 20:
                cbPoint20.setChecked(true);
                cbPoint20.setSelected(true);
                break;
            default:
                cbPointOther.setText(StrUtils.format("  {}分",point));
                cbPointOther.setChecked(true);
                cbPointOther.setSelected(true);
                break;
        }
    }

    //回调到主线程
    @Override
    public void onMainEvent(final int type, final Object o) {

        //支付结果
        if (type == 1002) {
            // For type 1002, o carries the payment outcome as a boolean. Success shows a popup and
            // calls updateUserInfo 1.5 s later so that membership and points are redrawn.
            boolean success = (boolean) o;
            if (success) {
                ToastPopup popup = new ToastPopup(getActivity());
                popup.setContent("恭喜您，购买成功。");
                popup.show();

                getView().postDelayed(this::updateUserInfo,1500);
            } else {
                ToastUtils.showToast(getActivity(), "支付失败，未知错误");
            }
        }
    }



    public void updateUserInfo(){
        // Checks the cache through SystemUtils.context. Without a user, points are reset to an
        // empty AppPointEntity and no request is made. Otherwise getInfo refreshes the user: a
        // null body is ignored, and a non-null one is cached and redrawn through updateLoginState.
        Context context = SystemUtils.context;
        if(Objects.isNull(UserCache.getUser(context))){
            //直接积分清空即可
            UserCache.setUserPoint(new AppPointEntity());
            return;
        }
        UserHttp userHttp = new UserHttp();
        userHttp.getInfo(new HttpParams(), new OnXyTListener<MusicEditorUserEntity>(MusicEditorUserEntity.class) {
            @Override
            protected void onError(String errorMsg, Exception e) {
                ToastUtils.showToast(getContext(),"信息更新失败，请重新登录");
            }

            @Override
            protected void onSuccess(MusicEditorUserEntity usersEntity) {
                if(usersEntity == null){
                    return;
                }
                UserCache.setUser(getActivity(),usersEntity);
                updateLoginState();
            }
        });
    }


    @Override
    public void finish() {
        // Unregisters msgApi before finishing, undoing the registration made in onCreateActivity.
        msgApi.unregisterApp();
        super.finish();
    }

}
