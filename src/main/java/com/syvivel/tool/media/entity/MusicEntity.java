package com.syvivel.tool.media.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 音乐文件数据对象（由 MediaUtils.initMusic 或媒体库查询生成）
 */
@Getter
@Setter
public class MusicEntity {

    /**
     * 音乐名（不带后缀）
     */
    private String name;

    /**
     * 文件路径
     */
    private String path;

    /**
     * 所在文件夹路径
     */
    private String parentPath;

    /**
     * 文件大小（字节）
     */
    private long size;

    /**
     * 时长（毫秒）
     */
    private int time;

    /**
     * 名字的首字母，用于按名字分组排序；'*' 表示未知
     */
    private char pinyin = '*';
}
