/*
 * Callback that receives a list of NativeExpressADView objects from the com.qq.e ads SDK.
 */
package com.syvivel.xyad.impl;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * 广点通 原生广告，回调
 */
public interface OnQQNativeAdListener {
	public void onCallback(List<NativeExpressADView> nativeExpressAdList);
}
