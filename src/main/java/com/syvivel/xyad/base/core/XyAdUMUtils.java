/*
 * Builds analytics events for ad shows and ad errors and hands them to one static
 * OnUMEventListener set from outside. If none is set, the events are only logged. Show events go
 * out as "ad_count" with the type under "type". Errors go out as "ad_error" with a single entry
 * keyed by the platform tag.
 */
package com.syvivel.xyad.base.core;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.xyad.base.impl.OnUMEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 广告友盟统计
 */
public class XyAdUMUtils {

    public static OnUMEventListener onUMEventListener;

    private static void onUMEvent(String event, Map<String, Object> map){
        // The listener is read at call time, so events sent before it is assigned are dropped.
        if(onUMEventListener != null){
            onUMEventListener.event(event, map);
        }
    }

    private static final String AD_COUNT = "ad_count";
    private static final String AD_TYPE = "type";

    private static final String AD_ERROR = "ad_error";

    /**
     * 发送广告展示种类统计
     * @param type
     */
    public static void sendUmByAdType(String type){
        ALog.e(StrUtils.format("广告:{}", type));
        Map<String, Object> map = new HashMap<>();
        map.put(AD_TYPE, type);
        onUMEvent(AD_COUNT, map);
    }

    /**
     * 发送广告展示出错统计
     * @param pt
     * @param type
     * @param code
     * @param message
     */
    private static void sendUmByError(String pt, String type, Object code, String message){
        ALog.e(StrUtils.format("{}平台{}类型广告错误:{}:{}", pt, type, code, message));
        Map<String, Object> map = new HashMap<>();
        // Example: sendUmByTTError("splash", 40001, "timeout") sends {"TT":
        // "splash:40001:timeout"}.
        map.put(pt, StrUtils.format("{}:{}:{}", type, code, message));
        onUMEvent(AD_ERROR, map);
    }

    /**
     * 发送广点通广告展示出错统计
     * @param type
     * @param code
     * @param message
     */
    public static void sendUmByQQError(String type, Object code, String message){
        sendUmByError("QQ", type, code, message);
    }

    /**
     * 发送穿山甲广告展示出错统计
     * @param type
     * @param code
     * @param message
     */
    public static void sendUmByTTError(String type, Object code, String message){
        sendUmByError("TT", type, code, message);
    }

}
