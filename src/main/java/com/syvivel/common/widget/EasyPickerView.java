/*
 * Draws a vertical picker whose middle row is the selected item, with two faded rows above and
 * below, and moves the selection while a finger drags. Touch events add to a pixel offset; each
 * time the offset passes half a row, the offset is pulled back by one row and curIndex steps by
 * one, so curIndex and offsetY together set where onDraw paints every row. onScrollChanged fires
 * for each row crossed. On release the offset snaps to zero and onScrollFinished reports the final
 * index. setDataList resets both values to the first item.
 */
package com.syvivel.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滑动的选择器，中间一行为选中项。滑动中选中项变化时回调 onScrollChanged，
 * 松手对齐后回调 onScrollFinished
 */
public class EasyPickerView extends View {

    /**
     * 中间上下各显示几行
     */
    private static final int SIDE_COUNT = 2;

    /**
     * Owned copy of the items; setDataList replaces its contents rather than keeping the caller's
     * list.
     */
    private final List<String> dataList = new ArrayList<>();
    /**
     * Index of the row drawn at the centre; the touch loops keep it between 0 and size - 1 once a
     * list is set.
     */
    private int curIndex;
    /**
     * 手指拖动的偏移（像素），向下为正
     */
    private float offsetY;
    /**
     * Last touch y, so each move adds only the distance since the previous event.
     */
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScrollChangedListener onScrollChangedListener;

    public EasyPickerView(Context context) {
        this(context, null);
    }

    public EasyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    /**
     * 换数据后选中第一项
     */
    public void setDataList(List<String> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        curIndex = 0;
        offsetY = 0;
        invalidate();
    }

    /**
     * Returns the view's own list, not a copy.
     */
    public List<String> getDataList() {
        return dataList;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    /**
     * Splits the height into five equal rows, e.g. a 250 px view gives 50 px rows. The floor of 1
     * keeps the value non-zero before layout, when getHeight() is 0.
     */
    private float itemHeight() {
        return Math.max(1f, getHeight() / (SIDE_COUNT * 2f + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // Shift that puts the middle of the glyphs, not the baseline, on the row's y.
        float textOffset = -(paint.ascent() + paint.descent()) / 2;
        // One extra row on each side is drawn so a row sliding in from the edge during a drag is
        // already painted.
        for (int i = -SIDE_COUNT - 1; i <= SIDE_COUNT + 1; i++) {
            int index = curIndex + i;
            if (index < 0 || index >= dataList.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + offsetY;
            // Distance from centre as a fraction of three rows. With 50 px rows and no drag, the
            // row two below is 100 px away, giving 100 / 150 ≈ 0.67 and an alpha of about 85.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (SIDE_COUNT + 1)));
            paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            // setAlpha comes after setColor because setColor also replaces the alpha.
            paint.setAlpha((int) (255 * (1 - distance)));
            canvas.drawText(dataList.get(index), getWidth() / 2f, y + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the view does not claim the gesture, so no drag or callback happens.
        if (dataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag; released again on
                // up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Returning true on down is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = itemHeight();
                // 偏移超过半行就换到相邻一项，首尾之外不再移动
                while (offsetY > itemHeight / 2 && curIndex > 0) {
                    offsetY -= itemHeight;
                    changeIndex(curIndex - 1);
                }
                while (offsetY < -itemHeight / 2 && curIndex < dataList.size() - 1) {
                    offsetY += itemHeight;
                    changeIndex(curIndex + 1);
                }
                // At the first or last item the loops stop, so the offset is held to half a row
                // and the list can't be dragged past its ends.
                offsetY = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offsetY));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the current row back to the centre. onScrollFinished fires even when the
                // index did not change.
                offsetY = 0;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onScrollChangedListener != null) {
                    onScrollChangedListener.onScrollFinished(curIndex);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each call reports one step, so listeners see every intermediate index during a fast drag.
     */
    private void changeIndex(int index) {
        curIndex = index;
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(curIndex);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int curIndex);

        void onScrollFinished(int curIndex);
    }
}
