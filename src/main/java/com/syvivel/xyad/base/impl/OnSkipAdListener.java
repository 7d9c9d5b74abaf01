/*
 * Single-method callback fired when an ad is skipped.
 */
package com.syvivel.xyad.base.impl;

/**
 * @Description: 跳过广告监听
 */
public interface OnSkipAdListener {

    void skip();
}
