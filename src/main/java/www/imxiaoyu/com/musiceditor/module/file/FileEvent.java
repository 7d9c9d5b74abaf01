/*
 * Provides static helpers that post file events through BaseEvent's sendEvent. addFile and
 * removeFile first change the shared static FileMultipleView.fileMultipleList, creating it if it
 * is null, and then post the path. The other methods only post an event, carrying a path, a list
 * or nothing.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.module.file.view.FileMultipleView;

/**
 * 文件事件
 */
public class FileEvent extends BaseEvent {
    public static void switchType() {
        sendEvent(EVENT_FILE_SWITCH_TYPE, null);
    }
    /**
     * A null or empty path returns early with no event. An existing equal path is not checked for,
     * so the list can hold duplicates.
     */
    public static void addFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (FileMultipleView.fileMultipleList == null) {
            FileMultipleView.fileMultipleList = new ArrayList<>();
        }
        FileMultipleView.fileMultipleList.add(path);
        sendEvent(EVENT_FILE_ADD, path);
    }
    public static void removeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (FileMultipleView.fileMultipleList == null) {
            FileMultipleView.fileMultipleList = new ArrayList<>();
        }
        // Decrementing index and listSize after a removal re-checks the slot the next element
        // shifted into. For example, with [a, a, b] and path a, index 0 is checked twice, leaving
        // [b].
        int listSize = FileMultipleView.fileMultipleList.size();
        int index = 0;
        // 移除所有与 path 相同的条目
        while (index < listSize) {
            if (FileMultipleView.fileMultipleList.get(index).equals(path)) {
                FileMultipleView.fileMultipleList.remove(index);
                index--;
                listSize--;
            }
            index++;
        }
        // EVENT_FILE_REMOVE is sent even when no entry matched.
        sendEvent(EVENT_FILE_REMOVE, path);
    }

    public static void openFile() {
        sendEvent(EVENT_FILE_OPEN, null);
    }

    public static void finishFile() {
        sendEvent(EVENT_FILE_FINISH, null);
    }

    public static void closeFile() {
        sendEvent(EVENT_FILE_CLOSE, null);
    }

    public static void singleCallback (String path) {
        sendEvent(EVENT_FILE_SINGLE_CALLBACK, path);
    }

    public static void manyCallback (String path) {
        // Wrap the single path so EVENT_FILE_MANY_CALLBACK always carries a List, like the list
        // overload.
        List<String> list = new ArrayList<>();
        list.add(path);
        sendEvent(EVENT_FILE_MANY_CALLBACK, list);
    }

    /**
     * The caller's list is passed through as it is, without being copied.
     */
    public static void manyCallback (List<String> list) {
        sendEvent(EVENT_FILE_MANY_CALLBACK, list);
    }

    public static void videoCallback(String path) {
        sendEvent(EVENT_FILE_VIDEO_CALLBACK, path);
    }
}
