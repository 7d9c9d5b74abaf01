/*
 * Thin helpers over MediaUtils for music files, plus millisecond-to-text formatting.
 * initMusicEntity builds an entry for any existing file, even one whose duration reads as 0,
 * unlike MediaUtils.initMusic. The media store helpers pass straight through, apart from dropping
 * null paths before a scan.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import android.app.Activity;
import android.content.Context;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.syvivel.tool.media.entity.MusicEntity;

/**
 * 音乐工具：读取音乐信息、时间格式、同步系统媒体库
 */
public class MusicUtil {

    /**
     * 读取音乐文件；不是文件时返回 null。name 为不带后缀的文件名，pathName 为所在文件夹名
     */
    public static MusicEntity initMusicEntity(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        File file = new File(path);
        String name = file.getName();
        // dot > 0 keeps names like ".hidden" whole; "a.b.mp3" becomes "a.b".
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        MusicEntity musicEntity = new MusicEntity();
        musicEntity.setName(name);
        musicEntity.setPath(path);
        File parent = file.getParentFile();
        // Name of the containing folder, or "" at a filesystem root.
        musicEntity.setPathName(parent == null ? "" : parent.getName());
        // Stays 0 when the duration can't be read; the entity is still returned.
        musicEntity.setTime(getDurationByPath(path));
        musicEntity.setPinyin(PinyinUtils.getFirstPinyin(name).charAt(0));
        return musicEntity;
    }

    /**
     * 时长（毫秒），读不出时为 0
     */
    public static int getDurationByPath(String path) {
        return MediaUtils.getDurationByPath(path);
    }

    /**
     * 毫秒转时间文字；type 1 为 "mm:ss"，2 为 "mm:ss.SSS"，3 为 "mm:ss.S"。满一小时时前面加上小时，
     * 例如 (2, 3723456) 得到 "1:02:03.456"
     */
    public static String getTimeNameByLong(int type, long time) {
        if (time < 0) {
            time = 0;
        }
        // Minutes and seconds wrap at 60, so anything over an hour goes into the prefix. 3723456
        // gives 1 hour, 2 minutes, 3 seconds and 456 ms.
        long hour = time / 3600000;
        long minute = time / 60000 % 60;
        long second = time / 1000 % 60;
        long ms = time % 1000;
        String text = String.format(Locale.ROOT, "%02d:%02d", minute, second);
        if (type == 2) {
            text = text + String.format(Locale.ROOT, ".%03d", ms);
        } else if (type == 3) {
            // Tenths only: 456 ms shows as ".4", with no rounding.
            text = text + "." + (ms / 100);
        }
        // Hours are not zero-padded, e.g. "1:02:03".
        if (hour > 0) {
            text = hour + ":" + text;
        }
        return text;
    }

    /**
     * 删除音乐文件并移出媒体库，结果回调给 listener（可以为 null）
     */
    public static void deleteMusic(Activity activity, String path, OnBooleanListener listener) {
        MediaUtils.deleteMusic(activity, path, listener);
    }

    /**
     * 把新文件扫描进系统媒体库；null 路径被跳过
     */
    public static void updateMediaLibraryInsert(Context context, String... paths) {
        // Nulls are dropped so the scanner only gets real paths.
        List<String> list = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    list.add(path);
                }
            }
        }
        MediaUtils.insertMediaLibrary(context, list);
    }

    /**
     * 把已删除的文件移出系统媒体库
     */
    public static void updateMediaLibraryDelete(Context context, String path) {
        MediaUtils.removeMediaLibrary(context, path);
    }
}
