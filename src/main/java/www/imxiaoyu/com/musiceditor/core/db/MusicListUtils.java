/*
 * Builds audio and video lists from the system media store and from the app's own output folders,
 * sorts them, stores them in MusicListCache under a list-type constant, and notifies listeners
 * registered for that type. init saves the context and creates one listener map per type.
 * setListener registers a listener under an id and hands it the cached list at once. updateList
 * queues an XyObservable task whose run rebuilds one type's list into the cache and whose finish
 * pushes that list to every listener of the type. getAllMusic and getVideos read the static
 * context, so init must have run before them.
 */
package www.imxiaoyu.com.musiceditor.core.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.github.promeg.pinyinhelper.Pinyin;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.common.impl.OnTListListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.MusicListCache;

/**
 * 音乐列表工具
 */
public class MusicListUtils {

    /** * 全部音乐 */
    public static final int TYPE_ALL = 1001;
    /** * 裁剪之后 */
    public static final int TYPE_CUT = 1002;
    /** * 拼接之后 */
    public static final int TYPE_COMPOSE = 1004;
    /** * 格式转换之后 */
    public static final int TYPE_FORMAT = 1005;
    /** * 其他音频目录 */
    public static final int TYPE_OTHER = 1006;
    /** * 我的视频列表 */
    public static final int TYPE_VIDEO = 1007;
    /** * 全部视频 */
    public static final int TYPE_ALL_VIDEO = 1008;

    /**
     * Set by init. While it is null, getAllMusic's exception handler returns an empty list, while
     * getVideos throws because it calls getContentResolver outside its try.
     */
    private static Context context;
    /**
     * List type to (listener id to listener); registering the same id again replaces the earlier
     * listener.
     */
    private static Map<Integer, Map<Integer, OnTListListener>> onListener = new HashMap<>();

    /**
     * 按修改最后修改时间进行排序
     */
    public static List<DocumentFile> documentFileSortByTime(List<DocumentFile> fileList){
        // In-place exchange sort, newest first: each later item modified after position i is
        // swapped into i. Lists modified at 10, 30, 20 become 30, 20, 10. The same list is
        // returned.
        for (int i = 0; i < fileList.size(); i++) {
            for (int j = i+1; j < fileList.size(); j++) {
                DocumentFile file1 = fileList.get(j);
                DocumentFile file2 = fileList.get(i);
                if (file1.lastModified() > file2.lastModified()){
                    DocumentFile file = fileList.get(i);
                    fileList.set(i, fileList.get(j));
                    fileList.set(j, file);
                }
            }
        }
        return fileList;
    }

    /**
     * 按修改最后修改时间进行排序
     */
    public static List<File> fileSortByTime(List<File> fileList){
        // Same newest-first exchange sort as above, applied to File objects.
        for (int i = 0; i < fileList.size(); i++) {
            for (int j = i+1; j < fileList.size(); j++) {
                File file1 = fileList.get(i);
                File file2 = fileList.get(j);
                long l1 = file1.lastModified();
                long l2 = file2.lastModified();
                if (l1 < l2){
                    File file = fileList.get(i);
                    fileList.set(i, fileList.get(j));
                    fileList.set(j, file);
                }
            }
        }
        return fileList;
    }

    /**
     * 从系统找出全部音乐
     * @return
     */
    private static List<MusicEntity> getAllMusic(){
        // Reads every audio row newest-modified first, leaving out files under the app's editor
        // folder so its own outputs do not appear in the full list.
        List<MusicEntity> musicList = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();

            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, "date_modified DESC");
            // A null or empty cursor returns the empty list; the finally block still closes it.
            if(Objects.isNull(cursor) || cursor.getCount() <= 0){
                ALog.e("列表是空的，提前退出");
                return musicList;
            }
            while (cursor.moveToNext()){
                MusicEntity music = getMusicForCursor(cursor);
//                非空对象，且不是在编辑后的目录才添加
                if(XyObjUtils.isNotEmpty(music) && !music.getPath().startsWith(MyPathConfig.getMusicEditorPath())){
                    musicList.add(music);
                }
            }
            ALog.e("全部音乐的个数：{}", musicList.size());
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
            ALog.e("读取音乐列表错误：{}", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }

