package www.imxiaoyu.com.musiceditor.core.data;

import java.util.List;

import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;

/**
 * 媒体列表的观察者，由 MediaListObserver 在主线程回调
 */
public interface OnMediaListListener {

    /**
     * 列表的新内容
     */
    void callback(List<File5Entity> list);

    /**
     * 一次刷新结束（下拉刷新的转圈可以停了）
     */
    void finishRefresh();
}
