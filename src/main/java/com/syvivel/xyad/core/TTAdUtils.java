/*
 * Builds the configuration for the TTAdSdk ad SDK and starts it, logging whether it succeeded. The
 * configuration is taken from TTKeyConfig.APP_ID and the AdConfig name and debug flag, so those
 * must be set first. The nested controller is handed to the SDK to limit which device data it may
 * read.
 */
package com.syvivel.xyad.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyad.cache.OaidCache;
import com.syvivel.xyad.base.core.config.AdConfig;
import com.syvivel.xyad.base.core.config.TTKeyConfig;

public class TTAdUtils {

    /**
     * Any exception thrown while building the config or starting the SDK is caught and only
     * logged, so the caller carries on even when setup fails. Because asyncInit is true, success
     * or fail may be reported later, after this method has returned.
     */
    public static void init(Context mContext) {
        try {
            //穿山甲config类
            TTAdConfig Tconfig = new TTAdConfig.Builder()
                    .appId(TTKeyConfig.APP_ID)//穿山甲APPID
                    .useTextureView(false) //不使用TextureView控件播放视频
                    .appName(AdConfig.APP_NAME) //APP的名称
                    .titleBarTheme(1)  //落地页主题
                    .allowShowNotify(true) //允许sdk展示通知栏提示
                    .debug(AdConfig.IS_DEBUG)  //测试阶段打开,可以通过日志排查问题
                    .directDownloadNetworkType(4, 5)// 设置允许直接下载的网络状态
                    .supportMultiProcess(false) //不支持多进程
                    .asyncInit(true) //在子线程初始化穿山甲SDK
                    .customController(new MyTTCustomController())//隐私合规代码1
                    .build();
            //穿山甲初始化
            TTAdSdk.init(mContext, Tconfig, new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    ALog.e("穿山甲初始化成功");
                }

                @Override
                public void fail(int i, String s) {
                    // A failure is only logged with the SDK's code and message; nothing retries
                    // here or records that the SDK is unusable.
                    ALog.e("穿山甲初始化失败，错误代码：" + i + "；错误信息：" + s);
                }
            });
        } catch (Exception e) {
            ALog.e("初始化穿山甲失败：" + e.toString());
        }
    }

    //穿山甲隐私合规自定义代码2
    public static class MyTTCustomController extends TTCustomController {

        /**
         * Each permission hook below returns false, so the SDK is told not to read Wi-Fi state,
         * phone state or location, or write external storage.
         */
        @Override
        public boolean isCanUseWifiState() {
            return false;
        }

        @Override
        public boolean isCanUseWriteExternal() {
            return false;
        }

        @Override
        public boolean isCanUsePhoneState() {
            return false;
        }

        @Override
        public String getDevImei() {
            // Returning null means no IMEI is handed to the SDK.
            return null;
        }

        @Override
        public boolean isCanUseLocation() {
            return false;
        }

        @Override
        public String getDevOaid() {
            // The OAID comes from OaidCache, which XyAdUtils.setOaid fills, and it is logged every
            // time the SDK asks for it.
            String oaid = OaidCache.getOaid();
            ALog.e("穿山甲读取OAID:" +  oaid);
            return oaid;
        }

    }//隐私合规代码结束

}
