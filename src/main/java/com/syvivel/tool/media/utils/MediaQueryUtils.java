/*
 * Collects media file paths from one of two sources: a recursive walk of a given folder, or the
 * system media store. Each path is then turned into a MediaFileEntity and sorted newest first. The
 * folder walk returns every file, so its results are filtered by the type
 * MediaFileEntity.initByFile detects. Store results are kept as returned, since the query already
 * picks the table by type.
 */
package com.syvivel.tool.media.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.emun.MediaFileTypeEnum;
import com.syvivel.tool.media.entity.MediaFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * 多媒体文件查询：指定文件夹时遍历该文件夹，否则查系统媒体库
 */
public class MediaQueryUtils {

    /**
     * 查询某一类文件，最新修改的在前。folder 不为空时遍历 folder（含子文件夹），为空时查系统媒体库；
     * filterFolder 下的文件都不要
     */
    public static List<MediaFileEntity> getMediaList(MediaFileTypeEnum typeEnum, String folder, String filterFolder) {
        // Paths from whichever source is used, before filtering.
        List<String> pathList = new ArrayList<>();
        if (StrUtils.isNotEmpty(folder)) {
            addFolder(pathList, new File(folder));
        } else {
            pathList.addAll(queryMediaLibrary(typeEnum));
        }
        List<MediaFileEntity> list = new ArrayList<>();
        for (String path : pathList) {
            // Plain string prefix match. "/sdcard/a" also excludes files under "/sdcard/ab".
            if (StrUtils.isNotEmpty(filterFolder) && path.startsWith(filterFolder)) {
                continue;
            }
            MediaFileEntity entity = MediaFileEntity.initByFile(path);
            // The type check runs only on folder results; store results are taken from the
            // matching table.
            if (StrUtils.isNotEmpty(folder) && !Objects.equals(entity.getFileType(), typeEnum)) {
                continue;
            }
            list.add(entity);
        }
        Collections.sort(list, new Comparator<MediaFileEntity>() {
            @Override
            public int compare(MediaFileEntity o1, MediaFileEntity o2) {
                // o2 before o1 gives descending order, so the latest lastModified comes first.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        return list;
    }

    /**
     * 递归收集文件夹下的全部文件
     */
    private static void addFolder(List<String> pathList, File folder) {
        // listFiles gives null for an unreadable folder or a path that isn't a directory; such a
        // branch is skipped without error.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFolder(pathList, file);
            } else {
                pathList.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * 从系统媒体库查出该类型的文件路径（只要仍存在的文件）
     */
    private static List<String> queryMediaLibrary(MediaFileTypeEnum typeEnum) {
        List<String> pathList = new ArrayList<>();
        Uri uri;
        // Only music, video and image have a store table here; any other type yields an empty
        // list.
        if (Objects.equals(typeEnum, MediaFileTypeEnum.MUSIC)) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (Objects.equals(typeEnum, MediaFileTypeEnum.VIDEO)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (Objects.equals(typeEnum, MediaFileTypeEnum.IMAGE)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            return pathList;
        }
        // Only the file path column is read. try-with-resources closes the cursor on every path.
        try (Cursor cursor = SystemUtils.context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A null cursor ends the loop at once, giving an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Store rows can outlive their files, so only paths that still exist are kept.
                if (MyFileUtils.isFile(path)) {
                    pathList.add(path);
                }
            }
        } catch (Exception e) {
            // Failure is logged, and the paths read before the error are still returned.
            ALog.e("查询媒体库失败：{}", e.toString());
        }
        return pathList;
    }
}
