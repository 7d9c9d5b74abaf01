/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served on Maven Central. Only the
 * members the app calls are here; every ad load answers "no ad".
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/** A native express ad view; the stand-in never loads one. */
public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }
}
