/*
 * Keeps lists of media files per query (type, folder and filter folder), caches each list as JSON
 * in shared preferences and pushes updates to registered listeners. addListener stores a listener,
 * replays its cached list at once, then calls refreshMediaList, which queries the media store in a
 * task and hands the result to callbackForListener. callbackForListener compares the new list with
 * the cache, saves it if it differs, and notifies every live listener that shares the same cache
 * key. updateMedia registers added or deleted paths with the system media library, then refreshes
 * each listener whose folder rules match those paths. All access to the shared listener list is
 * guarded by LOCK.
 */
package com.syvivel.tool.media.data;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.emun.MediaFileTypeEnum;
import com.syvivel.tool.media.entity.MediaFileEntity;
import com.syvivel.tool.media.utils.MediaQueryUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * @ClassName: MediaDataUtils
 * @Description: 管理多媒体文件的全局静态工具类
 */
public class MediaDataUtils extends BaseSharedPreferences {

    /** 缓存标识 */
    private final static String CACHE_MEDIA_DATA_LIST = "CACHE_MEDIA_DATA_LIST";

    /** 监听的列表 */
    private final static List<MediaFileListenerEntity> ON_LISTENER_LIST = new ArrayList<>();

    /** 监听锁对象 */
    private final static Object LOCK = new Object();

    /**
     * 添加一个多媒体列表数据监听
     */
    public static void addListener(Context context, MediaFileTypeEnum typeEnum, String folder, String filterFolder, OnMediaFileListener onMediaFileListener) {
        // Missing context, type or listener makes the call a no-op, so nothing is registered or
        // replayed.
        if (XyObjUtils.isEmpty(context)) {
            return;
        }
        if (XyObjUtils.isEmpty(typeEnum)) {
            return;
        }
        if (XyObjUtils.isEmpty(onMediaFileListener)) {
            return;
        }
        MediaFileListenerEntity entity = new MediaFileListenerEntity(context,
                typeEnum,
                folder,
                filterFolder,
                onMediaFileListener);
        //加锁是为了防止，在遍历的时候，list对象变动了，出现崩溃
        synchronized (LOCK) {
            // The entity joins the shared list before the first refresh, so callbackForListener
            // can already find it by its cache key.
            ON_LISTENER_LIST.add(entity);
        }
        //先回调一份数据，完成第一次初始化
        ALog.e("开始监听的时候先回调一份数据{}", getCacheMediaFileList(entity).size());
        // The listener gets the last cached list at once, which is empty if nothing is stored for
        // this key. The fresh query result may arrive later through callbackForListener.
        onMediaFileListener.callback(getCacheMediaFileList(entity));
        //刷新这个监听
        refreshMediaList(entity);
    }

    /**
     * 所有监听统一回调到这
     */
    private static void callbackForListener(MediaFileListenerEntity entity,
                                            List<MediaFileEntity> dataList) {
        // run builds the list of listeners to notify and updates the cache. finish reads that
        // list, so it relies on run having finished first.
        XyObservable.addTask(new XyCallBack() {
            private List<OnListener> list = null;

            @Override
            public void run() {
                list = new ArrayList<>();
                Gson gson = new Gson();
                boolean isChanged = false;
                // Lists are compared by their Gson JSON text, so any change in order or in any
                // serialized field counts as a change.
                if (StrUtils.notEquals(gson.toJson(getCacheMediaFileList(entity)), gson.toJson(dataList))) {
                    ALog.e("数据不一致，需要回调");
                    ALog.e("数据1：{}", gson.toJson(getCacheMediaFileList(entity)));
                    ALog.e("数据2：{}", gson.toJson(dataList));
                    isChanged = true;
                }
                ALog.e("数据：{}", gson.toJson(getCacheMediaFileList(entity)));
                //由于一个key对应可以有多个回调，所以这里采用一次性回调
                synchronized (LOCK) {
                // The loop runs from the end so that removing index i does not shift entries that
                // have not been visited yet.
                for (int i = ON_LISTENER_LIST.size() - 1; i >= 0; i--) {
                    //context为空的监听直接移除
                    if (XyObjUtils.isEmpty(ON_LISTENER_LIST.get(i).context)) {
                        synchronized (LOCK) {
                            ON_LISTENER_LIST.remove(i);
                        }
                    } else {
                        // Listeners bound to a destroyed or finishing Activity are dropped here,
                        // so stale screens are cleaned up without an explicit release.
                        if (ON_LISTENER_LIST.get(i).context instanceof Activity) {
                            Activity activity = (Activity) ON_LISTENER_LIST.get(i).context;
                            if (activity.isDestroyed() || activity.isFinishing()) {
                                ALog.e("生命周期已结束，关掉");
                                //说明activity生命周期已结束
                                synchronized (LOCK) {
                                    ON_LISTENER_LIST.remove(i);
                                }
                                continue;
                            }
                        }
                        //循环已经监听的数据集，将key一样的数据给统一的回调
                        //将缓存的地址对应的全部回调完
                        if (!StrUtils.notEquals(getCacheKey(entity), getCacheKey(ON_LISTENER_LIST.get(i)))) {
                            OnListener onListener = new OnListener();
                            onListener.isCallbackData = isChanged;
                            onListener.entity = ON_LISTENER_LIST.get(i);
                            onListener.dataList = dataList;
                            list.add(onListener);
                        }
                    }
                }
                }
                // The cache is written only when the data differs, so the next comparison uses the
                // newest list.
                if (isChanged) {
                    ALog.e("缓存一下数据");
                    setCacheMediaFileList(entity, dataList);
                }
            }

            @Override
            public void finish(String resultDate) {
                // finishRefresh is sent to every matched listener even when the data has not
                // changed. callback is sent only on change.
                for (OnListener onListener : list) {
                    //仅数据发生变化的时候才进行回调
                    if (onListener.isCallbackData) {
                        onListener.entity.onMediaFileListener.callback(onListener.dataList);
                    }
                    ALog.e("完成刷新");
                    //告知以完成刷新
                    onListener.entity.onMediaFileListener.finishRefresh();
                }
            }
        });
    }

