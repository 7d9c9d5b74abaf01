/*
 * Wraps one inflated list row for a RecyclerView: get inflates a layout into a new holder, and
 * findView finds a child of that row by id, optionally attaching click and long-click listeners.
 * When either listener is given, the child receives the row's own tag, so one shared listener can
 * tell which row was touched.
 */
package com.syvivel.common.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * RecycleView 使用的ViewHolder
 */
public class XBaseRecViewHolder extends RecyclerView.ViewHolder {
    /**
     * 存放控件的集合
     */
    private Map<Integer, View> map;
    /**
     * 父布局
     */
    private View convertView;

    public XBaseRecViewHolder(View itemView) {
        super(itemView);
        map = new HashMap<>();
        convertView = itemView;
    }

    /**
     * 获取ViewHolder
     * @return
     */
    public static XBaseRecViewHolder get(ViewGroup parent, int layoutId, Context mContext){
        XBaseRecViewHolder holder = null;
        // Passing parent with false gives the row the parent's layout params without attaching it,
        // since RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(layoutId,parent,false);
        holder = new XBaseRecViewHolder(view);
        return holder;
    }


    /**
     * 通过控件 id 得到控件
     * @param id -- layout id
     * @param <T>
     * @return T View
     */
    public <T extends View> T findView(int id) {
        return findView(id, null);
    }

    public <T extends View> T findView(int id, View.OnClickListener onClickListener){
        return findView(id, onClickListener, null);
    }
    public <T extends View> T findView(int id, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener){
        View view = convertView.findViewById(id);
        if(onClickListener != null || onLongClickListener != null){
            // The row's tag must hold an Integer, as XRecyclerAdapter.onBindViewHolder sets it to
            // the adapter position; a null tag throws when unboxed.
            view.setTag((int) convertView.getTag());
        }
        if(onClickListener != null){
            view.setOnClickListener(onClickListener);
        }
        if(onLongClickListener != null){
            view.setOnLongClickListener(onLongClickListener);
        }
        return (T) view;
    }

}
