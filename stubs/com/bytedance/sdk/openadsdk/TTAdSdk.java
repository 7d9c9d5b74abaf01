/*
 * Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), which is not served on Maven
 * Central. Only the members the app calls are here; every ad load answers "no ad".
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** SDK entry: init and the ad manager. */
public class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    /** Init result callback. */
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** Keeps nothing; reports success on the main looper, as the SDK does after an async init. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::success);
        }
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
