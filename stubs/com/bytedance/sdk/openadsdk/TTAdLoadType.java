/*
 * Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), which is not served on Maven
 * Central. Only the members the app calls are here; every ad load answers "no ad".
 */
package com.bytedance.sdk.openadsdk;

/** When a load is requested. */
public enum TTAdLoadType {
    PRELOAD
}
