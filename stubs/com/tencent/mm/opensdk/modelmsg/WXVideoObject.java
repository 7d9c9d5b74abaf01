/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat is never installed here, so
 * no request is sent and nothing is paid, shared or logged in.
 */
package com.tencent.mm.opensdk.modelmsg;

/** A video shared by its URL. */
public class WXVideoObject implements WXMediaMessage.IMediaObject {

    public String videoUrl;
}
