/*
 * Callback that receives a list of TTNativeExpressAd objects from the bytedance openadsdk.
 */
package com.syvivel.xyad.impl;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 穿山甲 - 原生广告，回调
 */
public interface OnTTNativeAdListener {
	public void onCallback(List<TTNativeExpressAd> list);
}
