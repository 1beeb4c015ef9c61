/*
 * Eases a rectangle from src to dst over duration milliseconds, interpolating each edge on its
 * own.
 */
package com.galrolor.myview.layout.kenburnsview;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 一段镜头移动：在 duration 毫秒内从 src 矩形（图片上的区域）过渡到 dst 矩形。
 */
public class Transition {

    private final RectF src;
    private final RectF dst;
    private final long duration;
    private final RectF current = new RectF();
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public Transition(RectF src, RectF dst, long duration) {
        this.src = src;
        this.dst = dst;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * 经过 elapsed 毫秒时的矩形（返回的对象会被下次调用复用）。
     */
    public RectF getInterpolatedRect(long elapsed) {
        // Time past the end is held at 1, so the rect stays at dst. The curve is slow at both
        // ends: 5000 of 10000 ms gives 0.5, halfway between src and dst.
        float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
        current.set(src.left + t * (dst.left - src.left),
                src.top + t * (dst.top - src.top),
                src.right + t * (dst.right - src.right),
                src.bottom + t * (dst.bottom - src.bottom));
        return current;
    }
}
