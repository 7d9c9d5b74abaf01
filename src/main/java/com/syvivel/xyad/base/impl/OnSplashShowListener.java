/*
 * Single-method callback fired when a splash ad has loaded and shows.
 */
package com.syvivel.xyad.base.impl;

public interface OnSplashShowListener {
    /** 广告完成加载并开始展示*/
    void show();
}
