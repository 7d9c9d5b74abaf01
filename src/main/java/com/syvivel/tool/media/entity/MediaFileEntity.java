/*
 * Wraps one media item that may come from a plain path, a DocumentFile, a parsed MusicEntity or a
 * parsed VideoEntity, and derives its name, type, size, duration, path and timestamps from
 * whichever source is set. Each getter checks the sources in a fixed order, and that order differs
 * between methods. getFileType caches its answer in fileType. getDuration and getPath may replace
 * the raw path or document with a parsed music or video entity and then clear the raw source.
 * initCacheFolder must be called before getPath copies document files, since the copies are
 * written there.
 */
package com.syvivel.tool.media.entity;

import androidx.documentfile.provider.DocumentFile;

import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.emun.MediaFileTypeEnum;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

/**
 *
 * @ClassName: MediaFileEntity
 * @Description: 多媒体文件封装实体类
 */
public class MediaFileEntity {

	public static MediaFileEntity initByDocumentFile(DocumentFile documentFile) {
		MediaFileEntity mediaFileEntity = new MediaFileEntity();
		mediaFileEntity.setDocumentFile(documentFile);
		return mediaFileEntity;
	}

	public static MediaFileEntity initByFile(String filePath) {
		MediaFileEntity mediaFileEntity = new MediaFileEntity();
		mediaFileEntity.setFilePath(filePath);
		return mediaFileEntity;
	}

	/** 唯一标识 */
	private String uid = UUID.randomUUID().toString();
	/** 视频文件数据对象 */
	private VideoEntity videoEntity = null;
	/** 音乐文件数据对象 */
	private MusicEntity musicEntity = null;
	/** 文件路径 */
	private String filePath = null;
	/** 文档文件 */
	private DocumentFile documentFile = null;
	/** 文件类型 */
	private MediaFileTypeEnum fileType = null;

	/**
	 * 使用音乐实体初始化
	 *
	 * @param musicEntity
	 * @return
	 */
	public static MediaFileEntity initByMusic(MusicEntity musicEntity) {
		MediaFileEntity mediaFileEntity = new MediaFileEntity();
		mediaFileEntity.setMusicEntity(musicEntity);
		return mediaFileEntity;
	}

	/**
	 * 使用视频实体初始化
	 *
	 * @param videoEntity
	 * @return
	 */
	public static MediaFileEntity initByVideo(VideoEntity videoEntity) {
		MediaFileEntity mediaFileEntity = new MediaFileEntity();
		mediaFileEntity.setVideoEntity(videoEntity);
		return mediaFileEntity;
	}

	/**
	 * 主动初始化一下缓存文件夹
	 */
	public static void initCacheFolder(String cacheFolder) {
		// Shared by all instances. getPath writes its DocumentFile copies into this folder.
		MediaFileEntity.cacheFolder = cacheFolder;
	}

	private static String cacheFolder;

	public DocumentFile getDocumentFile() {
		return documentFile;
	}

	/**
	 * 获取多媒体的时长
	 *
	 * @return
	 */
	public int getDuration() {

		// The parsed music entity comes first, then the video entity. Only a raw path makes the
		// file get parsed here.
		if (XyObjUtils.isNotEmpty(musicEntity)) {
			return musicEntity.getTime();
		}
		if (XyObjUtils.isNotEmpty(videoEntity)) {
			return (int) videoEntity.getDuration();
		}
		if (!StrUtils.isNotEmpty(filePath)) {
			return 0;
		}
		// getFileType stores its result before filePath is cleared below, so the item keeps
		// reporting MUSIC afterwards.
		if (Objects.equals(getFileType(), MediaFileTypeEnum.MUSIC)) {
			this.musicEntity = MediaUtils.initMusic(filePath);
			if (XyObjUtils.isEmpty(musicEntity)) {
				return 0;
			}
			//缓存了就清掉地址
			filePath = null;
			return musicEntity.getTime();
		}
		if (Objects.equals(getFileType(), MediaFileTypeEnum.VIDEO)) {
			this.videoEntity = MediaUtils.initVideo(filePath);
			if (XyObjUtils.isEmpty(videoEntity)) {
				return 0;
			}
			//缓存了就清掉地址
			filePath = null;
			return (int) videoEntity.getDuration();
		}
		return 0;
	}

	/**
	 * 获取文件大小
	 *
	 * @return
	 */
	public long getFileLength() {
		String filePath = this.filePath;
		// A video entity overrides a music entity, which overrides filePath. The document's length
		// is used only when no path is found.
		if (XyObjUtils.isNotEmpty(musicEntity)) {
			filePath = musicEntity.getPath();
		}
		if (XyObjUtils.isNotEmpty(videoEntity)) {
			filePath = videoEntity.getPath();
		}
		if (StrUtils.isNotEmpty(filePath)) {
			return new File(filePath).length();
		} else if (XyObjUtils.isNotEmpty(documentFile)) {
			return documentFile.length();
		}
		return 0;
	}

