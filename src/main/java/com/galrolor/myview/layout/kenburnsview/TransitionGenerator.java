/*
 * Contract for producing the next Transition, given the drawable's bounds and the view's viewport.
 */
package com.galrolor.myview.layout.kenburnsview;

import android.graphics.RectF;

public interface TransitionGenerator {


    /**
     * 传递下一个Transition的Generator的接口。
     */
        public Transition generateNextTransition(RectF drawableBounds, RectF viewport);

}
