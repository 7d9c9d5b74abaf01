/*
 * Inflates layouts and checks whether a RecyclerView has reached its bottom.
 */
package com.syvivel.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 布局加载
 */
public class ViewUtil {

    public static View getView(Context context, int layoutId) {
        // With no parent, the root layout_ attributes of the layout are not applied, since no
        // LayoutParams can be built for it.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * 按 parent 的布局参数加载，不加入 parent
     */
    public View getAllView(Context context, int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * 列表是否已滑到底部（不能再向下滑）
     */
    public static boolean isRlvBottom(RecyclerView recyclerView) {
        // Direction 1 checks downward; a list whose content fits without scrolling also counts as
        // at the bottom.
        return recyclerView != null && !recyclerView.canScrollVertically(1);
    }
}
