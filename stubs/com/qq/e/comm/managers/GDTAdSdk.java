/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served on Maven Central. Only the
 * members the app calls are here; every ad load answers "no ad".
 */
package com.qq.e.comm.managers;

import android.content.Context;

/** SDK entry. */
public class GDTAdSdk {

    /** Nothing to start: no ad is ever served. */
    public static void init(Context context, String appId) {
    }
}
