package com.syvivel.tool.media.model.equalizer.impl;

/**
 * 新增均衡器频段的回调
 */
public interface OnEqualizerAddListener {

    /**
     * 新的频段范围（Hz），start 小于 stop
     */
    void callback(int start, int stop);
}
