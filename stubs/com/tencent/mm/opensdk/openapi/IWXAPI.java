/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat is never installed here, so
 * no request is sent and nothing is paid, shared or logged in.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** The app's link to WeChat. */
public interface IWXAPI {

    boolean registerApp(String appId);

    void unregisterApp();

    /** Hands a WeChat intent to the handler; false when the intent is not from WeChat. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** False when the request was not sent. */
    boolean sendReq(BaseReq req);
}