        return musicList;
    }

    /**
     * Maps the cursor's current row. A missing title column falls back to the file name from the
     * path, and a missing duration column makes it probe the file itself.
     */
    public static MusicEntity getMusicForCursor(Cursor cursor){
        int nameIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
        int timeIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
        int pathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

        // Callers skip the null returned for a row without the path column.
        if (pathIndex == -1) {
//                    没有地址列就无法使用
            return null;
        }
        String path = cursor.getString(pathIndex);
        String name;
        if (nameIndex == -1) {
            name = MyFileUtils.getRealFileName(path);
        } else {
            name = cursor.getString(nameIndex);
        }
        int time;
        if (timeIndex == -1) {
            time = MediaUtils.getDurationByPath(path);
        } else {
            time = cursor.getInt(timeIndex);
        }

        MusicEntity musicEntity = new MusicEntity();
        musicEntity.setName(name);
        musicEntity.setTime(time);
        musicEntity.setPath(path);
        musicEntity.setParentPath(new File(path).getParent());
//                设置拼音的首字母
        if (!TextUtils.isEmpty(name)) {
            try {
                musicEntity.setPinyin(
                        Pinyin.toPinyin(name.toCharArray()[0]).toCharArray()[0]
                );
            } catch (Exception e) {
                e.printStackTrace();
                musicEntity.setPinyin('*');
            }
        }
        return musicEntity;
    }

    /**
     * 获取到该文件夹下所有的音乐
     * @param path
     * @return
     */
    public static List<MusicEntity> getMusicListForPath(String path){
        // Recursively collects audio files under path; a missing or unreadable folder yields an
        // empty list.
        List<MusicEntity> musicList = new ArrayList<>();
        File file = new File(path);
        File[] files = file.listFiles();
        if(files == null){
            return musicList;
        }
        for (File f : files) {
            String name = f.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            name = name.toLowerCase();
            if (!f.isDirectory()) {
                List<String> formatList = FormatConfig.getMusicFormatList();
                for (String s : formatList) {
                    // Matches when the lowercased name ends with "." plus a configured format. The
                    // break adds each file once even if several formats match.
                    if (name.endsWith(StrUtils.format(".{}", s))) {
                        MusicEntity music = MediaUtils.initMusic(f.getAbsolutePath());
                        musicList.add(music);
                        break;
                    }
                }
            } else {
                musicList.addAll(getMusicListForPath(f.getAbsolutePath()));
            }
        }
        return musicList;
    }

    /**
     * 获取本地视频列表
     * @return
     */
    public static List<VideoEntity> getMyVideoList(){
        // Only the top level of the video folder is scanned, with no recursion into subfolders.
        String path = MyPathConfig.getVideoPath();
        List<VideoEntity> videoList = new ArrayList<>();
        File file = new File(path);
        File[] files = file.listFiles();
        int length = 0;
        if(files != null){
            length = files.length;
        }
        for (int i = 0; i < length; i++) {
            File f = files[i];
            if(!f.isFile()){
                continue;
            }
            List<String> formatList = FormatConfig.getVideoFormatList();
            String prefix = MyFileUtils.getPrefix(f.getPath());
            if(prefix == null){
                continue;
            }
            for (int j = 0; j < formatList.size(); j++) {
                // The first matching format wins. A file whose metadata cannot be read is left out
                // instead of stopping the scan.
                if(prefix.endsWith(formatList.get(j))){
                    VideoEntity initVideo = null;
                    try {
                        initVideo = initVideo(f.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(initVideo != null){
                        videoList.add(initVideo);
                    }
                    break;
                }
            }
        }
        return videoList;
    }

    /**
     * 从系统找出全部视频列表
     * @return
     */
    public static List<VideoEntity> getVideos(){

        // Returns every video in the media store in cursor order; updateList sorts it afterwards.
        // Rows whose file is gone are skipped. A missing column or a null cursor throws inside the
        // try, and the videos read so far are returned.
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        List<VideoEntity> videoList = new ArrayList<>();
        // 查询视频
        try {
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            String filePath, fileName, resolution;
            long fileSize, duration;
            while (cursor.moveToNext()) {
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if(!MyFileUtils.isFile(filePath)){
                    continue;
                }
                fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                videoList.add(new VideoEntity(filePath, fileName, resolution, fileSize, duration));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return videoList;
    }


    /**
     * 保存上下文并为每种列表类型建立监听表
     * @param context
     */
    public static void init(Context context){
        // Calling init again replaces every type's map, so all previously registered listeners are
        // dropped.
        MusicListUtils.context = context;
        Map<Integer, OnTListListener> onAllMusicListener = new HashMap<>();
        onListener.put(TYPE_ALL, onAllMusicListener);
        Map<Integer, OnTListListener> onCutMusicListener = new HashMap<>();
        onListener.put(TYPE_CUT, onCutMusicListener);
        Map<Integer, OnTListListener> onComposeMusicListener = new HashMap<>();
        onListener.put(TYPE_COMPOSE, onComposeMusicListener);
        Map<Integer, OnTListListener> onFormatMusicListener = new HashMap<>();
        onListener.put(TYPE_FORMAT, onFormatMusicListener);
        Map<Integer, OnTListListener> onOtherMusicListener = new HashMap<>();
        onListener.put(TYPE_OTHER, onOtherMusicListener);
        Map<Integer, OnTListListener> onMyVideoListener = new HashMap<>();
        onListener.put(TYPE_VIDEO, onMyVideoListener);
        Map<Integer, OnTListListener> onAllVideoListener = new HashMap<>();
        onListener.put(TYPE_ALL_VIDEO, onAllVideoListener);
    }

    /**
     * Errors from setDataSource reach the caller, but release always runs. Duration is set only
     * when present, and resolution reads as width x height, e.g. "1920x1080", with "null" in place
     * of a missing value.
     */
    public static VideoEntity initVideo(String filePath) {
        VideoEntity video = new VideoEntity();
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
        media.setDataSource(filePath);
        video.setPath(filePath);
        File file = new File(filePath);
        video.setName(MyFileUtils.getRealFileName(file.getName()));
        video.setSize(file.length());
        String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if(duration != null){
            video.setDuration(Long.parseLong(duration));
        }
        String resolutionHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        video.setResolution(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                +"x"+resolutionHeight);
        return video;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 循环遍历——冒泡排序
     * @param list
     */
    public static List<MusicEntity> musicsSortByName(List<MusicEntity> list){
        // Ascending by pinyin initial. '*' (42) is raised by 100 to 142, so names without a usable
        // initial sort after 'Z' (90) and 'z' (122).
        for(int i=0; i<list.size(); i++){
            for(int j=i; j<list.size(); j++){
                int fe = list.get(i).getPinyin();
                int fs = list.get(j).getPinyin();
                if(fe == '*'){
                    fe = fe + 100;
                }
                if(fs == '*'){
                    fs = fs + 100;
                }
                if(fe > fs){
                    MusicEntity file = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, file);
                }
            }
        }
        return list;
    }

    public static List<MusicEntity> musicsSortByTime(List<MusicEntity> list){
        // On API 24 and up, List.sort with a comparator; older versions use the same newest-first
        // exchange sort with millisecond times.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list.sort((MusicEntity s1, MusicEntity s2) -> {
                File file1 = new File(s2.getPath());
                File file2 = new File(s1.getPath());
                // Taking s2 minus s1 gives descending order: s1 at 200 s and s2 at 100 s yields
                // -100, so the newer s1 comes first.
                return (int)(file1.lastModified()/1000 - file2.lastModified()/1000);
            });
        } else {
            for(int i=0; i<list.size(); i++){
                for(int j=i; j<list.size(); j++){
                    File file1 = new File(list.get(i).getPath());
                    File file2 = new File(list.get(j).getPath());
                    long l1 = file1.lastModified();
                    long l2 = file2.lastModified();
                    if(l1 < l2){
                        MusicEntity file = list.get(i);
                        list.set(i, list.get(j));
                        list.set(j, file);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 按照最后修改时间排序（新到旧）
     * @param videoList
     * @return
     */
    public static List<VideoEntity> videoSortByTime(List<VideoEntity> videoList){
        // Newest first by file modification time, compared in milliseconds.
        for(int i=0; i<videoList.size(); i++){
            for(int j=i; j<videoList.size(); j++){
                File file1 = new File(videoList.get(i).getPath());
                File file2 = new File(videoList.get(j).getPath());
                long l1 = file1.lastModified();
                long l2 = file2.lastModified();
                if(l1 < l2){
                    VideoEntity file = videoList.get(i);
                    videoList.set(i, videoList.get(j));
                    videoList.set(j, file);
                }
            }
        }
        return videoList;
    }

    public static void setListener(int type, int id, OnTListListener onListListener){
        // Lazily creates the maps from SystemUtils.context. For a type that is not one of the
        // constants, init adds no map, and the following get returns null.
        if(onListener.get(type) == null){
            init(SystemUtils.context);
        }
        // A null listener is stored as well, which clears the id's slot; callback skips null
        // values.
        onListener.get(type).put(id, onListListener);
//        更新列表给回调
        if (onListListener == null) {
            return;
        }
        // Delivers the current cached list at once, so a new listener does not wait for the next
        // updateList.
        if (type != TYPE_VIDEO && type != TYPE_ALL_VIDEO) {
            onListListener.callback(MusicListCache.getMusic(type));
        } else {
            onListListener.callback(MusicListCache.getVideo(type));
        }
    }

    /**
     * 回调
     */
    private static void callback(int type){
        // Every listener of a type receives the same list object read from the cache.
        if (type == TYPE_VIDEO || type == TYPE_ALL_VIDEO) {
            List<VideoEntity> videos = MusicListCache.getVideo(type);
            Iterator<Map.Entry<Integer, OnTListListener>> iterator = onListener.get(type).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, OnTListListener> entry = iterator.next();
                if (entry != null && entry.getValue() != null) {
                    entry.getValue().callback(videos);
                }
            }
            return;
        }
        List<MusicEntity> musics = MusicListCache.getMusic(type);
        Iterator<Map.Entry<Integer, OnTListListener>> iterator = onListener.get(type).entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, OnTListListener> entry = iterator.next();
            if (entry != null && entry.getValue() != null) {
                entry.getValue().callback(musics);
            }
        }
    }

    /**
     * 更新音乐列表
     * @param type
     */
    public static void updateList(int type){
        // Rebuilding happens in the task's run, and listeners are notified only from finish, after
        // the cache has been written.
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                switch (type){
                    case MusicListUtils.TYPE_COMPOSE:
                        // Output-folder lists are sorted newest first here; TYPE_ALL keeps the
                        // media store's date_modified descending order without sorting again.
                        MusicListCache.setMusic(type, musicsSortByTime(
                                getMusicListForPath(MyPathConfig.getSplicePath())));
                        break;
                    case MusicListUtils.TYPE_CUT:
                        MusicListCache.setMusic(type, musicsSortByTime(
                                getMusicListForPath(MyPathConfig.getCutPath())));
                        break;
                    case MusicListUtils.TYPE_FORMAT:
                        MusicListCache.setMusic(type, musicsSortByTime(
                                getMusicListForPath(MyPathConfig.getConvertPath())));
                        break;
                    case MusicListUtils.TYPE_OTHER:
                        MusicListCache.setMusic(type, musicsSortByTime(
                                getMusicListForPath(MyPathConfig.getOtherPath())));
                        break;
                    case MusicListUtils.TYPE_ALL:
                        MusicListCache.setMusic(type, getAllMusic());
                        break;
                    case MusicListUtils.TYPE_VIDEO:
                        MusicListCache.setVideo(type, videoSortByTime(getMyVideoList()));
                        break;
                    case MusicListUtils.TYPE_ALL_VIDEO:
                        MusicListCache.setVideo(type, videoSortByTime(getVideos()));
                        break;
                    // An unknown type leaves the cache untouched, but finish still calls callback
                    // for it.
                    default:
                        break;
                }
            }
            @Override
            public void finish(String string) {
                callback(type);
            }
        });
    }

}
