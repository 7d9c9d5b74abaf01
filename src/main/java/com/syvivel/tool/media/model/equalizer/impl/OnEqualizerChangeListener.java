package com.syvivel.tool.media.model.equalizer.impl;

import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerEntity;

/**
 * 均衡器频段变动的回调
 */
public interface OnEqualizerChangeListener {

    /**
     * 频段被修改时传入该频段；频段被删除时传入 null
     */
    void change(EqualizerEntity equalizerEntity);
}
