/*
 * Lets a logged-in user delete their account: the cached user's phone is shown, a verification
 * code is requested for it, and after a confirmation popup the entered code is sent to delete the
 * account. onCreateActivity closes the screen if no user is cached. sendSms checks the phone and,
 * on a "true" reply, sets sendSmsState to 1 and starts a 60-second countdown in which
 * updateSmsState reschedules itself every second. onClick ignores taps while sendSmsState is 1,
 * and the countdown sets it back to 0. delete sends the code; on a "true" reply it clears the
 * cached user, fires NoAdEvent.deleteUserSuccess and finishes.
 */
package www.imxiaoyu.com.musiceditor.module.noad;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.http.UserHttp;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicEditorUserEntity;

public class DeleteUserActivity extends BaseAppActivity implements View.OnClickListener {


    private TextView tvPhone;
    private TextView tvSendSms;
    private TextView tvDelete;

    private EditText etCode;

    /**
     * Set to 1 only after the server confirms the code was sent, and set back to 0 when the
     * countdown reaches zero, so it also marks whether the resend countdown is running.
     */
    private int sendSmsState = 0;//发送短信的状态 0未发送、 1已发送

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_user;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        etCode = findView(R.id.et_code);

        tvPhone = findView(R.id.tv_phone);
        tvSendSms = findView(R.id.tv_send_sms,this);
        tvDelete = findView(R.id.tv_delete,this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.tv_send_sms){
            // Taps during the countdown do nothing, so only one code request runs at a time.
            if(sendSmsState == 0){
                sendSms();
            }
        }else if(viewId == R.id.tv_delete){
            // Deletion cannot be undone, so it only starts from the popup's confirm button, which
            // closes the popup before calling delete.
            ToastPopupWindow toastPopupWindow = new ToastPopupWindow(getActivity());
            toastPopupWindow.setContent("账号注销之后不可恢复，是否确认删除？");
            toastPopupWindow.setOnClickRightListener("确认注销",new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    toastPopupWindow.dismiss();
                    delete();
                }
            });
            toastPopupWindow.showForAlpha();

        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle("注销用户");
        setTitleBack();

        // The shown phone is the number that receives the code, so without a cached user the
        // screen shows a toast and closes; this relies on initView having already set tvPhone.
        MusicEditorUserEntity user = UserCache.getUser(getActivity());
        if(user == null){
            ToastUtils.showToast(getActivity(),"请先登录");
            finish();
            return;
        }
        tvPhone.setText(user.getUserPhone());
    }

    /**
     * 发送验证码
     */
    public void sendSms(){
        // Reads the phone from the label filled in onCreateActivity, not from user input.
        String phone = tvPhone.getText().toString();

        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast(getContext(),"手机号不能为空");
            return ;
        }
        // Only 11-character numbers pass; a 10-digit value gets a toast and no request is sent.
        if(phone.length() != 11){
            ToastUtils.showToast(getContext(),"手机号位数不匹配");
            return ;
        }
        HttpParams params = new HttpParams();
        params.put("phone",phone);

        showTextLoading("正在发送验证码");
        new UserHttp().sendDeleteSms(params, new OnXyTListener<String>(String.class) {
            @Override
            protected void onError(String url, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getContext(),"验证码发送失败");
            }

            @Override
            protected void onSuccess(String result) {
                ALog.e("结果："+result);
                dismissTextLoading();
                // Only the exact string "true" counts as sent; any other reply just hides the
                // loading text and leaves the button usable.
                if(result != null && result.equals("true")){
                    sendSmsState = 1;
                    ToastUtils.showToast(getContext(),"验证码已发送");
                    updateSmsState(60);
                }
            }
        });
    }

    /**
     * 更新发送短信按钮的状态
     * @param time 剩余秒数
     */
    private void updateSmsState(int time){
        // Example: a call with 60 shows "重发(60s)" in gray, then 59, 58 and so on each second; the
        // call with 0 takes this branch, resets the state and restores the "获取验证码" label.
        if(sendSmsState == 0 || time <= 0){
            sendSmsState = 0;
            tvSendSms.setTextColor(ColorUtils.getColor(R.color.app_title_color));
            tvSendSms.setText("获取验证码");
        }else{
            tvSendSms.setText("重发("+time+"s)");
            tvSendSms.setTextColor(ColorUtils.getColor(R.color.gray_8888));
            // Each tick posts the next one 1000 ms later on the activity's view, passing one
            // second less.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsState(time - 1);
                }
            },1000);
        }
    }


    /**
     * 删除用户
     */
    private void delete(){
        String code = etCode.getText().toString();
        // An empty code is rejected here without contacting the server.
        if(StringUtils.isEmpty(code)){
            ToastUtils.showToast(getActivity(),"请输入验证码");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("code",etCode.getText().toString());
        showTextLoading("正在注销……");
        new UserHttp().deleteUser(params, new OnXyTListener<String>(String.class) {
            @Override
            protected void onError(String url, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getActivity(),"未知错误，注销失败，请联系管理员删除。");
            }

            @Override
            protected void onSuccess(String result) {
                ALog.e("结果："+result);
                dismissTextLoading();
                // Only "true" means the account was deleted; clearing the cached user logs the app
                // out before the event fires and the screen closes.
                if(result != null && result.equals("true")){
                    ToastUtils.showToast(getActivity(),"注销成功");
                    //设置为null
                    UserCache.setUser(getActivity(),null);


                    NoAdEvent.deleteUserSuccess();

                    finish();
                }else{
                    ToastUtils.showToast(getActivity(),"未知错误，注销失败，请联系管理员删除。");
                }
            }
        });
    }
}
