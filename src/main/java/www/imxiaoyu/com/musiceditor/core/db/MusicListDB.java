/*
 * Walks a directory tree looking for files whose names contain a keyword, and reads all audio in
 * the system media store into entities. startSoMusic clears the shared stop flag, runs the
 * recursive walk on the calling thread until it returns, then marks the scan finished. stopSoMusic
 * sets that same volatile flag, and the walk returns at the next entry it checks. Progress reports
 * are throttled through the shared lastCallbackTime. getMusicListForAll does not depend on the
 * scan and builds its entities from rows read by MusicListUtils.getMusicForCursor.
 */
package www.imxiaoyu.com.musiceditor.core.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.common.util.PinyinUtils;
import com.syvivel.tool.media.entity.MusicEntity;

public class MusicListDB extends BaseSharedPreferences {

    /**
     * True only while startSoMusic's walk is running.
     */
    private static boolean isScanMusic = false;
    /**
     * Volatile so that a stop set from another thread is seen by the scanning thread, which checks
     * it before each directory entry.
     */
    private static volatile boolean isFinishSoMusic = false;
    /** * 上一次回调的时间 */
    public static long lastCallbackTime = 0;

    /**
     *
     * 同步音乐，给定指定目录，搜搜带有指定名称的子文件或子文件夹
     * 适用于音乐目录层级多，搜索指定名称的音乐
     * onAddStr 告诉外部，你现在执行到那个文件或者文件夹了
     * callBack 告诉外部，我找到了
     */
    public static void soMusicListForPath(String path, String keyword, OnStringListener onAddStr
            , OnStringListener callBack) {
        // A null path or keyword returns before any progress callback.
        if(keyword == null || path == null){
            return;
        }
        // Throttles progress: if the time now is 5000, lastCallbackTime becomes 5100, and
        // directories entered before that time are not reported. The report comes before listing,
        // so empty folders can be reported too.
        if(lastCallbackTime < DateUtil.getTimeForLong()){
            lastCallbackTime = DateUtil.getTimeForLong() + 100;
            if(onAddStr != null){
                onAddStr.callback(path);
            }
        }
        // Keyword and file names are both lowercased, so "Song.MP3" matches the keyword "mp3".
        // Lowercasing again at each recursion level changes nothing.
        keyword = keyword.toLowerCase();
        File file = new File(path);
        File[] files = file.listFiles();
        // Non-directories, unreadable folders and empty folders all end here.
        if (files == null || files.length == 0) {
            return;
        }
        String name = "";
        for (int i = 0; i < files.length; i++) {
            if (isFinishSoMusic) {
                ALog.e("扫描中断");
                return;
            }
            name = files[i].getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (files[i].isDirectory()) {
                // Folders are only descended into, never matched by name; recursion depth equals
                // folder depth.
                soMusicListForPath(files[i].getAbsolutePath(), keyword, onAddStr, callBack);
            } else {
                name = name.toLowerCase();
                // Substring match anywhere in the name; an empty keyword matches every file
                // because indexOf("") is 0.
                if (files[i].isFile() && name.indexOf(keyword) != -1) {
                    if (callBack != null) {
                        callBack.callback(files[i].getAbsolutePath());
                    }
                }
            }
        }
    }

    public static void startSoMusic(String path, String keyword, OnStringListener onAddStr
            , OnStringListener callBack){
        // Resetting the flag first keeps an earlier stop from aborting this new scan.
        isFinishSoMusic = false;
        isScanMusic = true;
        soMusicListForPath(path, keyword, onAddStr, callBack);
        isScanMusic = false;
        isFinishSoMusic = true;
        ALog.e("扫描完成");
    }

    //    只能中断递归循环,不能立即结束
    public static void stopSoMusic(){
        // Only sets the flag; a callback already running finishes first.
        isFinishSoMusic = true;
    }

    /**
     * 系统媒体库里的全部音乐，新的在前；文件已不存在的记录被跳过
     */
    public static List<MusicEntity> getMusicListForAll(Context context) {
        List<MusicEntity> list = new ArrayList<>();
        // Try-with-resources closes the cursor; rows arrive newest-modified first.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                com.syvivel.tool.media.entity.MusicEntity music = MusicListUtils.getMusicForCursor(cursor);
                // Rows without a path column, or whose file is no longer on disk, are skipped.
                if (music == null || !new File(music.getPath()).isFile()) {
                    continue;
                }
                MusicEntity entity = new MusicEntity();
                entity.setName(music.getName());
                entity.setPath(music.getPath());
                // Stores the parent folder's name, e.g. "/sdcard/Music/a.mp3" gives "Music".
                entity.setPathName(new File(music.getPath()).getParentFile().getName());
                entity.setTime(music.getTime());
                entity.setPinyin(PinyinUtils.getFirstPinyin(music.getName()).charAt(0));
                list.add(entity);
            }
        } catch (Exception e) {
            // Any exception ends reading, and the entities gathered so far are still returned.
            ALog.e("读取媒体库音乐失败：{}", e.toString());
        }
        return list;
    }
}
