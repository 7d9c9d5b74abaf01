/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served on Maven Central. Only the
 * members the app calls are here; every ad load answers "no ad".
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

/** Banner ad events. */
public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();
}
