/*
 * Item hooks receive the element typed as T with its position, while header and footer hooks get
 * their data as a plain Object; a long-click hook that returns true tells the adapter the press
 * was handled.
 */
package com.syvivel.common.base.adapter;

import android.view.View;

/**
 * XRecyclerAdapter 的点击回调，子类只重写需要的方法；长按默认不消费
 *
 * @param <T> 数据类型
 */
public abstract class RecyclerItemCallback<T> {

    public void onItemClick(View view, T t, int position) {
    }

    public boolean onItemLongClick(View view, T t, int position) {
        return false;
    }

    public void onHeadClick(View view, int position, Object data) {
    }

    public boolean onHeadLongClick(View view, int position, Object data) {
        return false;
    }

    public void onFootClick(View view, int position, Object data) {
    }

    public boolean onFootLongClick(View view, int position, Object data) {
        return false;
    }
}
