/*
 * Lists a folder's contents as File5Entity items, taken from a DocumentFile tree or from the plain
 * file system, and passes the sorted result to an OnFile5Listener. getSort orders items by name or
 * by modification time, then groups them by type with folders first. getByPathAndBack walks
 * subfolders recursively and returns only files, unsorted. The other helpers turn a storage path
 * into a tree URI string and a content or file URI into a file path.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.github.promeg.pinyinhelper.Pinyin;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.core.utils.MyMediaUtils;
import www.imxiaoyu.com.musiceditor.module.file.file4.emun.FileTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.OnFile5Listener;

public class File5Utils {



    /**
     * '/storage/emulated/0/Music/Rock' becomes '...tree/primary%3AMusic%2FRock', with ':' and '/'
     * percent-encoded; a path outside that root keeps its prefix, with only the slashes encoded.
     */
    public static String changeToUri3(String path) {
        return "content://com.android.externalstorage.documents/tree/primary%3A" + path.replace("/storage/emulated/0/", "").replace("/", "%2F");
    }


    /**
     * 路径之下 提取对象
     *
     * @param file5Entity
     * @param byTime       按时间 按名字排
     * @param listener
     */
    public static void getByPath(File5Entity file5Entity, boolean byTime, OnFile5Listener listener) {
        // With no listener nothing happens; otherwise the listener is called once, synchronously,
        // with a possibly empty array.
        if (XyObjUtils.isEmpty(listener)) {
            return;
        }
        List<File5Entity> list = new ArrayList<>();

        // A DocumentFile-backed folder is listed through the storage access framework, and its
        // children become DocumentFile entities.
        if (XyObjUtils.isNotEmpty(file5Entity.getDocumentFile())) {
            DocumentFile documentFile = file5Entity.getDocumentFile();
            if (XyObjUtils.isEmpty(file5Entity.getDocumentFile())) {
                documentFile = DocumentFile.fromTreeUri(SystemUtils.context, Uri.parse(changeToUri3(file5Entity.getPath())));
            }
            // An unlistable or empty folder reports an empty array without sorting.
            if (XyObjUtils.isEmpty(documentFile) || XyObjUtils.isEmpty(documentFile.listFiles())) {
                list.clear();
                listener.callback(list.toArray(new File5Entity[0]));
                return;
            }
            DocumentFile[] files = documentFile.listFiles();
            for (DocumentFile file : files) {
                File5Entity entity = File5Entity.initByDocumentFile(file);
                list.add(entity);
            }
            listener.callback(getSort(byTime, list).toArray(new File5Entity[0]));
            return;
        }

        // 文件
        File file = new File(file5Entity.getPath());
        // Without a DocumentFile the folder is found through getPath; a non-folder or an empty
        // folder reports an empty array.
        if (!file.isDirectory() || XyObjUtils.isEmpty(file.listFiles())) {
            listener.callback(getSort(byTime, list).toArray(new File5Entity[0]));
            return;
        }

        File[] files = file.listFiles();

        for (File f : files) {
            // Children are wrapped by path only; their type, size and duration are worked out when
            // asked.
            File5Entity entity = File5Entity.initByFile(f.getPath());
            list.add(entity);
        }

        listener.callback(getSort(byTime, list).toArray(new File5Entity[0]));
    }


    /**
     * 路径之下 提取对象
     * 包含子文件夹
     *
     * @param path
     * @return
     */
    public static List<File5Entity> getByPathAndBack(String path) {
        List<File5Entity> list = new ArrayList<>();

        File file = new File(path);
        if (!file.isDirectory()) {
            return list;
        }
        // listFiles returns null when a folder cannot be listed; such a folder is skipped.
        File[] children = file.listFiles();
        if (children == null) {
            return list;
        }
        for (File f : children) {
            // A subfolder's files are spliced in where the subfolder sits, depth first, and
            // folders themselves never appear; a path that is not a folder gives an empty list.
            if (f.isDirectory()) {
                list.addAll(getByPathAndBack(f.getPath()));
            } else {
                File5Entity entity = File5Entity.initByFile(f.getPath());
                list.add(entity);
            }
        }
        return list;
    }


    public static String getImageRealFilePath(Context mContext, Uri uri) {
        // A null uri gives null; no scheme or the file scheme gives the uri path; a content uri is
        // queried for the MediaStore DATA column of its first row; any other scheme gives null.
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // With no row, or with the column absent (index -1), data stays null; a non-null
            // cursor is closed either way.
            Cursor cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Same steps and same queried column as getImageRealFilePath.
     */
    public static String getVideoRealFilePath(Context mContext, Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }



    public static List<File5Entity> getSort(boolean byTime, List<File5Entity> file5Entities) {
        // 排序
        if (XyObjUtils.isEmpty(file5Entities) || file5Entities.size() <= 1) {
            return file5Entities;
        }

        // Both sort helpers reorder the given list in place and return it, so the caller's list
        // changes too.
        if (byTime) {
            file5Entities = sortByTime(file5Entities);
        } else {
            file5Entities = sortByName(file5Entities);
        }


        // 分组
        List<File5Entity> newList = new ArrayList<>();
        List<File5Entity> folderList = new ArrayList<>();
        List<File5Entity> musicList = new ArrayList<>();
        List<File5Entity> videoList = new ArrayList<>();
        List<File5Entity> musicNotList = new ArrayList<>();
        List<File5Entity> imageList = new ArrayList<>();
        List<File5Entity> fileList = new ArrayList<>();

        // Appending while walking the sorted list keeps the name or time order inside each group;
        // getFileType caches per entity, so the repeated calls detect the type once.
        for (File5Entity file5Entity : file5Entities) {
            if (Objects.equals(file5Entity.getFileType(), FileTypeEnum.FOLDER.getType())) {
                folderList.add(file5Entity);
            }

            if (Objects.equals(file5Entity.getFileType(), FileTypeEnum.MUSIC.getType())) {
                musicList.add(file5Entity);
            }

            if (Objects.equals(file5Entity.getFileType(), FileTypeEnum.VIDEO.getType())) {
                videoList.add(file5Entity);
            }

            if (Objects.equals(file5Entity.getFileType(), FileTypeEnum.MUSIC_NOT.getType())) {
                musicNotList.add(file5Entity);
            }

            if (Objects.equals(file5Entity.getFileType(), FileTypeEnum.IMAGE.getType())) {
                imageList.add(file5Entity);
            }

            if (Objects.equals(file5Entity.getFileType(), FileTypeEnum.FILE.getType())) {
                fileList.add(file5Entity);
            }

        }


        // Group order is folders, music, video, music-like files, images, other files, so in a
        // by-time listing an old folder still precedes the newest song.
        newList.addAll(folderList);
        newList.addAll(musicList);
        newList.addAll(videoList);
        newList.addAll(musicNotList);
        newList.addAll(imageList);
        newList.addAll(fileList);

        return newList;
    }

    /**
     * 按名字排序
     *
     * @return
     */
    public static List<File5Entity> sortByName(List<File5Entity> file5Entities) {
        // Any exception thrown while comparing is swallowed, and the list is returned as it
        // stands.
        try {
            // Each name is rebuilt before comparing. A name led by a CJK ideograph (U+4E00 to
            // U+9FA5) becomes '.' plus the pinyin of every char. A name led by a char below '0' or
            // between '9' and 'A' becomes '{' plus that string. Other names stay as they are.
            // Under compareToIgnoreCase, '.' sorts before digits and letters and '{' after 'z', so
            // Chinese-led names come first and '@song' follows 'zoo'.
            Collections.sort(file5Entities, (o1, o2) -> {
                String name1 = o1.getName();
                String zimu1 = "";
                char duiBijaiyi = name1.toCharArray()[0];
                for (char a : name1.toCharArray()) {
                    zimu1 = zimu1 + Pinyin.toPinyin(a);
                }
                if (duiBijaiyi >= '\u4E00'
                        && duiBijaiyi <= '\u9FA5') {
                    name1 = "." + zimu1;
                } else if (duiBijaiyi < '0') {
                    name1 = "{" + zimu1;
                } else if (duiBijaiyi > '9' && duiBijaiyi < 'A') {
                    name1 = "{" + zimu1;
                }

                String name2 = o2.getName();
                String zimu2 = "";
                duiBijaiyi = name2.toCharArray()[0];
                for (char a : name2.toCharArray()) {
                    zimu2 = zimu2 + Pinyin.toPinyin(a);
                }
                if (duiBijaiyi >= '\u4E00'
                        && duiBijaiyi <= '\u9FA5') {
                    name2 = "." + zimu2;
                } else if (duiBijaiyi < '0') {
                    name2 = "{" + zimu2;
                } else if (duiBijaiyi > '9' && duiBijaiyi < 'A') {
                    name2 = "{" + zimu2;
                }
                return name1.compareToIgnoreCase(name2);
            });
        } catch (Exception e) {
        }
        return file5Entities;
    }

    public static List<File5Entity> sortByTime(List<File5Entity> file5Entities) {

        // On API 24 and later items go newest first by whole seconds, and since Collections.sort
        // is stable, files changed within the same second keep their relative order; older
        // versions use MyMediaUtils.LongComparator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(file5Entities, Comparator.comparingInt(File5Entity::lastModifiedToInt).reversed());
        } else {
            Collections.sort(file5Entities, new MyMediaUtils.LongComparator());
        }
        return file5Entities;
    }

    public static class LongComparator implements Comparator<File5Entity> {

        @Override
        public int compare(File5Entity o1, File5Entity o2) {
            // Orders by lastModified in milliseconds, older first.
            return o1.lastModified() > o2.lastModified() ? 1 : -1;
        }

    }
}
