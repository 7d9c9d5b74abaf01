/*
 * Fetches ad weight data for one ad type and caches it through AdWeightCache, at most once per
 * six-hour window unless AdConfig.IS_DEBUG is set. The stored fetch time changes only after a
 * response parses into a non-null weight. Errors or unparseable bodies therefore leave the next
 * call free to retry.
 */
package com.syvivel.xyad.base.http;

import android.content.Context;

import com.google.gson.Gson;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.xyad.base.cache.AdWeightCache;
import com.syvivel.xyad.base.core.config.AdConfig;
import com.syvivel.xyad.base.http.config.HttpConfig;
import com.syvivel.xyhttp.entity.MobileApiEntity;
import com.syvivel.xyad.base.http.entity.MusicAdWeight;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;

/**
 * @Description: 广告权重请求类
 */
public class AdWeightHttp {

    public void getAdWeight(final Context context, final int adType){
        try {
            int lastTime = AdWeightCache.getLastTime(context, adType);
            // 60*60*6 is 21600 units of DateUtil.getTimeForInt(). With no stored time the default
            // 0 lets the first request through.
            if(!AdConfig.IS_DEBUG && DateUtil.getTimeForInt() - lastTime < 60 * 60 * 6){
                ALog.e("6小时内不再重新请求");
                return;
            }
            ALog.e("开始请求权重信息");
            HttpParams httpParams = new HttpParams();
            httpParams.put("appName", AdConfig.APP_NAME);
            httpParams.put("adType", adType);
            XyHttpUtils.post("https://ad-service.example/app/other/getAdWeight")
                    .headers(HttpConfig.getHttpHeadConfig())
                    .params(httpParams)
                    .connTimeOut(3000L)
                    .noCache()
                    .execute(new OnXyTListener<String>(String.class) {
                        // Failures do nothing, leaving both the cached weight and the fetch time
                        // unchanged.
                        @Override
                        protected void onError(String result, Exception e) {

                        }

                        @Override
                        protected void onSuccess(String s) {
                            Gson gson = new Gson();
                            // Bodies not starting with "{" are ignored and leave the cache
                            // untouched.
                            if (s != null && s.startsWith("{")) {
                                ALog.e("请求权重结果：" + s);
                                MobileApiEntity apiEntity = gson.fromJson(s, MobileApiEntity.class);
                                if(apiEntity == null){
                                    return;
                                }
                                // The data field is turned back into JSON and parsed again, so
                                // whatever getData returns becomes a MusicAdWeight.
                                MusicAdWeight weight = gson.fromJson(gson.toJson(apiEntity.getData()), MusicAdWeight.class);
                                if(weight == null){
                                    return;
                                }
                                // The weight is written first, so a fetch time is stored only
                                // after the weight is.
                                AdWeightCache.setWeight(context, adType, weight);
                                AdWeightCache.setLastTime(context, adType, DateUtil.getTimeForInt());
                            }
                        }
                    });
        }catch (Exception e){
            // Exceptions raised while reading the cache or starting the request are logged, and no
            // fetch happens.
            ALog.e(e.toString());
        }

    }

}
