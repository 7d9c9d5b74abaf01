/*
 * Reads audio and video files into entities and renames or deletes them, keeping the system media
 * store in step. Duration comes from MediaPlayer and decides whether a file counts as playable.
 * Rename and delete touch the store only after the file operation succeeds, then report the result
 * to the listener in the same call. Insert asks the media scanner to index paths; remove deletes
 * store rows by path.
 */
package com.syvivel.tool.media.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 多媒体文件工具：读取音视频信息，重命名、删除，同步系统媒体库
 */
public class MediaUtils {

    /**
     * 读取音视频文件的时长（毫秒），读不出时返回 0
     */
    public static int getDurationByPath(String path) {
        // A fresh player per call, released in finally whether prepare succeeds or throws.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // Synchronous prepare, so this blocks the calling thread while the file is opened.
            mediaPlayer.prepare();
            // getDuration can be negative when the length is unknown; that is turned into 0.
            return Math.max(mediaPlayer.getDuration(), 0);
        } catch (Exception e) {
            ALog.e("读取时长失败：{}，{}", path, e.toString());
            return 0;
        } finally {
            mediaPlayer.release();
        }
    }

    /**
     * 读取音乐文件；文件不存在或读不出时长时返回 null
     */
    public static MusicEntity initMusic(String path) {
        if (!MyFileUtils.isFile(path)) {
            return null;
        }
        int time = getDurationByPath(path);
        // A zero duration means the file couldn't be played, so it isn't treated as music.
        if (time <= 0) {
            return null;
        }
        File file = new File(path);
        MusicEntity musicEntity = new MusicEntity();
        musicEntity.setName(MyFileUtils.getRealFileName(path));
        musicEntity.setPath(path);
        musicEntity.setParentPath(file.getParent());
        musicEntity.setSize(file.length());
        musicEntity.setTime(time);
        return musicEntity;
    }

    /**
     * 读取视频文件；文件不存在或读不出时长时返回 null
     */
    public static VideoEntity initVideo(String path) {
        if (!MyFileUtils.isFile(path)) {
            return null;
        }
        int duration = getDurationByPath(path);
        // Same rule as for music; resolution is left null here.
        if (duration <= 0) {
            return null;
        }
        File file = new File(path);
        VideoEntity videoEntity = new VideoEntity();
        videoEntity.setName(MyFileUtils.getRealFileName(path));
        videoEntity.setPath(path);
        videoEntity.setSize(file.length());
        videoEntity.setDuration(duration);
        return videoEntity;
    }

    /**
     * 重命名（newPath 为完整的新路径）；原文件不存在或新路径已被占用时失败，结果同步回调
     */
    public static void renameMusic(String oldPath, String newPath, OnBooleanListener onBooleanListener) {
        boolean isSuccess = false;
        // Refuses an empty target or one that already exists, so renameTo never replaces another
        // file.
        if (MyFileUtils.isFile(oldPath) && StrUtils.isNotEmpty(newPath) && !new File(newPath).exists()) {
            isSuccess = new File(oldPath).renameTo(new File(newPath));
        }
        if (isSuccess) {
            // The old row is removed before the new path is scanned, so the store does not keep
            // both names.
            removeMediaLibrary(SystemUtils.context, oldPath);
            insertMediaLibrary(SystemUtils.context, Collections.singletonList(newPath));
        }
        if (XyObjUtils.isNotEmpty(onBooleanListener)) {
            onBooleanListener.callback(isSuccess);
        }
    }

    /**
     * 删除文件并移出媒体库；文件不存在或删不掉时失败，结果同步回调
     */
    public static void deleteMusic(Activity activity, String path, OnBooleanListener onBooleanListener) {
        // delete() is not attempted when the path is missing or not a regular file.
        boolean isSuccess = MyFileUtils.isFile(path) && new File(path).delete();
        if (isSuccess) {
            removeMediaLibrary(activity, path);
        }
        if (XyObjUtils.isNotEmpty(onBooleanListener)) {
            onBooleanListener.callback(isSuccess);
        }
    }

    /**
     * 将一组文件扫描进系统媒体库
     */
    public static void insertMediaLibrary(Context context, List<String> pathList) {
        if (XyObjUtils.isEmpty(context) || XyObjUtils.isEmpty(pathList)) {
            return;
        }
        // Scanning runs asynchronously; null MIME types let the scanner guess from each file, and
        // no completion callback is given.
        MediaScannerConnection.scanFile(context, pathList.toArray(new String[0]), null, null);
    }

    /**
     * 从系统媒体库移除一组文件的记录（文件本身不动）
     */
    public static void removeMediaLibrary(Context context, String... paths) {
        if (XyObjUtils.isEmpty(context) || XyObjUtils.isEmpty(paths)) {
            return;
        }
        // Each path is deleted in its own try, so one failure doesn't stop the rest.
        for (String path : paths) {
            try {
                // Deletes from the general files table, matching rows whose stored path equals
                // this path exactly.
                context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            } catch (Exception e) {
                ALog.e("移出媒体库失败：{}，{}", path, e.toString());
            }
        }
    }
}