	/**
	 * 获取文件路径
	 * 
	 * @return
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * 获取文件类型
	 */
	public MediaFileTypeEnum getFileType() {
		// Once set, the type is never computed again, even if the sources change later.
		if (XyObjUtils.isNotEmpty(fileType)) {
			return fileType;
		}
		if (XyObjUtils.isNotEmpty(musicEntity)) {
			fileType = MediaFileTypeEnum.MUSIC;
			return fileType;
		}
		if (XyObjUtils.isNotEmpty(videoEntity)) {
			fileType = MediaFileTypeEnum.VIDEO;
			return fileType;
		}
		String fileName = null;
		if (XyObjUtils.isNotEmpty(filePath)) {
			// Only a plain path can be classified as FOLDER. A directory DocumentFile falls
			// through to the suffix checks.
			if (new File(filePath).isDirectory()) {
				fileType = MediaFileTypeEnum.FOLDER;
				return fileType;
			}
			fileName = filePath;
		}
		// A DocumentFile's URI path replaces filePath as the name to test.
		if (XyObjUtils.isNotEmpty(documentFile)) {
			fileName = documentFile.getUri().getPath();
		}
		if (StrUtils.isNotEmpty(fileName)) {
			fileName = fileName.toLowerCase();
			// Lists are checked in the order music, video, unsupported music, image, so the first
			// list containing a suffix decides. A name ending ".mp3" is MUSIC when "mp3" is in the
			// music list. A name matching no list becomes FILE.
			for (String suffix : FormatConfig.getMusicFormatList()) {
				if (fileName.endsWith(StrUtils.format(".{}", suffix))) {
					fileType = MediaFileTypeEnum.MUSIC;
					return fileType;
				}
			}
			for (String suffix : FormatConfig.getVideoFormatList()) {
				if (fileName.endsWith(StrUtils.format(".{}", suffix))) {
					fileType = MediaFileTypeEnum.VIDEO;
					return fileType;
				}
			}
			for (String suffix : FormatConfig.getNotMusicFormatList()) {
				if (fileName.endsWith(StrUtils.format(".{}", suffix))) {
					fileType = MediaFileTypeEnum.MUSIC_NOT;
					return fileType;
				}
			}
			for (String suffix : FormatConfig.getImageFormatList()) {
				if (fileName.endsWith(StrUtils.format(".{}", suffix))) {
					fileType = MediaFileTypeEnum.IMAGE;
					return fileType;
				}
			}
		}
		fileType = MediaFileTypeEnum.FILE;
		return fileType;
	}

	/**
	 * 获取音乐文件数据对象
	 */
	public MusicEntity getMusicEntity() {
		return musicEntity;
	}

	/**
	 * 获取文件名
	 *
	 */
	public String getName() {
		if (XyObjUtils.isNotEmpty(musicEntity)) {
			return new File(musicEntity.getPath()).getName();
		}
		if (XyObjUtils.isNotEmpty(videoEntity)) {
			return new File(videoEntity.getPath()).getName();
		}
		if (XyObjUtils.isNotEmpty(filePath)) {
			return new File(filePath).getName();
		} else if (XyObjUtils.isNotEmpty(documentFile)) {
			return documentFile.getName();
		} else {
			return null;
		}
	}

	/**
	 * 获取文件夹中文件的个数
	 * 
	 * @return
	 */
	public int getNumOfFiles() {
		if (XyObjUtils.isNotEmpty(filePath)) {
			File file = new File(filePath);
			// A path that is not a listable directory falls through to the document check.
			if (XyObjUtils.isNotEmpty(file) && XyObjUtils.isNotEmpty(file.listFiles())) {
				return file.listFiles().length;
			}
		}
		if (XyObjUtils.isNotEmpty(documentFile)) {
			return documentFile.listFiles().length;
		}
		return 0;
	}

