/*
 * Holds one inflated RecyclerView row: get inflates a layout into a new holder, and findView finds
 * a child of that row by id, optionally attaching click and long-click listeners. When either
 * listener is passed, the child is given the row's tag, so a single shared listener can tell which
 * row fired.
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
public class XRecViewHolder extends RecyclerView.ViewHolder {
    /**
     * 存放控件的集合
     */
    private Map<Integer, View> map;
    /**
     * 父布局
     */
    private View convertView;

    public XRecViewHolder(View itemView) {
        super(itemView);
        map = new HashMap<>();
        convertView = itemView;
    }

    /**
     * 获取ViewHolder
     * @return
     */
    public static XRecViewHolder get(ViewGroup parent, int layoutId, Context mContext){
        XRecViewHolder holder = null;
        // Using parent with false supplies its layout params while leaving attachment of the row
        // to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(layoutId,parent,false);
        holder = new XRecViewHolder(view);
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
            // The row's tag must already hold an Integer; a null or non-Integer tag throws here.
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
