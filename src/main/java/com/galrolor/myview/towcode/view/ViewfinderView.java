/*
 * Draws a scan frame over the camera preview: a centred square 3/5 of the view's shorter side,
 * with the area outside it dimmed by four filled rectangles and the square outlined.
 * drawViewfinder only asks for a redraw.
 */
package com.galrolor.myview.towcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the camera preview: dims everything outside a centred square and draws the square's
 * border, where the code should be held.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF00FF00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For a 1080x1920 view the side is 648, left 216 and top 636, so the square spans 216..864
		// across and 636..1284 down.
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		int right = left + side;
		int bottom = top + side;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The top and bottom bands cover the full width, while the side bands cover only the
		// square's rows, so no area is dimmed twice.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
