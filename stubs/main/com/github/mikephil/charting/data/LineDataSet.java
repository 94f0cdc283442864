/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, served only by JitPack), with
 * only the members the app calls. A line: its entries (drawn in list order), label, colour and style.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Holds one line's entries and style for LineChart, which reads them through ILineDataSet. The
 * entry list is stored as passed, so a null list counts as zero entries. The highlight flags are
 * stored but never read.
 */
public class LineDataSet implements ILineDataSet {

    public enum Mode {
        LINEAR,
        HORIZONTAL_BEZIER
    }

    private final List<Entry> mValues;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f;
    private Mode mMode = Mode.LINEAR;
    private boolean mDrawCircles = true;
    private boolean mDrawIcons = true;
    private float mValueTextSize = 9f;
    private int mValueTextColor = Color.BLACK;
    private IValueFormatter mValueFormatter;
    private boolean mDrawHorizontalHighlight = true;
    private boolean mDrawVerticalHighlight = true;

    public LineDataSet(List<Entry> yVals, String label) {
        mValues = yVals;
        mLabel = label;
    }

    @Override
    public int getEntryCount() {
        return mValues == null ? 0 : mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    @Override
    public boolean isDrawIconsEnabled() {
        return mDrawIcons;
    }

    /** Line width in dp, kept between 0.2 and 10. */
    public void setLineWidth(float width) {
        mLineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    /** Text size of the values in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Highlight lines are drawn for a touched point; this chart does not highlight on touch. */
    public void setDrawHighlightIndicators(boolean enabled) {
        mDrawHorizontalHighlight = enabled;
        mDrawVerticalHighlight = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        mDrawVerticalHighlight = enabled;
    }
}
