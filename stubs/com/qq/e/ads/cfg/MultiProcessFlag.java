/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served on Maven Central. Only the
 * members the app calls are here; every ad load answers "no ad".
 */
package com.qq.e.ads.cfg;

/** Tells the SDK whether the app runs several processes. */
public class MultiProcessFlag {

    public static void setMultiProcess(boolean isMultiProcess) {
    }
}
