/*
 * Stores an ad weight object per app id as JSON in shared preferences, using Gson in both
 * directions, plus a per-app integer time of the last weight fetch.
 */
package com.syvivel.xyad.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.http.entity.MusicAdWeight;

public class AdWeightCache extends BaseSharedPreferences {

    private final static String CACHE_WEIGHT = "CACHE_WEIGHT";
    public static void setWeight(Context context,int appId, MusicAdWeight weight){
        // The key appends the app id, so app 7 is stored under CACHE_WEIGHT_7.
        setString(context,CACHE_WEIGHT +"_"+ appId,new Gson().toJson(weight));
    }

    public static MusicAdWeight getWeight(Context context,int appId){
        String weight = getString(context,CACHE_WEIGHT +"_"+ appId,"");

        MusicAdWeight weight1 = new Gson().fromJson(weight,MusicAdWeight.class);
        // When parsing yields null, nothing is logged and null is passed to the caller.
        if(weight1!=null){
            ALog.e("广告权重信息："+new Gson().toJson(weight1));
        }

        return weight1;
    }

    private final static String CACHE_LAST_WEIGHT_GET_TIME = "CACHE_LAST_WEIGHT_GET_TIME";
    public static void setLastTime(Context context,int appId, int time){
        setInt(context,CACHE_LAST_WEIGHT_GET_TIME +"_"+ appId,time);
    }

    public static int getLastTime(Context context,int appId){
        // Returns 0 when no fetch time was stored for this app.
        return getInt(context,CACHE_LAST_WEIGHT_GET_TIME +"_"+ appId,0);
    }
}
