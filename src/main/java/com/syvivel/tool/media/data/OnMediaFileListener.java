package com.syvivel.tool.media.data;

import com.syvivel.tool.media.entity.MediaFileEntity;

import java.util.List;

/**
 * 多媒体文件列表的监听器
 */
public interface OnMediaFileListener {

    /**
     * 列表数据（先回调缓存，数据变化后再回调新列表）
     */
    void callback(List<MediaFileEntity> list);

    /**
     * 一次刷新已完成（无论数据是否变化）
     */
    void finishRefresh();
}
