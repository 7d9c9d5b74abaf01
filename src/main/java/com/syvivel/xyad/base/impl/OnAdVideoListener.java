/*
 * Callback for a video ad: reward when finished, close, or load error.
 */
package com.syvivel.xyad.base.impl;

public interface OnAdVideoListener {

    /**
     * 观看完成
     */
    void reward();

    /**
     * 关闭广告
     */
    void close();

    /**
     * 加载失败
     */
    void error();
}
