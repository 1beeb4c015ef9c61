/*
 * Shows one adapter page at a time, filling the whole view, and turns the page on a vertical
 * swipe. showPage rebuilds the single child from adapter.getView whenever the adapter, the
 * selection or the page changes. The touch handlers record where a gesture starts, take a vertical
 * drag away from the children, and pick the direction when the finger lifts.
 */
package com.galrolor.myview.flip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 翻页容器：铺满自身显示 adapter 当前位置的页面；竖直滑动翻页
 * （手指向上滑到下一页，向下滑到上一页）。没有 3D 翻页效果，直接换页。
 */
public class FlipViewController extends ViewGroup {

    private Adapter adapter;
    private int position = 0;
    private final int touchSlop;
    private float downX;
    private float downY;

    public FlipViewController(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        position = 0;
        showPage();
    }

    public void setSelection(int position) {
        // An out-of-range position is clamped by showPage, not rejected.
        this.position = position;
        showPage();
    }

    /** 没有渲染线程需要恢复，保留给 Activity 的生命周期调用。 */
    public void onResume() {
    }

    /** 没有渲染线程需要暂停，保留给 Activity 的生命周期调用。 */
    public void onPause() {
    }

    private void showPage() {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamps into 0..count-1, so 7 with five pages shows page 4. A new view is built on every
        // change, because convertView is passed as null.
        position = Math.max(0, Math.min(position, adapter.getCount() - 1));
        addView(adapter.getView(position, null, this));
    }

    private void flip(int step) {
        if (adapter == null) {
            return;
        }
        int target = position + step;
        // A swipe past the first or last page does nothing.
        if (target >= 0 && target < adapter.getCount()) {
            position = target;
            showPage();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded here as well, because once a drag is intercepted its
                // DOWN never reaches onTouchEvent. The UP handled there compares against these
                // values.
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // 超过触摸阈值的竖直移动由本控件接管，即使从可点击的子控件开始
                return isVerticalSwipe(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Returning true on DOWN keeps the rest of the gesture coming here, so UP arrives
                // when no child took the touch.
                return true;
            case MotionEvent.ACTION_UP:
                if (isVerticalSwipe(ev)) {
                    // A finger moving up (smaller y) goes to the next page; moving down goes to
                    // the previous one.
                    flip(ev.getY() < downY ? 1 : -1);
                }
                return true;
        }
        return true;
    }

    private boolean isVerticalSwipe(MotionEvent ev) {
        float dy = Math.abs(ev.getY() - downY);
        // Example with a slop of 16: dx 5 and dy 40 counts as a vertical swipe, while dx 50 and dy
        // 40 does not.
        return dy > touchSlop && dy > Math.abs(ev.getX() - downX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }
}
