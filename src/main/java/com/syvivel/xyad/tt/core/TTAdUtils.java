/*
 * Initializes the ByteDance open ad SDK once from a Context, using the app id, app name and debug
 * flag from config plus a custom privacy controller. Initialization is asynchronous, and both its
 * result and any exception thrown while building the config are only logged, so the caller gets no
 * success signal. The controller denies location, phone state, external storage writes and Wi-Fi
 * state, returns no IMEI, and supplies the OAID from OaIdCache.
 */
package com.syvivel.xyad.tt.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.base.cache.OaIdCache;
import com.syvivel.xyad.base.core.config.AdConfig;
import com.syvivel.xyad.base.core.config.TTKeyConfig;

public class TTAdUtils {

    public static void init(Context context) {
        try {
            // asyncInit(true) means the outcome arrives later through InitCallback rather than
            // when init returns.
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(TTKeyConfig.APP_ID)
                    .useTextureView(false)
                    .appName(AdConfig.APP_NAME)
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .debug(AdConfig.IS_DEBUG)
                    .directDownloadNetworkType(4, 5)
                    .supportMultiProcess(false)
                    .asyncInit(true)
                    .customController(new MyTTCustomController())
                    .build();

            // Both callbacks only log; nothing is stored or retried on failure.
            TTAdSdk.init(context, config, new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    ALog.e("穿山甲初始化成功");
                }
                @Override
                public void fail(int code, String msg) {
                    ALog.e("穿山甲初始化失败，错误代码：" + code + "；错误信息：" + msg);
                }
            });
        } catch (Exception e) {
            ALog.e("初始化穿山甲失败：" + e.toString());
        }
    }

    /**
     * Each flag or identifier the SDK asks for is answered here instead of being read from the
     * device.
     */
    public static class MyTTCustomController extends TTCustomController {
        @Override
        public boolean isCanUseLocation() {
            return false;
        }

        @Override
        public boolean isCanUsePhoneState() {
            return false;
        }

        @Override
        public boolean isCanUseWriteExternal() {
            return false;
        }

        @Override
        public String getDevImei() {
            // Returning null gives the SDK no IMEI.
            return null;
        }

        @Override
        public boolean isCanUseWifiState() {
            return false;
        }

        @Override
        public String getDevOaid() {
            // The OAID is read from the cache each time the SDK asks, so a value cached later is
            // still picked up.
            String oaId = OaIdCache.getOaId();
            ALog.e("穿山甲读取oaId:" + oaId);
            return oaId;
        }
    }
}
