/*
 * Groups a named list of equalizer bands into one plan, with its own random UUID string id and a
 * selection flag.
 */
package com.syvivel.tool.media.model.equalizer.entity.entity;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * 均衡器模板表
 */
@Getter
@Setter
public class EqualizerPlanEntity {

    /**
     * 模板ID
     */
    private String id = UUID.randomUUID().toString();

    /**
     * 均衡器模板名称
     */
    private String planName;

    /**
     * 均衡器段列表
     */
    private List<EqualizerEntity> equalizerList;

    private boolean isSelect;
}