    /**
     * 检查context是否有效
     */
    private static boolean checkContext(Context context) {
        // A null context, or an Activity that is destroyed or finishing, blocks a refresh before
        // any query task is queued.
        if (XyObjUtils.isEmpty(context)) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取缓存数据的key，通过这份数据，刷新比较数据是否改变了
     */
    private static String getCacheKey(MediaFileListenerEntity entity) {
        // The constant, folder, filter folder and the Gson form of the type are joined by the
        // pattern, so listeners with the same three query values share one key and one cached
        // list.
        return StrUtils.format("{}_{}_{}_{}",
                CACHE_MEDIA_DATA_LIST,
                entity.folder,
                entity.filterFolder,
                new Gson().toJson(entity.typeEnum));
    }

    /**
     * 获取缓存下来的列表
     */
    private static List<MediaFileEntity> getCacheMediaFileList(MediaFileListenerEntity entity) {
        String cacheList = getString(SystemUtils.context,
                getCacheKey(entity),
                "");
        // When nothing is stored, or the stored value parses to null, an empty list is returned,
        // so callers never see null.
        List<MediaFileEntity> list = new Gson().fromJson(cacheList,
                new TypeToken<List<MediaFileEntity>>() {
        }.getType());
        if (XyObjUtils.isEmpty(list)) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 刷新一份多媒体文件
     */
    public static void refreshList(Context context, MediaFileTypeEnum typeEnum, String folder, String filterFolder) {
        // The entity carries no listener. It only drives a query whose result reaches registered
        // listeners with the same cache key.
        MediaFileListenerEntity entity = new MediaFileListenerEntity(context,
                typeEnum,
                folder,
                filterFolder,
                null);
        refreshMediaList(entity);
    }

    /**
     * 刷新一份多媒体文件
     */
    private static void refreshMediaList(MediaFileListenerEntity entity) {
        if (XyObjUtils.isEmpty(entity)) {
            return;
        }
        if (!checkContext(entity.context)) {
            return;
        }
        XyObservable.addTask(new XyCallBack() {
            // Starts empty, so finish passes an empty list if run leaves it unchanged.
            List<MediaFileEntity> list = new ArrayList<>();

            @Override
            public void run() {
                list = MediaQueryUtils.getMediaList(entity.typeEnum,
                        entity.folder,
                        entity.filterFolder);
            }

            @Override
            public void finish(String resultDate) {
                callbackForListener(entity, list);
            }
        });
    }

    /**
     * 移除该context对应的全部监听
     */
    public static void releaseByContext(Context context) {
        //移除监听
        synchronized (LOCK) {
            // The loop walks backward so that removing by index keeps the remaining indices valid.
            // Every listener registered with this context is removed.
            for (int i = ON_LISTENER_LIST.size() - 1; i >= 0; i--) {
                if (XyObjUtils.equals(ON_LISTENER_LIST.get(i).context, context)) {
                    ON_LISTENER_LIST.remove(i);
                }
            }
        }
    }

    /**
     * 缓存列表数据
     */
    private static void setCacheMediaFileList(MediaFileListenerEntity entity,
                                              List<MediaFileEntity> list) {
        setString(SystemUtils.context,
                getCacheKey(entity),
                new Gson().toJson(list));
    }

    /**
     * 将一组多媒体地址，更新到媒体库，供外部使用
     */
    public static void updateMedia(MediaFileEntity... mediaFileEntity) {
        // Null entries are skipped, and only the paths of the rest are passed on to the String
        // overload.
        if (XyObjUtils.isEmpty(mediaFileEntity)) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (MediaFileEntity entity : mediaFileEntity) {
            if (XyObjUtils.isEmpty(entity)) {
                continue;
            }
            list.add(entity.getPath());
        }
        MediaDataUtils.updateMedia(list.toArray(new String[0]));
    }

    /**
     * 多媒体入库
     */
    public static void updateMedia(String... fileList) {
        if (XyObjUtils.isEmpty(fileList)) {
            return;
        }
        Map<String, MediaFileListenerEntity> map = new HashMap<>();
        //需要更新到媒体库的地址
        List<String> addList = new ArrayList<>();
        //需要在媒体库删除的地址
        List<String> deleteList = new ArrayList<>();
        // The two path lists and the key map are filled in run and read in finish.
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                //入库
                for (String path : fileList) {
                    if (XyObjUtils.isEmpty(path)) {
                        continue;
                    }
                    // A path that is no longer an existing file is treated as deleted and removed
                    // from the media library instead of inserted.
                    if (MyFileUtils.isFile(path)) {
                        addList.add(path);
                    } else {
                        deleteList.add(path);
                    }
                    synchronized (LOCK) {
                    for (int i = 0; i < ON_LISTENER_LIST.size(); i++) {
                        MediaFileListenerEntity entity = ON_LISTENER_LIST.get(i);
                        if (XyObjUtils.isEmpty(entity)) {
                            continue;
                        }
                        // A listener without a folder matches every path except those under its
                        // filter folder. A listener with a folder matches only paths that start
                        // with it, so "/a/music/x.mp3" refreshes folder "/a/music".
                        if (StrUtils.isEmpty(entity.folder)) {
                            if (StrUtils.isNotEmpty(entity.filterFolder)) {
                                if (path.startsWith(entity.filterFolder)) {
                                    continue;
                                }
                            }
                            // Keying the map by cache key means listeners that share one query are
                            // refreshed once.
                            map.put(getCacheKey(entity), entity);
                        } else {
                            if (path.startsWith(entity.folder)) {
                                map.put(getCacheKey(entity), entity);
                            }
                        }
                    }
                    }
                }
            }

            @Override
            public void finish(String resultDate) {
                //入到媒体库
                ALog.e( "需要更新到系统的音乐：{}", new Gson().toJson(addList));
                MediaUtils.insertMediaLibrary(SystemUtils.context, addList);
                //从媒体库删除
                ALog.e( "需要从系统删除的音乐：{}", new Gson().toJson(deleteList));
                // The library is updated before the lists are refreshed, so the new queries can
                // include the inserted files.
                MediaUtils.removeMediaLibrary(SystemUtils.context, deleteList.toArray(new String[0]));
                //执行列表刷新
                for (String key : map.keySet()) {
                    refreshMediaList(map.get(key));
                }
            }
        });
    }

    /**
     * 多媒体文件的某个列表的监听器实体类
     */
    public static class MediaFileListenerEntity {
        /** 上下文对象，用于绑定生命周期 */
        public Context context;
        /** 多媒体文件类型枚举 */
        public MediaFileTypeEnum typeEnum;
        /** 要查询的文件夹 */
        public String folder;
        /** 需要过滤的文件夹 */
        public String filterFolder;
        /** 多媒体文件监听器 */
        public OnMediaFileListener onMediaFileListener;

        public MediaFileListenerEntity() {

        }

        public MediaFileListenerEntity(Context context, MediaFileTypeEnum typeEnum, String folder, String filterFolder, OnMediaFileListener onMediaFileListener) {
            this.context = context;
            this.typeEnum = typeEnum;
            this.folder = folder;
            this.filterFolder = filterFolder;
            this.onMediaFileListener = onMediaFileListener;
        }
    }


    /**
     * 回调的实体类
     */
    public static class OnListener {
        /**
         * Holds one pending notification. isCallbackData tells finish whether to send dataList or
         * only finishRefresh.
         */
        public MediaFileListenerEntity entity;
        public List<MediaFileEntity> dataList;
        public boolean isCallbackData;
    }
}
