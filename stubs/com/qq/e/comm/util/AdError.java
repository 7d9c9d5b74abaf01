/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served on Maven Central. Only the
 * members the app calls are here; every ad load answers "no ad".
 */
package com.qq.e.comm.util;

/** Load error: code and message. */
public class AdError {

    /** The SDK's code for "no ad filled". */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
