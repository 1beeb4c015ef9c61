/*
 * Pans and zooms the drawable slowly by setting an image matrix that maps one rectangle of the
 * image onto the whole view. The generator hands out 10 s moves, and each move starts where the
 * previous one ended. onDraw advances the elapsed time, swaps in a new move when one finishes, and
 * asks for the next frame only while the view is attached and shown.
 */
package com.galrolor.myview.layout.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.Random;

/**
 * 缓慢平移、缩放图片的 ImageView（Ken Burns 效果）：通过矩阵把当前 Transition
 * 的插值矩形铺满视图。不可见或离开窗口时暂停。
 */
public class KenBurnsView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final TransitionGenerator generator = new RandomTransitionGenerator();
    private final RectF viewport = new RectF();
    private final RectF drawableRect = new RectF();
    private Transition transition;
    /**
     * Milliseconds into the current transition; this only grows while running.
     */
    private long elapsed;
    /**
     * Uptime of the last drawn frame, used as the base for the next elapsed step.
     */
    private long lastFrame;
    private boolean running;

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 换图后重新开始
        transition = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewport.set(0, 0, w, h);
        transition = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the frame loop: onDraw no longer posts another frame.
        running = false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 窗口隐藏时不再绘制，动画自然停住；重新显示时不计入隐藏的时间
        if (visibility == VISIBLE) {
            // Resetting the base here keeps the time the window was hidden out of elapsed.
            lastFrame = SystemClock.uptimeMillis();
        }
    }

    private void updateRunning() {
        // Running needs a window and the view plus all its ancestors visible. Going from stopped
        // to running resets the time base and restarts the frame loop through invalidate.
        boolean run = getWindowToken() != null && isShown();
        if (run && !running) {
            lastFrame = SystemClock.uptimeMillis();
            invalidate();
        }
        running = run;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        // No matrix is set until the drawable has an intrinsic size and the view has a size.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && !viewport.isEmpty()) {
            long now = SystemClock.uptimeMillis();
            drawableRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            if (transition == null) {
                transition = generator.generateNextTransition(drawableRect, viewport);
                elapsed = 0;
            } else if (running) {
                elapsed += now - lastFrame;
            }
            lastFrame = now;
            if (elapsed >= transition.getDuration()) {
                transition = generator.generateNextTransition(drawableRect, viewport);
                elapsed = 0;
            }
            RectF r = transition.getInterpolatedRect(elapsed);
            // The rectangle has the view's aspect ratio, and the larger ratio makes sure the view
            // is covered. Example: a 1000×500 view and a 400×200 rect centered at (300,200) give
            // scale 2.5, and the matrix maps (300,200) to the view center (500,250).
            float scale = Math.max(viewport.width() / r.width(), viewport.height() / r.height());
            matrix.setTranslate(-r.centerX(), -r.centerY());
            matrix.postScale(scale, scale);
            matrix.postTranslate(viewport.centerX(), viewport.centerY());
            setImageMatrix(matrix);
            if (running) {
                postInvalidateOnAnimation();
            }
        }
        super.onDraw(canvas);
    }

    /**
     * 随机选取与视图同宽高比、占图片 75%~100% 的区域；下一段从上一段的终点开始。
     */
    private static class RandomTransitionGenerator implements TransitionGenerator {

        private static final long DURATION = 10000;
        private static final float MIN_SCALE = 0.75f;

        private final Random random = new Random();
        private final RectF lastBounds = new RectF();
        private RectF lastDst;

        @Override
        public Transition generateNextTransition(RectF drawableBounds, RectF viewport) {
            // The new move starts at the last end point only while the image size is unchanged;
            // otherwise both ends are random.
            RectF src = lastDst != null && lastBounds.equals(drawableBounds)
                    ? lastDst : randomRect(drawableBounds, viewport);
            RectF dst = randomRect(drawableBounds, viewport);
            lastDst = dst;
            lastBounds.set(drawableBounds);
            return new Transition(src, dst, DURATION);
        }

        private RectF randomRect(RectF bounds, RectF viewport) {
            float ratio = viewport.width() / viewport.height();
            float w = bounds.width();
            // Finds the largest rectangle with the view's ratio that fits the image, shrinks it to
            // 75-100% and places it at random. Example: an 800×600 image and a ratio of 2 give
            // 800×400. At scale 0.75 that becomes 600×300, with left in 0..200 and top in 0..300.
            float h = w / ratio;
            if (h > bounds.height()) {
                h = bounds.height();
                w = h * ratio;
            }
            float scale = MIN_SCALE + random.nextFloat() * (1 - MIN_SCALE);
            w *= scale;
            h *= scale;
            float left = bounds.left + random.nextFloat() * (bounds.width() - w);
            float top = bounds.top + random.nextFloat() * (bounds.height() - h);
            return new RectF(left, top, left + w, top + h);
        }
    }
}
