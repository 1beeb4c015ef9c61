/*
 * Holds the shared state of a wheel picker, with setters that update it and trigger a re-measure
 * or redraw: its own list of item strings, the visible count, the selected index, spacing, text
 * colours, optional decor and a listener. The scroll position scrollItems is counted in items and
 * equals itemIndex whenever the wheel is at rest. Subclasses move it while dragging, use
 * changeState, and finally call settle, which snaps it to the nearest item and reports the
 * selection before the idle state.
 */
package com.galrolor.myview.wheel.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器的基类：保存数据、可见条数、当前项、文字样式、装饰和监听器。
 * 位置 scrollItems 以“条”为单位：当前项居中时 scrollItems == 当前项下标。
 * 子类负责按方向绘制和处理拖动。
 */
public abstract class AbstractWheelPicker extends View implements IWheelPicker {

    /** 停止状态，回调 onWheelScrollStateChanged(0) */
    protected static final int SCROLL_STATE_IDLE = 0;
    /** 手指拖动中 */
    protected static final int SCROLL_STATE_DRAGGING = 1;

    /**
     * setData replaces this with a new list built from the caller's items, so the picker keeps its
     * own list.
     */
    protected List<String> data = new ArrayList<String>();
    /** 可见条数，默认 5 */
    protected int itemCount = 5;
    /**
     * Index of the selected item; the setters keep it within 0..data.size()-1, or at 0 when data
     * is empty.
     */
    protected int itemIndex = 0;
    protected int itemSpace;
    protected int textColor = Color.GRAY;
    protected int currentTextColor = Color.BLACK;
    protected boolean decorEnabled;
    protected AbstractWheelDecor decor;
    protected OnWheelChangeListener listener;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 当前滚动位置（条） */
    protected float scrollItems = 0;
    protected int state = SCROLL_STATE_IDLE;

    public AbstractWheelPicker(Context context) {
        this(context, null);
    }

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Default text size is 16sp and default spacing is 12dp, both converted to pixels for the
        // screen density.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        itemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
        // An index past the end of the new list falls back to the first item, and the wheel is
        // then placed at rest on itemIndex.
        if (itemIndex >= this.data.size()) {
            itemIndex = 0;
        }
        scrollItems = itemIndex;
        requestLayout();
        invalidate();
    }

    @Override
    public void setItemCount(int count) {
        // At least one, so subclasses can divide a length by itemCount.
        itemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    /**
     * 直接跳到第 index 项，不回调监听器。
     */
    @Override
    public void setItemIndex(int index) {
        // Clamps into range: with 10 items, 15 becomes 9 and -3 becomes 0. With no items, min
        // gives -1 and max raises it to 0.
        itemIndex = Math.max(0, Math.min(index, data.size() - 1));
        scrollItems = itemIndex;
        invalidate();
    }

    @Override
    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
        invalidate();
    }

    @Override
    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        invalidate();
    }

    @Override
    public void setWheelDecor(boolean enable, AbstractWheelDecor decor) {
        decorEnabled = enable;
        this.decor = decor;
        invalidate();
    }

    @Override
    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    /** 没有缓存的位图，只重新测量和绘制。 */
    @Override
    public void clearCache() {
        requestLayout();
        invalidate();
    }

    protected void changeState(int newState) {
        // Only real changes are reported, so calling again with the same state notifies nothing.
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onWheelScrollStateChanged(newState);
            }
        }
    }

    /**
     * 停在最近的一项上：先回调 onWheelSelected，再回调状态 0。
     */
    protected void settle() {
        if (data.isEmpty()) {
            changeState(SCROLL_STATE_IDLE);
            return;
        }
        // Rounds the position to the nearest item and clamps it: 2.6 gives item 3 and 2.4 gives
        // item 2.
        itemIndex = Math.max(0, Math.min(Math.round(scrollItems), data.size() - 1));
        scrollItems = itemIndex;
        invalidate();
        if (listener != null) {
            listener.onWheelSelected(itemIndex, data.get(itemIndex));
        }
        changeState(SCROLL_STATE_IDLE);
    }

    /**
     * onWheelScrollStateChanged fires when a drag starts and when the wheel comes to rest.
     * onWheelSelected comes only from settle, just before the idle state.
     */
    public interface OnWheelChangeListener {
        /** state 非 0 表示正在滚动，0 表示已停止 */
        void onWheelScrollStateChanged(int state);

        void onWheelSelected(int index, String data);
    }

    public static class SimpleWheelChangeListener implements OnWheelChangeListener {
        @Override
        public void onWheelScrollStateChanged(int state) {
        }

        @Override
        public void onWheelSelected(int index, String data) {
        }
    }
}
