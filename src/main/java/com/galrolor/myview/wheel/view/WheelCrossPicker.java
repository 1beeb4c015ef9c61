/*
 * Lays out the items of a wheel picker in a line, vertical unless set to HORIZONTAL, and draws
 * them around the current position, with the item nearest scrollItems centred in the current
 * colour. A touch records where it started. Once the movement passes the touch slop, the state
 * becomes dragging and the position follows the finger, one item per itemSize pixels. Lifting or
 * cancelling calls settle to snap to an item. Measuring sizes the view so itemCount items of the
 * widest text fit.
 */
package com.galrolor.myview.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.galrolor.myview.wheel.core.AbstractWheelPicker;

/**
 * 竖直（默认）或水平的滚轮：拖动滚动，松手后停在最近的一项上。
 * 每项的高度（水平时为宽度）是 getHeight() / itemCount。
 */
public class WheelCrossPicker extends AbstractWheelPicker implements IWheelCrossPicker {

    private int orientation = LinearLayout.VERTICAL;
    private final int touchSlop;
    /**
     * Touch coordinate and scroll position at ACTION_DOWN; each move computes the new position
     * from these, not from the previous move.
     */
    private float downPos;
    private float downScroll;
    private final Rect listRect = new Rect();
    private final Rect itemRect = new Rect();

    public WheelCrossPicker(Context context) {
        this(context, null);
    }

    public WheelCrossPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @param orientation LinearLayout.HORIZONTAL 或 LinearLayout.VERTICAL
     */
    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
        invalidate();
    }

    private boolean isVertical() {
        return orientation != LinearLayout.HORIZONTAL;
    }

    private int itemSize() {
        // Uses integer division: a 500-pixel-high view with 5 items gives 100 per item, and a view
        // shorter than itemCount gives 0, which drawing and dragging skip.
        return (isVertical() ? getHeight() : getWidth()) / itemCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int textWidth = 0;
        for (String s : data) {
            textWidth = Math.max(textWidth, (int) Math.ceil(paint.measureText(s)));
        }
        int w, h;
        if (isVertical()) {
            w = textWidth + itemSpace * 2;
            // Each item takes one text line plus one spacing, so 5 items with 22-pixel text and 12
            // spacing give 170.
            h = itemCount * (textHeight + itemSpace);
        } else {
            w = itemCount * (textWidth + itemSpace);
            h = textHeight + itemSpace * 2;
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = itemSize();
        if (data.isEmpty() || size <= 0) {
            return;
        }
        boolean vertical = isVertical();
        int center = (vertical ? getHeight() : getWidth()) / 2;
        listRect.set(0, 0, getWidth(), getHeight());
        if (vertical) {
            itemRect.set(0, center - size / 2, getWidth(), center + size / 2);
        } else {
            itemRect.set(center - size / 2, 0, center + size / 2, getHeight());
        }
        if (decorEnabled && decor != null) {
            decor.drawDecor(canvas, listRect, itemRect, paint);
        }

        int current = Math.max(0, Math.min(Math.round(scrollItems), data.size() - 1));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Offset from an item's centre to its text baseline, so the glyphs sit centred on the
        // item's position.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // Draws one item beyond the visible half on each side, so items partly scrolled into view
        // still appear; 5 visible items give the current index ±3.
        int half = itemCount / 2 + 1;
        for (int i = current - half; i <= current + half; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            // An item's offset from the centre is its distance from scrollItems in items: at
            // scrollItems 2.5 with size 100, item 3 sits 50 pixels past the centre.
            float pos = center + (i - scrollItems) * size;
            paint.setColor(i == current ? currentTextColor : textColor);
            if (vertical) {
                canvas.drawText(data.get(i), getWidth() / 2f, pos + baseline, paint);
            } else {
                canvas.drawText(data.get(i), pos, getHeight() / 2f + baseline, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        float pos = isVertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPos = pos;
                downScroll = scrollItems;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float d = pos - downPos;
                // Movement within the slop is treated as a tap and does not scroll.
                if (state == SCROLL_STATE_IDLE && Math.abs(d) > touchSlop) {
                    changeState(SCROLL_STATE_DRAGGING);
                }
                int size = itemSize();
                if (state == SCROLL_STATE_DRAGGING && size > 0) {
                    // 手指向上（或向左）移动，显示后面的项
                    scrollItems = Math.max(0, Math.min(downScroll - d / size, data.size() - 1));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap that never passed the slop leaves the selection unchanged and reports
                // nothing.
                if (state == SCROLL_STATE_DRAGGING) {
                    settle();
                }
                return true;
        }
        return true;
    }
}
