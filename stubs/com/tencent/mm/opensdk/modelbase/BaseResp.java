/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat is never installed here, so
 * no request is sent and nothing is paid, shared or logged in.
 */
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request; errCode 0 is success. */
public abstract class BaseResp {

    public int errCode;

    /** One of ConstantsAPI's COMMAND_ values. */
    public abstract int getType();
}
