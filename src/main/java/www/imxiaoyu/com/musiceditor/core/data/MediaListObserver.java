/*
 * Keeps two EnumMaps: the listeners for each list type, and the last list loaded for it.
 * addObserver serves the stored copy if there is one, otherwise it starts a load. updateList runs
 * load in a background task, then in finish stores the result and gives every listener its own
 * copy. updateMusic maps each changed path to the list types it belongs to through typesOf, and
 * reloads only those. If any path is unknown, it reloads them all.
 */
package www.imxiaoyu.com.musiceditor.core.data;

import android.database.Cursor;
import android.provider.MediaStore;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.db.MusicListUtils;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file4.emun.FileTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;

/**
 * The media lists of the home tab and the pickers, one per MusicListTypeEnum. A list is rebuilt
 * on a worker thread and handed to its observers on the main thread. CUT, COMPOSE, CONVERT, OTHER
 * and VIDEO are the app's folders; LOCAL is the system media library outside the app folder; ALL
 * is the library plus the app's music folders; VIDEO_ALL is the library's videos plus the video
 * folder. Tools report each output (or renamed, deleted file) through updateMusic, which refreshes
 * the lists that file belongs to.
 */
public class MediaListObserver {

    /**
     * The listener list for a type is created the first time a listener registers for it.
     */
    private static final Map<MusicListTypeEnum, List<OnMediaListListener>> observers = new EnumMap<>(MusicListTypeEnum.class);
    /**
     * Holds the last successful load for each type. A missing key means no load of that type has
     * succeeded yet.
     */
    private static final Map<MusicListTypeEnum, List<File5Entity>> lists = new EnumMap<>(MusicListTypeEnum.class);

