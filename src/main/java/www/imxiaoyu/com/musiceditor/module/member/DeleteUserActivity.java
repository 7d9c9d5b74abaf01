/*
 * Lets a logged-in user cancel their account with an SMS code. The screen shows the cached user's
 * phone and can request a code for it, which starts a 60-second resend countdown. After a confirm
 * popup, it sends the typed code to the server. sendSmsState is shared by the click handler, the
 * send callback and the countdown, and it blocks new sends while a countdown runs. When the server
 * replies "true" to the cancel request, the cached user is set to null and the screen closes.
 */
package www.imxiaoyu.com.musiceditor.module.member;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.http.UserHttp;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicEditorUserEntity;

/**
 * 注销用户界面
 */
public class DeleteUserActivity extends BaseAppActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_user;
    }

    @Override
    protected void initData() {

    }


    private EditText etCode;
    private TextView tvPhone;
    private TextView tvSendSms;
    private TextView tvDelete;

    @Override
    protected void initView() {
        etCode = findView(R.id.et_code);
        tvPhone = findView(R.id.tv_phone);
        tvSendSms = findView(R.id.tv_send_sms, this);
        tvDelete = findView(R.id.tv_delete, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_sms:
                // Taps during a countdown are ignored, because the state is 1 until the countdown
                // ends.
                if (sendSmsState == 0) {
                    sendSms();
                }
                break;
            case R.id.tv_delete:
                // A new confirm popup is built on every tap, and delete() runs only from its
                // right-hand button.
                ToastPopup toastPopupWindow = new ToastPopup(getActivity());
                toastPopupWindow.setContent("账号注销之后不可恢复，是否确认删除？");
                toastPopupWindow.setOnClickRightListener("确认注销", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toastPopupWindow.dismiss();
                        delete();
                    }
                });
                toastPopupWindow.showForAlpha();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle("注销用户");
        setTitleBack();
        // With no cached user, the screen shows a toast and finishes, and it returns early so
        // tvPhone is never filled.
        MusicEditorUserEntity entity = UserCache.getUser(getActivity());
        if(entity == null){
            ToastUtils.showToast(getActivity(), "请先登录");
            finish();
            return;
        }
        tvPhone.setText(entity.getUserPhone());
    }
    public void sendSms(){
        // The number is read back from the displayed TextView, so it is always the cached user's
        // phone.
        String phone = tvPhone.getText().toString();
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast(getContext(), "手机号不能为空");
            return;
        }
        // Exactly 11 characters are required, so a 10-character number is rejected here without
        // any request.
        if(phone.length() != 11){
            ToastUtils.showToast(getContext(), "手机号位数不匹配");
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("phone", phone);
        showTextLoading("正在发送验证码");
        UserHttp userHttp = new UserHttp();
        userHttp.sendDeleteSms(phone, new OnXyTListener<String>(String.class) {
            @Override
            protected void onError(String msg, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getContext(), "验证码发送失败");
            }
            @Override
            protected void onSuccess(String result) {
                ALog.e("结果：" + result);
                dismissTextLoading();
                // Only the exact reply "true" counts as sent. Any other reply just hides the
                // loading text, and the state stays 0 so the user can tap again.
                if(result != null && result.equals("true")){
                    // This must be set before updateSmsState(60), because that method resets at
                    // once when the state is 0.
                    sendSmsState = 1;
                    ToastUtils.showToast(getContext(), "验证码已发送");
                    updateSmsState(60);
                }
            }
        });
    }
    /**
     * 0 means idle and a code may be requested; 1 means a countdown is running.
     */
    private int sendSmsState = 0;
    /**
     * Reschedules itself once per second with time-1. For example, 60 shows "重发(60s)", then 59,
     * and so on. At 0, or whenever the state has been reset to 0, it restores the label and colour
     * and stops.
     */
    private void updateSmsState(final int time){
        if(sendSmsState == 0 || time <= 0){
            sendSmsState = 0;
            tvSendSms.setTextColor(ColorUtils.getColor(R.color.app_title_color));
            tvSendSms.setText("获取验证码");
            return;
        }
        tvSendSms.setText("重发(" + time + "s)");
        tvSendSms.setTextColor(ColorUtils.getColor(R.color.gray_8888));
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSmsState(time - 1);
            }
        }, 1000);
    }
    private void delete(){
        // An empty code is caught locally, so no request is made.
        if(StrUtils.isEmpty(etCode.getText().toString())){
            ToastUtils.showToast(getActivity(), "请输入验证码");
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("code", etCode.getText().toString());
        showTextLoading("正在注销……");
        UserHttp userHttp = new UserHttp();
        userHttp.deleteUser(etCode.getText().toString(), new OnXyTListener<String>(String.class) {
            @Override
            protected void onError(String msg, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getActivity(), "未知错误，注销失败，请联系管理员删除。");
            }
            @Override
            protected void onSuccess(String result) {
                ALog.e("结果：" + result);
                dismissTextLoading();
                // Anything other than "true", including null, is treated as a failure and keeps
                // the user on this screen.
                if(result != null && result.equals("true")){
                    ToastUtils.showToast(getActivity(), "注销成功");
                    // Stores null as the cached user before finishing.
                    UserCache.setUser(getActivity(), null);
                    finish();
                }else{
                    ToastUtils.showToast(getActivity(), "未知错误，注销失败，请联系管理员删除。");
                }
            }
        });
    }
}
