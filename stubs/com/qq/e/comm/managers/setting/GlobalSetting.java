/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served on Maven Central. Only the
 * members the app calls are here; every ad load answers "no ad".
 */
package com.qq.e.comm.managers.setting;

/** Global SDK switches. */
public class GlobalSetting {

    /** 0 allows personalised ads, 1 turns them off. */
    public static void setPersonalizedState(int state) {
    }
}