    /**
     * 注册观察者：已有列表时马上回调，没有时去读取
     */
    public static void addObserver(MusicListTypeEnum type, OnMediaListListener listener) {
        List<OnMediaListListener> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(type, list);
        }
        // A repeated add is ignored, so one listener is never called twice for the same refresh.
        if (!list.contains(listener)) {
            list.add(listener);
        }
        List<File5Entity> data = lists.get(type);
        // A stored list is delivered at once and no reload starts. finishRefresh is not called on
        // this path.
        if (data != null) {
            listener.callback(new ArrayList<>(data));
        } else {
            // With nothing stored, each add before the first load finishes starts its own load.
            updateList(type);
        }
    }

    /**
     * Removing a listener that is not registered, or from a type with no listeners, does nothing.
     */
    public static void removeObserver(MusicListTypeEnum type, OnMediaListListener listener) {
        List<OnMediaListListener> list = observers.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * 刷新全部列表
     */
    public static void updateAllList() {
        // Starts one independent task per type; they may finish in any order.
        for (MusicListTypeEnum type : MusicListTypeEnum.values()) {
            updateList(type);
        }
    }

    /**
     * 重新读取一个列表，完成后回调它的观察者
     */
    public static void updateList(MusicListTypeEnum type) {
        XyObservable.addTask(new XyCallBack() {
            // Carries the loaded list from run to finish.
            private List<File5Entity> result;

            @Override
            public void run() {
                try {
                    result = load(type);
                } catch (Exception e) {
                    ALog.e("读取媒体列表失败：{}", e.toString());
                    // A failed load leaves null, which finish treats as "keep the old list".
                    result = null;
                }
            }

            @Override
            public void finish(String data) {
                // On failure the previously stored list stays in place, so listeners keep showing
                // old data.
                if (result != null) {
                    lists.put(type, result);
                }
                List<OnMediaListListener> list = observers.get(type);
                if (list == null) {
                    // With no listeners, a successful result is still stored for the next
                    // addObserver.
                    return;
                }
                // Iterates a copy so a listener may remove itself inside its callback.
                for (OnMediaListListener listener : new ArrayList<>(list)) {
                    if (result != null) {
                        listener.callback(new ArrayList<>(result));
                    }
                    // Called on every finish, including a failed load, so a pull-to-refresh
                    // spinner always stops.
                    listener.finishRefresh();
                }
            }
        });
    }

    /**
     * 文件有变化（新输出、改名、删除、改信息）：刷新这些文件所在的列表。拿不到路径时刷新全部
     */
    public static void updateMusic(File5Entity... entities) {
        // A set, so several files in the same folder trigger just one reload of it.
        Set<MusicListTypeEnum> types = new LinkedHashSet<>();
        // A null array or a call with no arguments reloads nothing.
        if (entities != null) {
            for (File5Entity entity : entities) {
                String path = entity == null ? null : entity.getPath();
                // One null entity or path reloads every list and ignores the remaining entities.
                if (path == null) {
                    updateAllList();
                    return;
                }
                types.addAll(typesOf(path, entity.getFileType()));
            }
        }
        for (MusicListTypeEnum type : types) {
            updateList(type);
        }
    }

    /**
     * 一个文件属于哪些列表
     */
    private static Set<MusicListTypeEnum> typesOf(String path, int fileType) {
        Set<MusicListTypeEnum> types = new LinkedHashSet<>();
        // Example: a video directly inside the video folder maps to VIDEO_ALL and VIDEO; a video
        // elsewhere maps to VIDEO_ALL only.
        if (Objects.equals(fileType, FileTypeEnum.VIDEO.getType())) {
            types.add(MusicListTypeEnum.VIDEO_ALL);
            if (isIn(path, MyPathConfig.getVideoPath())) {
                types.add(MusicListTypeEnum.VIDEO);
            }
            return types;
        }
        // A file that is neither music nor video maps to no list, so nothing is reloaded for it.
        if (!Objects.equals(fileType, FileTypeEnum.MUSIC.getType())) {
            return types;
        }
        // Music always maps to ALL, plus LOCAL when outside the editor folder. Inside it, the
        // first matching of the four folders is added. A path in none of them gets only ALL.
        types.add(MusicListTypeEnum.ALL);
        if (!isIn(path, MyPathConfig.getMusicEditorPath())) {
            types.add(MusicListTypeEnum.LOCAL);
        } else if (isIn(path, MyPathConfig.getCutPath())) {
            types.add(MusicListTypeEnum.CUT);
        } else if (isIn(path, MyPathConfig.getSplicePath())) {
            types.add(MusicListTypeEnum.COMPOSE);
        } else if (isIn(path, MyPathConfig.getConvertPath())) {
            types.add(MusicListTypeEnum.CONVERT);
        } else if (isIn(path, MyPathConfig.getOtherPath())) {
            types.add(MusicListTypeEnum.OTHER);
        }
        return types;
    }

    private static boolean isIn(String path, String folder) {
        // Appending the separator stops a folder like ".../Cut2" from matching ".../Cut". The
        // folder path itself does not match, but files in nested subfolders do.
        return path.startsWith(folder + File.separator);
    }

    /**
     * 读取一个列表（在工作线程）
     */
    private static List<File5Entity> load(MusicListTypeEnum type) {
        switch (type) {
            case CUT:
                return musicOf(MyPathConfig.getCutPath());
            case COMPOSE:
                return musicOf(MyPathConfig.getSplicePath());
            case CONVERT:
                return musicOf(MyPathConfig.getConvertPath());
            case OTHER:
                return musicOf(MyPathConfig.getOtherPath());
            case LOCAL:
                return toFile5(MusicListUtils.musicsSortByTime(libraryMusic(false)));
            case ALL: {
                // Keyed by path, so a file found both in the library and in an app folder appears
                // once; the folder entry replaces the library one. The sort by time then fixes the
                // order.
                Map<String, MusicEntity> map = new LinkedHashMap<>();
                for (MusicEntity music : libraryMusic(true)) {
                    map.put(music.getPath(), music);
                }
                for (String folder : new String[]{MyPathConfig.getCutPath(), MyPathConfig.getSplicePath(),
                        MyPathConfig.getConvertPath(), MyPathConfig.getOtherPath()}) {
                    for (MusicEntity music : MusicListUtils.getMusicListForPath(folder)) {
                        // Null entries from the folder scan are skipped.
                        if (music != null) {
                            map.put(music.getPath(), music);
                        }
                    }
                }
                return toFile5(MusicListUtils.musicsSortByTime(new ArrayList<>(map.values())));
            }
            case VIDEO:
                return videoToFile5(MusicListUtils.videoSortByTime(folderVideo()));
            case VIDEO_ALL: {
                // Videos are merged by path in the same way as music in ALL.
                Map<String, VideoEntity> map = new LinkedHashMap<>();
                for (VideoEntity video : libraryVideo()) {
                    map.put(video.getPath(), video);
                }
                for (VideoEntity video : folderVideo()) {
                    map.put(video.getPath(), video);
                }
                return videoToFile5(MusicListUtils.videoSortByTime(new ArrayList<>(map.values())));
            }
            default:
                // Any type without a case above loads as an empty list.
                return new ArrayList<>();
        }
    }

    private static List<File5Entity> musicOf(String folder) {
        List<MusicEntity> list = new ArrayList<>();
        for (MusicEntity music : MusicListUtils.getMusicListForPath(folder)) {
            if (music != null) {
                list.add(music);
            }
        }
        return toFile5(MusicListUtils.musicsSortByTime(list));
    }

    /**
     * 系统媒体库里的音乐；withEditor 为 false 时不含音乐剪辑目录里的
     */
    private static List<MusicEntity> libraryMusic(boolean withEditor) {
        List<MusicEntity> list = new ArrayList<>();
        // The trailing separator serves the same prefix rule as isIn.
        String editorPath = MyPathConfig.getMusicEditorPath() + File.separator;
        // try-with-resources closes the cursor; a null cursor is allowed and the loop guard below
        // stops on it.
        try (Cursor cursor = SystemUtils.context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                MusicEntity music = MusicListUtils.getMusicForCursor(cursor);
                // Library rows whose file no longer exists on disk are skipped.
                if (music == null || !new File(music.getPath()).isFile()) {
                    continue;
                }
                if (withEditor || !music.getPath().startsWith(editorPath)) {
                    list.add(music);
                }
            }
        } catch (Exception e) {
            // After a failure, the music collected so far is returned, not null, so load treats
            // the result as a success.
            ALog.e("读取媒体库音乐失败：{}", e.toString());
        }
        return list;
    }

    /**
     * 系统媒体库里的视频
     */
    private static List<VideoEntity> libraryVideo() {
        List<VideoEntity> list = new ArrayList<>();
        try (Cursor cursor = SystemUtils.context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // A null cursor or a missing DATA column gives -1, so no rows are read.
            int pathIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            while (pathIndex != -1 && cursor.moveToNext()) {
                String path = cursor.getString(pathIndex);
                VideoEntity video = path == null ? null : MediaUtils.initVideo(path);
                if (video != null) {
                    list.add(video);
                }
            }
        } catch (Exception e) {
            ALog.e("读取媒体库视频失败：{}", e.toString());
        }
        return list;
    }

    /**
     * 我的视频目录（只读第一层）
     */
    private static List<VideoEntity> folderVideo() {
        List<VideoEntity> list = new ArrayList<>();
        // listFiles returns null when the folder is missing or not a directory, which gives an
        // empty list.
        File[] files = new File(MyPathConfig.getVideoPath()).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            // Only top-level files are read, and only those File5Entity classes as video.
            if (file.isFile() && Objects.equals(File5Entity.initByFile(file.getPath()).getFileType(), FileTypeEnum.VIDEO.getType())) {
                VideoEntity video = MediaUtils.initVideo(file.getPath());
                if (video != null) {
                    list.add(video);
                }
            }
        }
        return list;
    }

    /**
     * The conversion keeps the sorted order of its input.
     */
    private static List<File5Entity> toFile5(List<MusicEntity> musicList) {
        List<File5Entity> list = new ArrayList<>();
        for (MusicEntity music : musicList) {
            list.add(File5Entity.initByMusic(music));
        }
        return list;
    }

    private static List<File5Entity> videoToFile5(List<VideoEntity> videoList) {
        List<File5Entity> list = new ArrayList<>();
        for (VideoEntity video : videoList) {
            list.add(File5Entity.initByVideo(video));
        }
        return list;
    }
}
