/*
 * Bridges media files and File5Entity. initMusicToFile5 and initVideo read metadata through
 * MediaUtils, getMusicListByFile5 collects the MusicEntity of selected entries, and LongComparator
 * sorts entries newest first.
 */
package www.imxiaoyu.com.musiceditor.core.utils;

import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.module.file.file4.emun.FileTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import com.syvivel.tool.media.entity.VideoEntity;

/**
 * 媒体文件与 File5Entity 之间的转换
 */
public class MyMediaUtils {

    /**
     * 读取音乐文件并包成 File5Entity；文件不存在或读不出时长时返回 null
     */
    public static File5Entity initMusicToFile5(String path) {
        MusicEntity musicEntity = MediaUtils.initMusic(path);
        if (musicEntity == null) {
            return null;
        }
        return File5Entity.initByMusic(musicEntity);
    }

    /**
     * 取出选中文件里的音乐，读不出的文件被跳过，顺序不变
     */
    public static List<MusicEntity> getMusicListByFile5(List<File5Entity> list) {
        List<MusicEntity> musicList = new ArrayList<>();
        // A null list yields an empty list, never null.
        if (list == null) {
            return musicList;
        }
        for (File5Entity entity : list) {
            MusicEntity musicEntity = entity.getMusicEntity();
            // An entry is read from disk only when it carries no MusicEntity and is typed as
            // music; other entries without one are skipped.
            if (musicEntity == null && Objects.equals(entity.getFileType(), FileTypeEnum.MUSIC.getType())) {
                musicEntity = MediaUtils.initMusic(entity.getPath());
            }
            if (musicEntity != null) {
                musicList.add(musicEntity);
            }
        }
        return musicList;
    }

    /**
     * 读取一个视频文件；读不出时返回 null
     */
    public static VideoEntity initVideo(String path) {
        return MediaUtils.initVideo(path);
    }

    /**
     * 按最后修改时间排序，新的在前
     */
    public static class LongComparator implements Comparator<File5Entity> {

        @Override
        public int compare(File5Entity o1, File5Entity o2) {
            // The arguments are swapped to get descending order: with times 2000 and 1000, the
            // 2000 entry comes first. Long.compare avoids the overflow that a subtraction cast to
            // int could hit.
            return Long.compare(o2.lastModified(), o1.lastModified());
        }
    }
}
