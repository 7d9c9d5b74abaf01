/*
 * Turns each account, membership, order, point and account-deletion call into a POST to an
 * ApiConfig endpoint. Overloads that take plain values build a Map, which the private post
 * serializes with Gson into a JSON body. Overloads that take HttpParams pass the caller's fields
 * through unchanged. Both attach the HttpHeadConfig headers and hand the listener to XyHttpUtils.
 * Answers reach callers only through those listeners, except in checkTime, which writes the member
 * flag into UserCache and runs only when a user is cached.
 */
package www.imxiaoyu.com.musiceditor.core.http;

import android.content.Context;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyListener;
import com.syvivel.xyhttp.impl.OnXyTListener;

import java.util.HashMap;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.http.config.HttpHeadConfig;

/**
 * 用户：登录、会员、订单、积分记录、注销。String 参数的方法发 JSON 请求体，HttpParams 的方法发表单。
 */
public class UserHttp {

    /**
     * 发送登录验证码，成功时 data 为 "true"
     */
    public void sendSms(String phone, OnXyListener listener) {
        // The HttpParams overload sends whatever names the caller put in, so a caller switching
        // overloads must use phone there too to send the same field.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        post(ApiConfig.LOGIN_SEND_SMS, params, listener);
    }

    public void sendSms(HttpParams params, OnXyListener listener) {
        post(ApiConfig.LOGIN_SEND_SMS, params, listener);
    }

    /**
     * 登录，data 为用户信息；调用方自己存进 UserCache
     */
    public void login(String phone, String code, OnXyListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        post(ApiConfig.USER_LOGIN, params, listener);
    }

    public void login(HttpParams params, OnXyListener listener) {
        post(ApiConfig.USER_LOGIN, params, listener);
    }

    /**
     * 当前用户信息
     */
    public void getInfo(HttpParams params, OnXyListener listener) {
        post(ApiConfig.USER_INFO, params, listener);
    }

    /**
     * 由服务器判断会员时间是否已过：data 为 "true" 才记为会员，其它回答清除会员状态
     */
    public void checkTime() {
        // The static context from SystemUtils is used both for the user check and for the later
        // write inside the callback.
        Context context = SystemUtils.context;
        // Logged out: nothing to check, and getIsMember is false without a user anyway.
        if(XyObjUtils.isEmpty(UserCache.getUser(context))) {
            return;
        }
        // An empty map still goes through Gson, so the body is the JSON object {} rather than no
        // body at all.
        post(ApiConfig.CHECK_MEMBER_TIME, new HashMap<>(), new OnXyTListener<String>(String.class) {
            @Override
            protected void onError(String message, Exception e) {
                // No answer from the server: the stored state stays as it was.
            }

            @Override
            protected void onSuccess(String data) {
                // Only the exact string true sets the flag; an answer of false or of 1, for
                // example, stores false.
                UserCache.setIsMember(context, StrUtils.equals(data, "true"));
            }
        });
    }

    /**
     * 会员价格
     */
    public void getPrice(OnXyListener listener) {
        post(ApiConfig.MEMBER_PRICE, new HashMap<>(), listener);
    }

    public void getPrice(HttpParams params, OnXyListener listener) {
        post(ApiConfig.MEMBER_PRICE, params, listener);
    }

    /**
     * 下单
     * @param type 会员套餐的 payType，买积分时为 2
     * @param point 买积分的数量，买会员时为 null（不发送）
     */
    public void getOrder1(int type, Integer point, OnXyListener listener) {
        // type is autoboxed and always present. For a points purchase the map holds type 2 and
        // point, say 100, and both are sent; a membership order with point null sends type alone.
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("point", point);
        post(ApiConfig.CREATE_ORDER, params, listener);
    }

    public void getOrder1(HttpParams params, OnXyListener listener) {
        post(ApiConfig.CREATE_ORDER, params, listener);
    }

    /**
     * 支付成功上报，服务器确认时 data 为 "true"
     */
    public void paySuccess(HttpParams params, OnXyListener listener) {
        post(ApiConfig.PAY_SUCCESS, params, listener);
    }

    /**
     * 付费历史订单
     */
    public void getOrderHistory(OnXyListener listener) {
        post(ApiConfig.ORDER_HISTORY, new HashMap<>(), listener);
    }

    /**
     * 积分记录
     * @param page 页码，null 时不发送
     * @param size 每页条数
     */
    public void getPointHistory(Integer page, int size, OnXyListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // size is a primitive, so it is always sent; only page can be dropped from the body.
        params.put("size", size);
        post(ApiConfig.POINT_LIST, params, listener);
    }

    /**
     * 积分订单申请退款，data 为 "true" 时成功
     * @param id 积分记录的 id
     */
    public void refund(int id, OnBooleanListener onBooleanListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // The result is reduced to a boolean: a failed request and any answer other than true both
        // reach the listener as false, so the caller cannot tell them apart.
        post(ApiConfig.POINT_REFUND, params, new OnXyTListener<String>(String.class) {
            @Override
            protected void onError(String message, Exception e) {
                onBooleanListener.callback(false);
            }

            @Override
            protected void onSuccess(String data) {
                onBooleanListener.callback(StrUtils.equals(data, "true"));
            }
        });
    }

    /**
     * 发送注销账号验证码
     */
    public void sendDeleteSms(String phone, OnXyListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        post(ApiConfig.USER_DELETE_SMS, params, listener);
    }

    /**
     * 注销账号
     */
    public void deleteUser(String code, OnXyListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        post(ApiConfig.USER_DELETE, params, listener);
    }

    /**
     * JSON 请求体；Gson 不写值为 null 的键
     */
    private void post(ApiConfig api, Map<String, Object> params, OnXyListener listener) {
        // The headers are fetched again on every request, so whatever HttpHeadConfig returns at
        // call time is what goes out; a new Gson is built per call.
        XyHttpUtils
                .post(api.getUrl())
                .headers(HttpHeadConfig.getHttpHeadConfig())
                .params(new Gson().toJson(params))
                .execute(listener);
    }

    /**
     * 表单请求体
     */
    private void post(ApiConfig api, HttpParams params, OnXyListener listener) {
        // Unlike the Map variant, no serialization happens here: the HttpParams object goes to
        // XyHttpUtils as it is.
        XyHttpUtils
                .post(api.getUrl())
                .headers(HttpHeadConfig.getHttpHeadConfig())
                .params(params)
                .execute(listener);
    }
}
