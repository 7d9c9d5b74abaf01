/*
 * Persists weight data per ad type as Gson JSON, plus the time of the last weight fetch, each
 * under a key suffixed with the ad type, such as "CACHE_WEIGHT_2". AdWeightHttp reads the fetch
 * time to throttle requests and writes both values after a successful response.
 */
package com.syvivel.xyad.base.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.base.http.entity.MusicAdWeight;

/**
 * @Description: 广告权重缓存信息处理类
 */
public class AdWeightCache extends BaseSharedPreferences {

    /** 广告权重信息 */
    private static final String CACHE_WEIGHT = "CACHE_WEIGHT";
    /** 获取广告权重信息最后时间 */
    private static final String CACHE_LAST_WEIGHT_GET_TIME = "CACHE_LAST_WEIGHT_GET_TIME";

    public static int getLastTime(Context context, int adType){
        return getInt(context, CACHE_LAST_WEIGHT_GET_TIME + "_" + adType, 0);
    }

    public static void setLastTime(Context context, int adType, int lastTime){
        setInt(context, CACHE_LAST_WEIGHT_GET_TIME + "_" + adType, lastTime);
    }

    public static void setWeight(Context context, int adType, MusicAdWeight weight){
        Gson gson = new Gson();
        String json = gson.toJson(weight);
        setString(context, CACHE_WEIGHT + "_" + adType, json);
    }

    public static MusicAdWeight getWeight(Context context, int adType){
        // With nothing stored, the empty default makes Gson return null, so callers must handle a
        // null weight.
        String json = getString(context, CACHE_WEIGHT + "_" + adType, "");
        Gson gson = new Gson();
        MusicAdWeight weight = gson.fromJson(json, MusicAdWeight.class);
        if(weight != null){
            ALog.e("广告权重信息：" + gson.toJson(weight));
        }
        return weight;
    }

}
