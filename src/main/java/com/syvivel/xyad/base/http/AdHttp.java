/*
 * Asks the server whether ads are enabled for this app's name, channel and version, and reports
 * the answer through an OnBooleanListener. A request error, or any body other than exactly
 * "false", counts as enabled. An enabled answer is also recorded with AdCache.setAdState.
 */
package com.syvivel.xyad.base.http;

import android.content.Context;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.base.cache.AdCache;
import com.syvivel.xyad.base.core.config.AdConfig;
import com.syvivel.xyad.base.http.config.HttpConfig;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;

/**
 * @Description: 广告状态请求类
 */
public class AdHttp {

    private final String REQUEST_FALSE = "false";

    public void cheekAd(final Context context, final OnBooleanListener onAdStateListener){
        HttpParams httpParams = new HttpParams();
        httpParams.put("name", AdConfig.APP_NAME);
        httpParams.put("channel", AdConfig.APP_CHANNEL);
        httpParams.put("version", AdConfig.APP_VERSION);
        // The connection timeout is 3000 ms, and caching is off so every call reaches the server.
        XyHttpUtils.post("https://ad-service.example/app/other/cheekAppAd1")
                .headers(HttpConfig.getHttpHeadConfig())
                .params(httpParams)
                .connTimeOut(3000L)
                .noCache()
                .execute(new OnXyTListener<String>(String.class) {
                    @Override
                    protected void onError(String result, Exception e) {
                        if(onAdStateListener != null){
                            // Request errors fall back to showing ads rather than blocking them.
                            onAdStateListener.callback(true);
                        }
                    }

                    @Override
                    protected void onSuccess(String s) {
                        ALog.e("输出信息：" + s);
                        // With no listener the response is ignored entirely, including the AdCache
                        // write below.
                        if(onAdStateListener != null){
                            // The match is exact and case-sensitive, so "False" counts as enabled.
                            // A null body also takes the else branch.
                            if(REQUEST_FALSE.equals(s)){
                                ALog.e("广告状态请求结果：false");
                                // 广告被关闭
                                onAdStateListener.callback(false);
                            }else{
                                ALog.e("广告状态请求结果：true");
                                onAdStateListener.callback(true);
                                AdCache.setAdState(context, AdConfig.APP_NAME, AdConfig.APP_VERSION);
                            }
                        }
                    }

                });
    }

}
