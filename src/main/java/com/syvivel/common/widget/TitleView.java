/*
 * Builds a title bar by inflating title_layout once in the constructor and keeping handles to its
 * background, title text and left and right containers. Callers put getView() into their own
 * hierarchy and fill the bar through the setters, which all act on those handles.
 */
package com.syvivel.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.utils.ViewUtil;

public class TitleView {

    private RelativeLayout bgRly;
    private Context context;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView contentTv;
    private View view;

    public TitleView(Context context) {
        this.context = context;
        initTitleView();
    }

    private void initTitleView() {
        ViewUtil viewUtil= new ViewUtil();
        view= ViewUtil.getView(context, R.layout.title_layout);
        contentTv = view.findViewById(R.id.content_tv);
        // The title starts hidden so a bar with no name shows no empty text; either setTitleName
        // overload makes it visible.
        contentTv.setVisibility(View.GONE);
        leftLayout = view.findViewById(R.id.left_lly);
        rightLayout = view.findViewById(R.id.right_lly);
        bgRly = view.findViewById(R.id.bg_rly);
    }

    public View getView(){
        return view;
    }

    public void setLeftView(View left){
        // Appends rather than replaces, so each call adds another child to the container.
        leftLayout.addView(left);
    }

    public void setRighttView(View right) {
        rightLayout.addView(right);
    }

    public void setTitleBackfround(int color) {
        bgRly.setBackgroundColor(color);
    }

    public void setTitleName(int res) {
        contentTv.setText(res);
        contentTv.setVisibility(View.VISIBLE);
    }

    public void setTitleName(String str) {
        // A null name is ignored, leaving the text and its visibility as they were.
        if (str != null) {
            contentTv.setText("" + str);
            contentTv.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleNameColor(int color) {
        contentTv.setTextColor(color);
    }
}
