package com.syvivel.xyad.core;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.xyad.base.impl.OnUMEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 广告相关的统计
 */
public class XyAdUMUtils {
    /** 广告类型*/
    private static final String AD_TYPE = "type";

    /** 广告统计*/
    private static final String AD_COUNT = "ad_count";
    /** 广告错误*/
    private static final String AD_ERROR = "ad_error";

    /** umeng事件的回调，此处为纯回调，只提供umeng事件的发送*/
    public static OnUMEventListener onUMEventListener;


    /**
     * Reads the static field once into a local, so the null check and the call use the same
     * listener. With no listener set, events are dropped silently.
     */
    private static void onUMEvent(String id, Map<String, Object> map){
        OnUMEventListener listener = onUMEventListener;
        if(listener != null){
            listener.event(id,map);
        }
    }


    /**
     * 按照广告类型 发送umeng统计数据
     * @param adType 广告类型
     */
    public static void sendUmByAdType(String adType){
        ALog.e(StrUtils.format("广告:{}",adType));
        Map<String, Object> map = new HashMap<>();
        // All ad counts share the ad_count event and differ only by this type value.
        map.put(AD_TYPE, adType);
        onUMEvent(AD_COUNT, map);
    }

    /**
     * 错误
     * @param adSource 广告来源 qq和tt
     * @param adType 广告类型
     * @param error 错误
     * @param message 错误说明
     */
    private static void sendUmByError(String adSource, String adType, Object error, String message){
        ALog.e(StrUtils.format("{}平台{}类型广告错误:{}:{}",adSource, adType, error,message));
        Map<String, Object> map = new HashMap<>();
        // The platform name is the map key, so each error event holds one entry, e.g. key QQ with
        // value "banner:4001:timeout".
        map.put(adSource, StrUtils.format("{}:{}:{}", adType, error,message));
        onUMEvent(AD_ERROR, map);
    }


    /**
     * 广点通错误
     * @param adType 广告类型
     * @param error 错误
     * @param message 错误说明
     */
    public static void sendUmByQQError(String adType, Object error, String message){
        sendUmByError("QQ",adType,error,message);
    }


    /**
     * 头条统计
     * @param adType 广告类型
     * @param error 错误
     * @param message 错误说明
     */
    public static void sendUmByTTError(String adType, Object error, String message){
        sendUmByError("TT",adType,error,message);
    }


}
