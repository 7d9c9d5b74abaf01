/*
 * Single-method callback that hands one boolean result to its caller.
 */
package com.syvivel.common.impl;

/**
 * 布尔值回调
 */
public interface OnBooleanListener {
    void callback(boolean b);
}
