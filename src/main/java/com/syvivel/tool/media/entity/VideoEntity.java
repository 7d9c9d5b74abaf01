/*
 * Holds one video file's path, name, resolution, size in bytes and duration in milliseconds;
 * MediaUtils.initVideo fills everything except the resolution.
 */
package com.syvivel.tool.media.entity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 视频文件数据对象（由 MediaUtils.initVideo 或媒体库查询生成）
 */
@Getter
@Setter
@NoArgsConstructor
public class VideoEntity {

    /**
     * 文件路径
     */
    private String path;

    /**
     * 视频名（不带后缀）
     */
    private String name;

    /**
     * 分辨率，如 1920x1080
     */
    private String resolution;

    /**
     * 文件大小（字节）
     */
    private long size;

    /**
     * 时长（毫秒）
     */
    private long duration;

    /**
     * Sets every field at once, for callers that already know the resolution.
     */
    public VideoEntity(String path, String name, String resolution, long size, long duration) {
        this.path = path;
        this.name = name;
        this.resolution = resolution;
        this.size = size;
        this.duration = duration;
    }
}
