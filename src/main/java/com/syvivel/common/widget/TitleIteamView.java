/*
 * Inflates a title-bar item layout once in the constructor and keeps its icon, background and text
 * views. Callers take the root with getView, fill it through setIc or setText, and attach a click
 * listener, which goes on the background layout rather than on the root view.
 */
package com.syvivel.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.utils.ViewUtil;

import www.imxiaoyu.com.musiceditor.R;

public class TitleIteamView {
    private View view;
    private Context context;
    private ImageView icView;
    private RelativeLayout bgLayout;
    private TextView textView;
    public TitleIteamView(Context context){
        this.context = context;

        initTitleView();
    }
    private void initTitleView(){
        view = ViewUtil.getView(context, R.layout.title_iteam_layout);
        icView = view.findViewById(R.id.ic_view);
        bgLayout = view.findViewById(R.id.bg_rly);
        // The text starts hidden, so an icon-only item shows no empty text beside the icon.
        textView = view.findViewById(R.id.text_tv);
        textView.setVisibility(View.GONE);
    }
    public View getView(){
        return view;
    }
    public void setIc(int res){
        icView.setImageResource(res);
    }
    /**
     * Shows a text item in place of an icon.
     */
    public void setText(String text){
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }
    /**
     * A null listener is ignored, so any listener set earlier stays attached to the background
     * layout.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        if(onClickListener != null){
            bgLayout.setOnClickListener(onClickListener);
        }
    }
}
