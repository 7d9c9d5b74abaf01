/*
 * Lists device videos from MediaStore's external video table, keeping only rows whose file path
 * exists, and returns them newest first by file modification time. getVideos runs the query and
 * builds VideoEntity objects. sortByTime then reorders that same list in place, and initVideo
 * reads a single file through MediaUtils.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.syvivel.tool.media.entity.VideoEntity;

public class VideoUtils {
    private static Object mLock = new Object();
    public static ContentResolver mContentResolver;

    public static List<VideoEntity> getVideos(Context context){
        // Overwrites the static field on every call.
        mContentResolver = context.getContentResolver();

        String path = null;
        String displayName = null;
        String mimeType = null;
        long size = 0;
        long duration = 0;
        List<VideoEntity> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    , null, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");

            // A null cursor or any read error is caught and printed; the rows collected so far are
            // still sorted and returned, possibly none.
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (!MyFileUtils.isFile(path)) {
                    continue;
                }
                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                // The third VideoEntity argument is filled from the RESOLUTION column.
                mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));//分辨率

                size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                list.add(new VideoEntity(path, displayName, mimeType, size, duration));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sortByTime(list);
    }

    /**
     * 按文件修改时间降序排列
     */
    public static List<VideoEntity> sortByTime(List<VideoEntity> list){
        for(int index = 0;index < list.size();index++){
            for(int index2 = index;index2 < list.size();index2++){

                File f1 = new File(list.get(index).getPath());
                File f2 = new File(list.get(index2).getPath());

                if(f1.lastModified() < f2.lastModified()){
                    VideoEntity entity = list.get(index);
                    list.set(index, list.get(index2));
                    list.set(index2, entity);
                }
            }
        }
        return list;
    }

    /**
     * 读取一个视频文件；读不出时返回 null
     */
    public static VideoEntity initVideo(String path) {
        return MediaUtils.initVideo(path);
    }
}
