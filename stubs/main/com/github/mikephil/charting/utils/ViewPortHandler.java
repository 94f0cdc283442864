/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, served only by JitPack), with
 * only the members the app calls. The chart's content area, where the data is drawn.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    protected final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }

    public void restrainViewPort(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
    }
}
