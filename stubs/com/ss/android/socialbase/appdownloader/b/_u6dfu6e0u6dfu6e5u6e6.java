/*
 * Stand-in for com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6, a helper from the
 * Pangle SDK's download module (not served on Maven Central). The code's state machines switch on
 * its result, and their case labels are the state strings' hashCode() values.
 */
package com.ss.android.socialbase.appdownloader.b;

/** Maps a state string to the int its switch labels use. */
public class _u6dfu6e0u6dfu6e5u6e6 {

    public static int _ۣ۟ۧ۟۟_3(String state) {
        return state.hashCode();
    }
}
