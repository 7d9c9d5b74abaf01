package www.imxiaoyu.com.musiceditor.core.http;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.impl.OnXyListener;
import com.syvivel.xyhttp.impl.OnXyTListener;

import java.util.HashMap;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.entity.AppPointEntity;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.http.config.HttpHeadConfig;

/**
 * 积分
 */
public class PointHttp {

    /**
     * 读取我的积分，存进 UserCache（观察者随之刷新）
     */
    public void getUserPoint() {
        // Logged out: the cached balance goes back to 0 points and no request is sent.
        if(XyObjUtils.isEmpty(UserCache.getUser(SystemUtils.context))) {
            UserCache.setUserPoint(new AppPointEntity());
            return;
        }
        post(ApiConfig.GET_USER_POINT, new HashMap<>(), new OnXyTListener<AppPointEntity>(AppPointEntity.class) {
            @Override
            protected void onError(String message, Exception e) {
                // The cached balance stays as it was.
            }

            @Override
            protected void onSuccess(AppPointEntity data) {
                // Only the server's answer is stored.
                if(XyObjUtils.isNotEmpty(data)) {
                    UserCache.setUserPoint(data);
                }
            }
        });
    }

    /**
     * 使用积分：服务器扣除 1 分，余额不足时以非 0 的 code 报错
     * @param serviceType UsePointTypeEnum 的 type
     */
    public void usePoint(int serviceType, OnXyListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("useType", serviceType);
        post(ApiConfig.POINT_USE_POINT, params, listener);
    }

    /**
     * 清退使用过的积分
     * @param pointId 使用积分时返回的 pointId
     */
    public void refundPoint(Integer pointId, OnBooleanListener onBooleanListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("pointId", pointId);
        post(ApiConfig.POINT_REFUND_POINT, params, new OnXyTListener<String>(String.class) {
            @Override
            protected void onError(String message, Exception e) {
                onBooleanListener.callback(false);
            }

            @Override
            protected void onSuccess(String data) {
                // Only the exact body "true" counts as refunded; the balance is read again then.
                boolean isOk = StrUtils.equals(data, "true");
                if(isOk) {
                    getUserPoint();
                }
                onBooleanListener.callback(isOk);
            }
        });
    }

    /**
     * JSON 请求体，带用户签名的请求头
     */
    private static void post(ApiConfig api, Map<String, Object> params, OnXyListener listener) {
        XyHttpUtils
                .post(api.getUrl())
                .headers(HttpHeadConfig.getHttpHeadConfig())
                .params(new Gson().toJson(params))
                .execute(listener);
    }
}