	/**
	 * 获取真实路径
	 */
	public String getPath() {
		// Unlike getFileLength, the raw filePath takes precedence over the parsed entities here.
		if (XyObjUtils.isNotEmpty(filePath)) {
			return filePath;
		}
		if (XyObjUtils.isNotEmpty(musicEntity)) {
			return musicEntity.getPath();
		}
		if (XyObjUtils.isNotEmpty(videoEntity)) {
			return videoEntity.getPath();
		}
		if (XyObjUtils.isNotEmpty(documentFile)) {
			// The document is copied under a name that does not clash with existing files in
			// cacheFolder, built from getRealName and getSuffix.
			String outPath = MyFileUtils.getNoRepeatPath(cacheFolder, this.getRealName(), this.getSuffix());
			//先复制一份
			MyFileUtils.copyFile(SystemUtils.context, documentFile, outPath);
			if (Objects.equals(getFileType(), MediaFileTypeEnum.MUSIC)) {
				MusicEntity musicEntity = MediaUtils.initMusic(outPath);
				if (XyObjUtils.isEmpty(musicEntity)) {
					return outPath;
				}
				// A successful parse replaces the document with the entity, so later calls return
				// the entity's path without copying again. For other types, documentFile stays set
				// and each call makes a new copy.
				this.musicEntity = musicEntity;
				//缓存了就清掉地址
				documentFile = null;
				return this.musicEntity.getPath();
			}
			if (Objects.equals(getFileType(), MediaFileTypeEnum.VIDEO)) {
				this.videoEntity = MediaUtils.initVideo(outPath);
				if (XyObjUtils.isEmpty(videoEntity)) {
					return outPath;
				}
				//缓存了就清掉地址
				documentFile = null;
				return this.videoEntity.getPath();
			}
			return outPath;
		}
		return null;
	}

	/**
	 * 获取文件真实名
	 *
	 */
	public String getRealName() {
		String fileName = this.filePath;
		if (XyObjUtils.isNotEmpty(musicEntity)) {
			fileName = musicEntity.getPath();
		}
		if (XyObjUtils.isNotEmpty(videoEntity)) {
			fileName = videoEntity.getPath();
		}
		if (StrUtils.isNotEmpty(fileName)) {
			File file = new File(fileName);
			// Directories return their full name. Regular files go through
			// MyFileUtils.getRealFileName.
			if (file.isDirectory()) {
				return file.getName();
			}
			return MyFileUtils.getRealFileName(fileName);
		} else if (XyObjUtils.isNotEmpty(documentFile)) {
			if (documentFile.isDirectory()) {
				//如果是文件夹，就直接返回名字
				return documentFile.getName();
			}
			return MyFileUtils.getRealFileName(documentFile.getUri().getPath());
		} else {
			// Returns an empty string rather than null when no source is set.
			return "";
		}
	}

	/**
	 * 获取文件的后缀
	 *
	 * @return
	 */
	public String getSuffix() {
		String fileName = this.filePath;
		if (XyObjUtils.isNotEmpty(musicEntity)) {
			fileName = musicEntity.getPath();
		}
		if (XyObjUtils.isNotEmpty(videoEntity)) {
			fileName = videoEntity.getPath();
		}
		// Unlike getRealName, the document URI path overrides the other sources here.
		if (XyObjUtils.isNotEmpty(documentFile)) {
			fileName = documentFile.getUri().getPath();
		}
		if (StrUtils.isEmpty(fileName)) {
			return "";
		}
		return MyFileUtils.getPrefix(fileName);
	}

	public String getUid() {
		return uid;
	}

	/**
	 * 获取视频文件数据对象
	 */
	public VideoEntity getVideoEntity() {
		return videoEntity;
	}

	/**
	 * 获取文件或者文件夹最后更改的时间
	 *
	 * @return
	 */
	public long lastModified() {
		// Checks the raw path first, then music, video and the document.
		if (XyObjUtils.isNotEmpty(this.filePath)) {
			return new File(filePath).lastModified();
		}
		if (XyObjUtils.isNotEmpty(musicEntity)) {
			return new File(musicEntity.getPath()).lastModified();
		}
		if (XyObjUtils.isNotEmpty(videoEntity)) {
			return new File(videoEntity.getPath()).lastModified();
		}
		if (XyObjUtils.isNotEmpty(documentFile)) {
			return documentFile.lastModified();
		}
		return 0;
	}

	/**
	 * 获取文件或者文件夹最后更改的时间int类型（秒）
	 *
	 * @return
	 */
	public int lastModifiedToInt() {
		// Converts milliseconds to seconds by integer division, so 1,700,000,000,999 ms becomes
		// 1,700,000,000 s.
		return (int) (this.lastModified() / 1000);
	}


	public void setDocumentFile(DocumentFile documentFile) {
		this.documentFile = documentFile;
	}

	/**
	 * 设置文件路径
	 * 
	 * @param filePath
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 设置音乐文件数据
	 */
	public void setMusicEntity(MusicEntity musicEntity) {
		this.musicEntity = musicEntity;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * 设置视频文件数据对象
	 */
	public void setVideoEntity(VideoEntity videoEntity) {
		this.videoEntity = videoEntity;
	}
}
