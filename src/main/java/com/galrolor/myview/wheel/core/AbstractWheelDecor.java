package com.galrolor.myview.wheel.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * WheelDecor，我们可以定义一个WheelDecor用于绘制在滚动条上面。
 */

public abstract class AbstractWheelDecor {


    /**
     * 绘制，由WheelPicker的drawDecor回调此函数。
     */
    public abstract void drawDecor(Canvas canvas, Rect listRect, Rect itemRect, Paint paint);
}
