/*
 * Represents one item in the file browser, backed by a local path, a DocumentFile, a MusicEntity
 * or a VideoEntity, which one of the init factories sets. Each query tries these sources in its
 * own order, so when several are set the answer depends on the method called. getFileType works
 * out the type once and caches it. getDuration and getPath resolve lazily. A music or video path
 * is turned into an entity and filePath is cleared. A DocumentFile is copied into the cache folder
 * and, for media, replaced by an entity.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5.entity;

import androidx.documentfile.provider.DocumentFile;

import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.utils.MyMediaUtils;
import www.imxiaoyu.com.musiceditor.module.file.file4.emun.FileTypeEnum;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;

public class File5Entity {

    /**
     * Random per instance, so two entities wrapping the same file still get different uids unless
     * setUid replaces it.
     */
    private String uid = UUID.randomUUID().toString();

    private VideoEntity videoEntity = null;

    private MusicEntity musicEntity = null;

    /**
     * Cleared by getDuration once a music or video entity has been built from it, so getFilePath
     * then returns null.
     */
    private String filePath = null;

    /**
     * Cleared by getPath once its copy in the cache folder has been wrapped as a music or video
     * entity.
     */
    private DocumentFile documentFile = null;

    /**
     * 文件类型
     */
    private int fileType = -1;


    /**
     * Each factory sets one source and leaves the others null; type, name, size and duration are
     * worked out later, when asked for.
     */
    public static File5Entity initByDocumentFile(DocumentFile documentFile) {
        File5Entity entity = new File5Entity();
        entity.setDocumentFile(documentFile);
        return entity;
    }

    public static File5Entity initByFile(String path) {
        File5Entity entity = new File5Entity();
        entity.setFilePath(path);
        return entity;
    }

    public static File5Entity initByMusic(MusicEntity musicEntity) {
        File5Entity entity = new File5Entity();
        entity.setMusicEntity(musicEntity);
        return entity;
    }

    public static File5Entity initByVideo(VideoEntity videoEntity) {
        File5Entity entity = new File5Entity();
        entity.setVideoEntity(videoEntity);
        return entity;
    }


    /**
     * 获取时长
     * @return
     */
    public int getDuration() {
        // Sources are tried music, then video, then path; an entity backed only by a DocumentFile
        // yields 0.
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            return (int) musicEntity.getTime();
        }
        if (XyObjUtils.isNotEmpty(videoEntity)) {
            return (int) videoEntity.getDuration();
        }
        if (StrUtils.isNotEmpty(filePath)) {
            if (Objects.equals(getFileType(), FileTypeEnum.MUSIC.getType())) {
                // Builds the music entity from the path and keeps it, then clears filePath so
                // later calls read the entity directly. A failed read returns 0 and keeps
                // filePath, so the next call tries again.
                File5Entity file5Entity = MyMediaUtils.initMusicToFile5(filePath);
                if (XyObjUtils.isEmpty(file5Entity)) {
                    return 0;
                }
                this.musicEntity = file5Entity.getMusicEntity();
                this.filePath = null;
                return (int) musicEntity.getTime();
            }
            if (Objects.equals(getFileType(), FileTypeEnum.VIDEO.getType())) {
                // Same swap for video: on failure filePath stays set and 0 is returned, so a later
                // call retries the read.
                this.videoEntity = MediaUtils.initVideo(filePath);
                if (XyObjUtils.isEmpty(videoEntity)) {
                    return 0;
                }
                this.filePath = null;
                return (int) videoEntity.getDuration();
            }

        }
        return 0;
    }

    /**
     * 获取文件大小
     * @return
     */
    public long getFileLength() {
        // Starts from filePath, then lets a music entity and then a video entity replace it, so
        // the video path wins when both are set; the DocumentFile is used only when no path
        // results.
        String path = filePath;
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            path = musicEntity.getPath();
        }
        if (XyObjUtils.isNotEmpty(videoEntity)) {
            path = videoEntity.getPath();
        }

        if (StrUtils.isNotEmpty(path)) {
            // File.length gives 0 for a path that does not exist, so a stale path reads as an
            // empty file.
            File file = new File(path);
            return file.length();
        }
        if (XyObjUtils.isNotEmpty(documentFile)) {
            return documentFile.length();
        }
        return 0L;
    }



    /**
     * 获取绝对路径
     *
     * @return
     */
    public String getFilePath() {
        // Returns only the raw field, which getDuration may have cleared; getPath resolves every
        // source.
        return filePath;
    }


    /**
     * 获取文件类型
     * @return
     */
    public int getFileType() {
        // fileType starts at -1 and is set at most once below; the setters do not reset it, so the
        // first answer is kept even if the sources change later.
        if (fileType != -1) {
            return fileType;
        }

        // An attached entity decides the type without touching the file system.
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            this.fileType = FileTypeEnum.MUSIC.getType();
            return fileType;
        }
        if (XyObjUtils.isNotEmpty(videoEntity)) {
            this.fileType = FileTypeEnum.VIDEO.getType();
            return fileType;
        }

        String filePath = null;
        // Only a plain path is tested as a directory; a DocumentFile is typed from the suffix of
        // its URI path alone, and that URI path replaces filePath when both are set.
        if (XyObjUtils.isNotEmpty(this.filePath)) {
            // 文件夹
            File file = new File(this.filePath);
            if (file.isDirectory()) {
                this.fileType = FileTypeEnum.FOLDER.getType();
                return fileType;
            }
            filePath = this.filePath;
        }
        if (XyObjUtils.isNotEmpty(documentFile)) {
            filePath = documentFile.getUri().getPath();
        }



        if (StrUtils.isNotEmpty(filePath)) {
            // Lower-casing the path makes the match ignore its case: '/a/Song.MP3' becomes
            // '/a/song.mp3' and matches an entry 'mp3' through '.mp3'. The lists are checked
            // music, video, music-like, image, and the first hit wins.
            String fileNameLower = filePath.toLowerCase();
            // 检查是否是音乐
            for (String format : FormatConfig.getMusicFormatList()) {
                if (fileNameLower.endsWith(StrUtils.format(".{}", format))) {
                    this.fileType = FileTypeEnum.MUSIC.getType();
                    return fileType;
                }
            }

            // 视频
            for (String format : FormatConfig.getVideoFormatList()) {
                if (fileNameLower.endsWith(StrUtils.format(".{}", format))) {
                    this.fileType = FileTypeEnum.VIDEO.getType();
                    return fileType;
                }
            }

            // 类似音乐的文件
            for (String format : FormatConfig.getNotMusicFormatList()) {
                if (fileNameLower.endsWith(StrUtils.format(".{}", format))) {
                    this.fileType = FileTypeEnum.MUSIC_NOT.getType();
                    return fileType;
                }
            }

            // 图片
            for (String format : FormatConfig.getImageFormatList()) {
                if (fileNameLower.endsWith(StrUtils.format(".{}", format))) {
                    this.fileType = FileTypeEnum.IMAGE.getType();
                    return fileType;
                }
            }
        }


        // Anything unmatched, including an entity with no source at all, falls back to FILE.
        this.fileType = FileTypeEnum.FILE.getType();
        return fileType;
    }


    /**
     * 获取音乐
     * @return
     */
    public MusicEntity getMusicEntity() {
        return musicEntity;
    }


    /**
     * 获取名字
     *
     * @return
     */
    public String getName() {
        // Prefers a media entity path, then filePath, then the DocumentFile's own name;
        // File.getName returns the last path segment, extension included.
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            File file = new File(musicEntity.getPath());
            return file.getName();
        }
        if (XyObjUtils.isNotEmpty(videoEntity)) {
            File file = new File(videoEntity.getPath());
            return file.getName();
        }

        if (XyObjUtils.isNotEmpty(filePath)) {
            File file = new File(filePath);
            return file.getName();
        }
        if (XyObjUtils.isNotEmpty(documentFile)) {
            return documentFile.getName();
        }
        return null;
    }


    /**
     * 获取文件夹内文件个数
     *
     * @return
     */
    public int getNumOfFiles() {
        // Counts only direct children of a plain path; an empty or unlistable folder falls through
        // to the DocumentFile check and then to 0.
        if (XyObjUtils.isNotEmpty(filePath)) {
            File file = new File(filePath);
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
     * 获取Path路径
     * @return
     */
    public String getPath() {
        // Unlike getFileLength and getName, filePath is tried first here.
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
            // A DocumentFile has no file system path, so its content is copied into the cache
            // folder under a name built from getRealName and getSuffix, and the copy's path is
            // returned.
            String savePath = AutoNameHelper.getNotRepeatName(MyPathConfig.getCachePath(), getRealName(), getSuffix());
            MyFileUtils.copyFile(SystemUtils.context, documentFile, savePath);

            // For music or video the copy is wrapped as an entity and documentFile is cleared, so
            // later calls return the entity path without copying; other types keep documentFile
            // and repeat the copy on each call.
            if (Objects.equals(getFileType(), FileTypeEnum.MUSIC.getType())) {
                File5Entity file5Entity = MyMediaUtils.initMusicToFile5(savePath);
                if (XyObjUtils.isEmpty(file5Entity)) {
                    return savePath;
                }
                this.musicEntity = file5Entity.getMusicEntity();
                this.documentFile = null;
                return musicEntity.getPath();
            }
            if (Objects.equals(getFileType(), FileTypeEnum.VIDEO.getType())) {
                this.videoEntity = MediaUtils.initVideo(savePath);
                if (XyObjUtils.isEmpty(videoEntity)) {
                    return savePath;
                }
                this.documentFile = null;
                return videoEntity.getPath();
            }


            return savePath;
        }

        return null;
    }


    /**
     * 获取文件名
     * @return
     */
    public String getRealName() {
        // Same source order as getFileLength: video over music over filePath, then the
        // DocumentFile.
        String path = filePath;
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            path = musicEntity.getPath();
        }
        if (XyObjUtils.isNotEmpty(videoEntity)) {
            path = videoEntity.getPath();
        }

        if (StrUtils.isNotEmpty(path)) {
            File file = new File(path);
            // A folder keeps its full name, while a file's path goes through
            // MyFileUtils.getRealFileName.
            if (file.isDirectory()) {
                return file.getName();
            } else {
                return MyFileUtils.getRealFileName(path);
            }
        }
        if (XyObjUtils.isNotEmpty(documentFile)) {
            if (documentFile.isDirectory()) {
                return documentFile.getName();
            }
            return MyFileUtils.getRealFileName(documentFile.getUri().getPath());
        }
        return "";
    }

    /**
     * 获取后缀名
     * @return
     */
    public String getSuffix() {
        // Here the DocumentFile URI path has the last word, overriding video, music and filePath
        // in that order; with no source at all an empty string is returned.
        String path = filePath;
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            path = musicEntity.getPath();
        }
        if (XyObjUtils.isNotEmpty(videoEntity)) {
            path = videoEntity.getPath();
        }

        if (XyObjUtils.isNotEmpty(documentFile)) {
            path = documentFile.getUri().getPath();
        }

        if (StrUtils.isEmpty(path)) {
            return "";
        }

        return MyFileUtils.getPrefix(path);
    }



    public String getUid() {
        return uid;
    }

    public VideoEntity getVideoEntity() {
        return videoEntity;
    }

    /**
     * 最后修改时间
     * @return
     */
    public long lastModified() {
        // Order here is filePath, music, video, then DocumentFile; File.lastModified gives 0 for a
        // missing file.
        if (XyObjUtils.isNotEmpty(filePath)) {
            File file = new File(filePath);
            return file.lastModified();
        }
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            File file = new File(musicEntity.getPath());
            return file.lastModified();
        }

        if (XyObjUtils.isNotEmpty(videoEntity)) {
            File file = new File(videoEntity.getPath());
            return file.lastModified();
        }

        if (XyObjUtils.isNotEmpty(documentFile)) {
            return documentFile.lastModified();
        }
        return 0L;
    }

    public int lastModifiedToInt() {
        // Converts milliseconds to whole seconds so the value can feed Comparator.comparingInt;
        // 5,999 ms becomes 5.
        long time = lastModified();
        return (int) (time / 1000);
    }


    public DocumentFile getDocumentFile() {
        return documentFile;
    }

    public void setDocumentFile(DocumentFile documentFile) {
        this.documentFile = documentFile;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMusicEntity(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVideoEntity(VideoEntity videoEntity) {
        this.videoEntity = videoEntity;
    }
}
