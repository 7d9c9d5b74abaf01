/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat is never installed here, so
 * no request is sent and nothing is paid, shared or logged in.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Receives what WeChat hands back to the app's entry activities. */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
