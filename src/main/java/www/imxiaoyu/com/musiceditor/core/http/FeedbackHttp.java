/*
 * Sends a feedback report to the server and reports the outcome through an optional boolean
 * callback. upload puts the four text fields into a map, serializes it to a JSON object with Gson,
 * and posts that string as the request body with the shared header set. The result arrives
 * asynchronously through the anonymous listener, which maps a network error to false and any
 * successful reply to true.
 */
package www.imxiaoyu.com.musiceditor.core.http;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.impl.OnXyStringListener;

import java.util.HashMap;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.http.config.HttpHeadConfig;

/**
 * 问题反馈
 */
public class FeedbackHttp {
    /**
     * 上传
     * @param feedbackContent 反馈内容
     * @param contactInfo 联系方式
     * @param phoneModel 手机型号
     * @param osInfo 操作系统
     */
    public void upload(String feedbackContent, String contactInfo, String phoneModel, String osInfo, OnBooleanListener onBooleanListener) {
        Map<String, String> params = new HashMap<>();
        params.put("feedbackContent", feedbackContent);
        params.put("contactInfo", contactInfo);
        params.put("phoneModel", phoneModel);
        params.put("osInfo", osInfo);
        // The JSON keys are the literal strings above, so renaming one changes the field name the
        // server receives.
        Gson gson = new Gson();
        String body = gson.toJson(params);
        XyHttpUtils
                .post(ApiConfig.FEEDBACK.getUrl())
                .headers(HttpHeadConfig.getHttpHeadConfig())
                .params(body)
                .execute(new OnXyStringListener() {

                    @Override
                    protected void onError(String message, Exception e) {
                        // Skips the callback when no listener was passed, so the upload can be
                        // fire-and-forget.
                        if(XyObjUtils.isNotEmpty(onBooleanListener)) {
                            onBooleanListener.callback(false);
                        }
                    }

                    @Override
                    protected void onSuccess(String data) {
                        // Any successful reply counts as true; the response body is not inspected.
                        if(XyObjUtils.isNotEmpty(onBooleanListener)) {
                            onBooleanListener.callback(true);
                        }
                    }

                });
    }
}
