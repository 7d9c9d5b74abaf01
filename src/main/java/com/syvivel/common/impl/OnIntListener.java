/*
 * Single-method callback that hands one int value to its caller.
 */
package com.syvivel.common.impl;

/**
 * 整数回调
 */
public interface OnIntListener {
    void callback(int i);
}
