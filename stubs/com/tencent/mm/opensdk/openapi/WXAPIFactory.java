/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat is never installed here, so
 * no request is sent and nothing is paid, shared or logged in.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Makes the link to WeChat. */
public class WXAPIFactory {

    /** A link that finds WeChat not installed: nothing registers, no request is sent. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
