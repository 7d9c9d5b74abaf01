package com.syvivel.tool.media.emun;

/**
 * 
 * @ClassName: MediaFileTypeEnum 
 * @Description: 多媒体文件类型
 */
public enum MediaFileTypeEnum {
	/**
	 * 文件
	 */
	FILE,
	/** 音乐 */
	MUSIC,
	/** 视频 */
	VIDEO,
	/** 文件夹 */
	FOLDER,
	/** 图片 */
	IMAGE,
	/** 不支持播放的音乐 */
	MUSIC_NOT,
}
