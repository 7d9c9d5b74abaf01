/*
 * Custom view that draws a grey track with a green segment for one piece of music inside a longer
 * timeline, and lets the user drag that segment sideways. Touch movement is converted to
 * milliseconds against the view width, clamped, and reported through the OnIntListener;
 * setStartTime clamps the same way but reports nothing. setMaxTime and setMusicTime only redraw
 * and leave startTime as it is until the next setStartTime or drag.
 */
package com.syvivel.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvivel.common.impl.OnIntListener;

/**
 * 混音时间条：整条代表总时长 maxTime，其中一段代表一首歌（长 musicTime，从 startTime 开始）。
 * 左右拖动这一段改变开始时间（毫秒），范围 0 到 maxTime - musicTime，拖动时回调新的开始时间
 */
public class DragBar extends View {

    private int maxTime;
    private int musicTime;
    private int startTime;
    private OnIntListener onStartTimeListener;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The finger x and start time at touch-down; each move is measured from these, so the segment
     * follows the finger without jumping to it.
     */
    private float downX;
    private int downStartTime;

    public DragBar(Context context) {
        this(context, null);
    }

    public DragBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xFFE5E5E5);
        barPaint.setColor(0xFF3FB984);
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
        invalidate();
    }

    public void setMusicTime(int musicTime) {
        this.musicTime = musicTime;
        invalidate();
    }

    /**
     * 设置开始时间，超出范围时取边界值；不回调
     */
    public void setStartTime(int startTime) {
        this.startTime = clamp(startTime);
        invalidate();
    }

    public int getStartTime() {
        return startTime;
    }

    public void setOnStartTimeListener(OnIntListener onStartTimeListener) {
        this.onStartTimeListener = onStartTimeListener;
    }

    private int clamp(int time) {
        // The upper bound is maxTime - musicTime, floored at 0, so a clip longer than the timeline
        // can only start at 0; 60000 and 20000 allow 0 to 40000.
        return Math.max(0, Math.min(time, Math.max(0, maxTime - musicTime)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, bgPaint);
        // With no duration there is nothing to scale against, and the return avoids dividing by
        // zero below.
        if (maxTime <= 0) {
            return;
        }
        float left = (float) startTime / maxTime * width;
        // The end is capped at maxTime; with width 600, maxTime 60000, start 30000 and music
        // 20000, the segment spans 300 to 500 px.
        float right = (float) Math.min(startTime + musicTime, maxTime) / maxTime * width;
        canvas.drawRect(left, 0, right, height, barPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (maxTime <= 0 || getWidth() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downStartTime = startTime;
                // Keeps a scrolling parent from taking the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // With width 600 and maxTime 60000, a 30 px move shifts the start by 3000 ms.
                int time = clamp(downStartTime + (int) ((event.getX() - downX) / getWidth() * maxTime));
                // The listener fires only when the clamped value actually changes.
                if (time != startTime) {
                    startTime = time;
                    invalidate();
                    if (onStartTimeListener != null) {
                        onStartTimeListener.callback(startTime);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
