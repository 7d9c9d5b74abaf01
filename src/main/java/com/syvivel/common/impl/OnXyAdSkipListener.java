/*
 * Single-method callback, with no arguments, fired when the ad is skipped.
 */
package com.syvivel.common.impl;

/**
 * 跳过广告监听
 */
public interface OnXyAdSkipListener {
    void skip();
}
