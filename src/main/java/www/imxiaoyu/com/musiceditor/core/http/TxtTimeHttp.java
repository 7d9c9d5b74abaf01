/*
 * Reads, exchanges points for, and updates the user's audio-to-text time on the server. Each
 * method first checks UserCache for a logged-in user, builds a Gson JSON body, posts it with the
 * shared headers, and reports the network result through a callback. A failed request or an
 * unexpected reply shows a toast; the exchange call also refreshes the point balance through
 * PointHttp.
 */
package www.imxiaoyu.com.musiceditor.core.http;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnIntListener;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.impl.OnXyTListener;

import java.util.HashMap;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.emun.UsePointTypeEnum;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.http.config.HttpHeadConfig;
import www.imxiaoyu.com.musiceditor.core.http.entity.RoleEntity;

/**
 * 转文字时间
 */
public class TxtTimeHttp {
    /**
     * 获取时间
     */
    public void getMusicToTxtTime(OnIntListener onIntListener) {
        // Without a logged-in user this returns without invoking the callback, so the caller
        // receives neither a time nor 0.
        if(XyObjUtils.isEmpty(UserCache.getUser(SystemUtils.context))) {
            return;
        }

        // The map is empty, so the body is the empty JSON object {}.
        Map<String, String> params = new HashMap<>();
        Gson gson = new Gson();
        String body = gson.toJson(params);
        XyHttpUtils
                .post(ApiConfig.GET_MUSIC_TO_TXT_TIME.getUrl())
                .headers(HttpHeadConfig.getHttpHeadConfig())
                .params(body)
                .execute(new OnXyTListener<RoleEntity>(RoleEntity.class) {
            @Override
            protected void onError(String message, Exception e) {
                // On failure the caller receives 0, which it cannot tell apart from a real zero
                // balance.
                ToastUtils.showToast(SystemUtils.context, "读取时长失败");
                onIntListener.callback(0);
            }

            @Override
            protected void onSuccess(RoleEntity data) {
                // The time is carried in the roleState field of the RoleEntity reply.
                onIntListener.callback(data.getRoleState());
            }
        });
    }

    /**
     * 积分兑换音频转文字时间
     */
    public void pointConvertMusicToTxtTime(String deviceId, int useValue, OnBooleanListener onBooleanListener) {
        // Unlike getMusicToTxtTime, a missing user here still calls back false, after showing a
        // login prompt toast.
        if(XyObjUtils.isEmpty(UserCache.getUser(SystemUtils.context))) {
            ToastUtils.showToast(SystemUtils.context, "请先登陆");
            onBooleanListener.callback(false);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        // useType tags the point spend with the MUSIC_TO_TXT category from UsePointTypeEnum;
        // useValue is passed through unchanged.
        params.put("useType", UsePointTypeEnum.MUSIC_TO_TXT.getType());
        params.put("useValue", useValue);
        Gson gson = new Gson();
        // Because the map holds Objects, useType and useValue serialize as JSON numbers rather
        // than strings.
        String body = gson.toJson(params);
        XyHttpUtils
                .post(ApiConfig.POINT_CONVERT_MUSIC_TO_TXT_TIME.getUrl())
                .headers(HttpHeadConfig.getHttpHeadConfig())
                .params(body)
                .execute(new OnXyTListener<String>(String.class) {

                    @Override
                    protected void onError(String message, Exception e) {
                        ToastUtils.showToast(SystemUtils.context, "兑换时长失败");
                        onBooleanListener.callback(false);
                    }

                    @Override
                    protected void onSuccess(String data) {
                        // The point balance is refreshed after any successful HTTP reply, even
                        // when the reply is not "true".
                        PointHttp pointHttp = new PointHttp();
                        pointHttp.getUserPoint();
                        // Only the exact reply text "true" counts as success; any other body goes
                        // through onError, which shows a toast and calls back false.
                        boolean isOk = StrUtils.equals(data, "true");
                        if(isOk) {
                            onBooleanListener.callback(true);
                        } else {
                            onError(null, null);
                        }
                    }

                });
    }

    /**
     * 更新音频转文字时间
     */
    public void updateMusicToTxtTime(int time, OnBooleanListener onBooleanListener) {
        if(XyObjUtils.isEmpty(UserCache.getUser(SystemUtils.context))) {
            ToastUtils.showToast(SystemUtils.context, "请先登陆");
            onBooleanListener.callback(false);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // time is passed through unchanged and serialized as a JSON number.
        params.put("time", time);
        Gson gson = new Gson();
        String body = gson.toJson(params);
        XyHttpUtils
                .post(ApiConfig.UPDATE_MUSIC_TO_TXT_TIME.getUrl())
                .headers(HttpHeadConfig.getHttpHeadConfig())
                .params(body)
                .execute(new OnXyTListener<String>(String.class) {

                    @Override
                    protected void onError(String message, Exception e) {
                        // Uses the same failure toast text as the exchange call.
                        ToastUtils.showToast(SystemUtils.context, "兑换时长失败");
                        onBooleanListener.callback(false);
                    }

                    @Override
                    protected void onSuccess(String data) {
                        // Same "true" check as the exchange call, but no point refresh happens
                        // here.
                        boolean isOk = StrUtils.equals(data, "true");
                        if(isOk) {
                            onBooleanListener.callback(true);
                        } else {
                            onError(null, null);
                        }
                    }

                });
    }

}
