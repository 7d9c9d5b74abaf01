/*
 * Wraps a RecyclerView in a SwipeRefreshLayout inflated from a layout and adds a bottom footer
 * that supports pull-up loading. A pull-down goes through the SwipeRefreshLayout to doRefresh.
 * Touch events on the list feed doOnTouch. When the list sits at its bottom and the finger moves
 * up, doOnTouch stretches the footer with damping and shows a release prompt. On release,
 * startRlyToHeight shrinks the footer in queued steps, either to a 45dp loading height followed by
 * the load callback, or to zero. Callers finish with setLoading(false) or setRefreshing(false).
 */
package com.syvivel.common.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvivel.common.R;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.common.utils.ViewUtil;

/**
 * 带有下拉刷新和上拉加载功能的RecyclerView
 */
public class RefreshAndLoadView extends RelativeLayout {

    private RecyclerView rlv;
    private SwipeRefreshLayout srv;
    private ProgressBar pbLoading;
    private TextView tvLoading;
    private RelativeLayout rlyBottom;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Load callback, reusing the refresh listener type. It runs only after a release has settled
     * the footer at its loading height.
     */
    private SwipeRefreshLayout.OnRefreshListener onLoadListener;
    /**
     * Finger y and footer height captured at ACTION_DOWN. Every later move measures the drag and
     * the new footer height from these.
     */
    private int downY, downBottomHeight;
    /**
     * Footer height last computed during a drag. ACTION_UP reads it to choose between loading and
     * collapsing.
     */
    private int height;
    private boolean isFirstMove;
    /**
     * Recomputed from the list position at the start of every event, so it reflects where the list
     * is right now.
     */
    private boolean isBottomTouch;

    public RefreshAndLoadView(Context context) {
        this(context, null);
    }

    public RefreshAndLoadView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public RefreshAndLoadView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.refresh_load_layout, this);
        initView();

    }

    /**
     * With no load listener the footer is collapsed straight away, so it never stays stuck at its
     * loading height.
     */
    private void doLoad(){
        if (onLoadListener == null){
            setLoading(false);
        }else {
            onLoadListener.onRefresh();
        }
    }

    private void doOnTouch(View v, MotionEvent event) {
        isBottomTouch = ViewUtil.isRlvBottom(rlv);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                downBottomHeight = rlyBottom.getHeight();
                height = downBottomHeight;
                isFirstMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isFirstMove){
                    isFirstMove = false;
                    // A first move that goes down, or not at all, is treated as a pull-down, so
                    // the footer is not stretched for this move.
                    if (downY - (int)event.getY() <= 0){
                        isBottomTouch = false;
                    }
                }
                if (isBottomTouch){
                    int line = downY - (int)event.getY();
                    int limitHeight = DensityUtils.dip2px(80);
                    // Drag beyond 80dp counts only half. For example, where 80dp is 240px, a 340px
                    // drag gives (100)/2+240 = 290px.
                    if (line > limitHeight){
                        line = (line - limitHeight) / 2 + limitHeight;
                    }
                    height = line + downBottomHeight;
                    if (height > 0){//这里判断时防止变成负数
                        RelativeLayout.LayoutParams layoutParams = (LayoutParams) rlyBottom.getLayoutParams();
                        layoutParams.height = height;
                        rlyBottom.setLayoutParams(layoutParams);
                    }
                    pbLoading.setVisibility(GONE);
                    tvLoading.setVisibility(VISIBLE);
                    // Past 45dp the pull is far enough to load, so the release prompt is shown.
                    // Below that the text is blanked.
                    if (height > DensityUtils.dip2px(45)){
                        tvLoading.setText("松开加载更多");
                    }else {
                        tvLoading.setText("");
                    }
                }else {
                    // Not at the bottom, so the footer is kept collapsed.
                    setRlyHeight(rlyBottom, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that actually moved is handled, because a plain tap leaves
                // isFirstMove true.
                if (isBottomTouch && !isFirstMove){
                    tvLoading.setVisibility(GONE);
                    if (height > DensityUtils.dip2px(45)){
                        pbLoading.setVisibility(VISIBLE);
                        // Shrinks to 45dp in steps of at least 45px and then loads. The else
                        // branch shrinks to zero with 15px minimum steps and never loads.
                        startRlyToHeight(45, DensityUtils.dip2px(45), height);
                    }else {
                        startRlyToHeight(15, 0, height);
                    }
                }
                break;
        }
    }

    private void doRefresh(){
        if (onRefreshListener == null){
            setRefreshing(false);
        }else {
            onRefreshListener.onRefresh();
        }
    }

    private void initStv(){
        srv.setColorSchemeResources(R.color.app_title_color,R.color.app_title_color,R.color.app_title_color,R.color.app_title_color);
        srv.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });
    }

    private void initView(){
        rlv = findViewById(R.id.rlv);
        srv = findViewById(R.id.srl);
        rlyBottom = findViewById(R.id.rly_bottom);
        tvLoading = findViewById(R.id.tv_loading);
        pbLoading = findViewById(R.id.pb_loading);
        initStv();
        initTouchListeners();
    }

    private void setRlyHeight(RelativeLayout rly, int height){
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) rly.getLayoutParams();
        layoutParams.height = height;
        rly.setLayoutParams(layoutParams);
    }

    /**
     * Each step sets the given height, then subtracts max(height/15, minLine) and queues the next
     * step. For example, from 300 with minLine 15 it goes 300, 280, 262, and so on. Once the next
     * value would not exceed bottomHeight, it snaps to bottomHeight. It calls doLoad only when
     * that target is above zero.
     */
    private void startRlyToHeight(final int minLine, final int bottomHeight, final int height){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setRlyHeight(rlyBottom, height);
                int line = height / 15;
                if (line < minLine){
                    line = minLine;
                }
                int lastHeight = height - line;
                if (lastHeight > bottomHeight){
                    startRlyToHeight(minLine, bottomHeight, lastHeight);
                }else {
                    setRlyHeight(rlyBottom, bottomHeight);
                    if (bottomHeight > 0){
                        doLoad();
                    }
                }
            }
        };
        // Each step is queued about a millisecond later on the calling thread's looper, so the
        // shrink is spread across frames.
        new Handler().postDelayed(runnable,1);
    }

    private void initTouchListeners(){
        // Both this interceptor and the plain touch listener forward events to doOnTouch and
        // return false, so the list still scrolls and handles touches itself.
        rlv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                doOnTouch(rv, e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        rlv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doOnTouch(v, event);
                return false;
            }
        });

        rlv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the bottom makes the list focusable and gives it focus.
                if (ViewUtil.isRlvBottom(recyclerView)){
                    rlv.setFocusable(true);
                    rlv.setFocusableInTouchMode(true);
                    rlv.requestFocus();
                    rlv.requestFocusFromTouch();
                }
            }
        });
    }

    public RecyclerView getRlv() {
        return rlv;
    }

    /**
     * True shows the progress bar at a fixed 45dp footer height. False animates the footer from
     * its current height down to zero without triggering another load.
     */
    public void setLoading(boolean loading){
        if (loading){
            tvLoading.setVisibility(GONE);
            pbLoading.setVisibility(VISIBLE);
            setRlyHeight(rlyBottom, DensityUtils.dip2px(45));
        }else {
            int line = rlyBottom.getHeight();
            startRlyToHeight(15,0, line);
        }
    }

    public void setOnLoadListener(SwipeRefreshLayout.OnRefreshListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Passes through to the SwipeRefreshLayout. False stops the pull-down spinner.
     */
    public void setRefreshing(boolean loading){
        srv.setRefreshing(loading);
    }
}
