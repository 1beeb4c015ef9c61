/*
 * Draws a bar, five strings and five balls, with the end balls swinging in turn. A 1.2 s looping
 * ValueAnimator drives phase from 0 to 1 and redraws on each update. The animator exists only
 * between start-plus-attach and detach, and started remembers a start() made before the view has a
 * window.
 */
package com.galrolor.myview.mydialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 牛顿摆加载动画：一排小球挂在横杆下，两端的小球轮流摆起。
 * start() 开始动画（可以在显示之前调用），离开窗口时停止。
 */
public class NewtonCradleLoading extends View {

    private static final int BALLS = 5;
    private static final float MAX_ANGLE = (float) Math.toRadians(35);
    private static final int BALL_COLOR = 0xFFE65D25;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ValueAnimator animator;
    /**
     * Set by start and never cleared, so every later attach restarts the animation.
     */
    private boolean started;
    /** 0..1 一个周期：前半左球摆动，后半右球摆动 */
    private float phase;

    public NewtonCradleLoading(Context context) {
        this(context, null);
    }

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(density);
    }

    public void start() {
        started = true;
        if (getWindowToken() != null) {
            startAnimator();
        }
    }

    private void startAnimator() {
        if (animator != null) {
            // A second start while the animation is already running does nothing.
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // Clearing the animator lets the next attach build a new one.
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted size is 20 dp per ball plus 40 dp wide and 60 dp high; resolveSize lets the
        // parent's spec override it.
        int w = (int) (BALLS * 20 * density + 40 * density);
        int h = (int) (60 * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // 球半径受宽（摆起的空间）和高限制
        float r = Math.min(w / (BALLS * 2 + 4), h / 5);
        float top = getPaddingTop() + r / 2;
        // The bar sits r/2 below the top and the strings are h - 2.5r long, so a hanging ball's
        // bottom lands r above the content bottom.
        float length = h - r * 2.5f;
        float cx = getPaddingLeft() + w / 2;

        paint.setColor(Color.GRAY);
        canvas.drawLine(cx - BALLS * r, top, cx + BALLS * r, top, paint);

        // Each half-cycle is mapped to 0..1, and sin(π·x) rises to 1 and falls back to 0. A ball
        // therefore leaves rest, peaks at 35 degrees and is back when its half ends.
        float swing = (float) Math.sin(Math.PI * (phase < 0.5f ? phase * 2 : phase * 2 - 1));
        for (int i = 0; i < BALLS; i++) {
            // Balls are 2r apart around cx, so ball 0 sits at cx - 4r and ball 4 at cx + 4r. With
            // radius r they just touch and together span the bar's cx ± 5r.
            float px = cx + (i - (BALLS - 1) / 2f) * 2 * r;
            float angle = 0;
            if (i == 0 && phase < 0.5f) {
                // A negative angle makes sin negative, which moves the left ball outward to the
                // left; the right ball's positive angle moves it right.
                angle = -MAX_ANGLE * swing;
            } else if (i == BALLS - 1 && phase >= 0.5f) {
                angle = MAX_ANGLE * swing;
            }
            float bx = px + length * (float) Math.sin(angle);
            float by = top + length * (float) Math.cos(angle);
            paint.setColor(Color.GRAY);
            canvas.drawLine(px, top, bx, by, paint);
            paint.setColor(BALL_COLOR);
            canvas.drawCircle(bx, by, r, paint);
        }
    }
}
