/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, served only by JitPack), with
 * only the members the app calls. A vertical axis (the chart has a left and a right one).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean mInverted;

    /** When true, larger values are drawn lower. */
    public void setInverted(boolean enabled) {
        mInverted = enabled;
    }

    public boolean isInverted() {
        return mInverted;
    }
}
