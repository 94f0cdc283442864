/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, served only by JitPack), with
 * only the members the app calls. A View that draws its LineData as lines (straight or horizontal
 * Bezier) over an x axis at the bottom and a left and right y axis, with grid lines, labels from the
 * axes' value formatters, each point's icon and value text, a border and a legend. It shows the data
 * as set; it does not zoom, drag or highlight on touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the set LineData in one pass on each draw. onDraw gathers the non-null data sets, works
 * out every axis's range and label values, and fits a content rectangle inside the padding, the
 * y-label widths and the room for the x labels and legend. It then draws the axes, the border,
 * each line with its points, icons and values, and finally the legend. Unlike MPAndroidChart, it
 * keeps no zoom, drag or highlight state and handles no touch gestures.
 */
public class LineChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    /**
     * Never drawn here, whereas MPAndroidChart draws an enabled description's text on the chart.
     */
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final DecimalFormat mDefaultFormat = new DecimalFormat("#.#");
    private final float mDensity;

    private LineData mData;
    private boolean mDrawBorders;
    private int mBorderColor = Color.BLACK;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDragEnabled = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /** Kept as set; this chart does not zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Kept as set; this chart does not drag. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    private float dp(float value) {
        return value * mDensity;
    }

    /** The non-null data sets. */
    private List<ILineDataSet> dataSets() {
        List<ILineDataSet> sets = new ArrayList<>();
        if (mData != null && mData.getDataSets() != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                if (set != null) {
                    sets.add(set);
                }
            }
        }
        return sets;
    }

    /** {min, max} of the axis: its own bounds where set, else the data's, with 10% room for y. */
    private float[] range(AxisBase axis, List<ILineDataSet> sets, boolean x) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = x ? e.getX() : e.getY();
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (!x) {
            float room = (max - min) * 0.1f;
            min -= room;
            max += room;
        }
        if (axis.isAxisMinCustom()) {
            min = axis.getAxisMinimum();
        }
        if (axis.isAxisMaxCustom()) {
            max = axis.getAxisMaximum();
        }
        if (max <= min) {
            if (axis.isAxisMaxCustom() && !axis.isAxisMinCustom()) {
                min = max - 1f;
            } else {
                max = min + 1f;
            }
        }
        return new float[]{min, max};
    }

    /** The label values: forced, evenly from min to max; else round steps inside the range. */
    private float[] labelValues(AxisBase axis, float min, float max) {
        int count = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = (float) (min + (double) (max - min) * i / (count - 1));
            }
            return values;
        }
        double raw = (max - min) / (double) (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude;
        for (double m : new double[]{1, 2, 5, 10}) {
            step = m * magnitude;
            if (step >= raw) {
                break;
            }
        }
        List<Float> list = new ArrayList<>();
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) {
            list.add((float) v);
        }
        float[] values = new float[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    private String label(AxisBase axis, float value) {
        if (axis.getValueFormatter() != null) {
            return axis.getValueFormatter().getFormattedValue(value, axis);
        }
        return mDefaultFormat.format(value);
    }

    private float maxLabelWidth(YAxis axis, float[] values) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        float width = 0f;
        for (float v : values) {
            width = Math.max(width, mTextPaint.measureText(label(axis, v)));
        }
        return width + dp(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.setTextSize(dp(10));
        mTextPaint.setStyle(Paint.Style.FILL);
        if (mData == null) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        List<ILineDataSet> sets = dataSets();
        float[] xRange = range(mXAxis, sets, true);
        float[] leftRange = range(mAxisLeft, sets, false);
        float[] rightRange = range(mAxisRight, sets, false);
        float[] xLabels = labelValues(mXAxis, xRange[0], xRange[1]);
        float[] leftLabels = labelValues(mAxisLeft, leftRange[0], leftRange[1]);
        float[] rightLabels = labelValues(mAxisRight, rightRange[0], rightRange[1]);

        float textHeight = mTextPaint.getFontSpacing();
        boolean legend = mLegend.isEnabled() && !sets.isEmpty();
        float left = getPaddingLeft() + dp(5) + maxLabelWidth(mAxisLeft, leftLabels);
        float right = getWidth() - getPaddingRight() - dp(5) - maxLabelWidth(mAxisRight, rightLabels);
        float top = getPaddingTop() + Math.max(dp(10), textHeight / 2f);
        float bottom = getHeight() - getPaddingBottom() - dp(5);
        if (legend) {
            bottom -= textHeight + dp(8);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            bottom -= textHeight + dp(4);
        }
        if (right <= left || bottom <= top) {
            return;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        RectF content = mViewPortHandler.getContentRect();

        drawXAxis(canvas, content, xRange, xLabels, textHeight);
        drawYAxis(canvas, content, mAxisLeft, leftRange, leftLabels, true);
        drawYAxis(canvas, content, mAxisRight, rightRange, rightLabels, false);

        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1));
            mPaint.setColor(mBorderColor);
            canvas.drawRect(content, mPaint);
        }

        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, content, sets.get(i), i, xRange, leftRange);
        }

        if (legend) {
            drawLegend(canvas, sets, getHeight() - getPaddingBottom() - dp(5) - textHeight / 2f);
        }
    }

    private float toPixelX(RectF content, float[] xRange, float x) {
        return content.left + (x - xRange[0]) / (xRange[1] - xRange[0]) * content.width();
    }

    private float toPixelY(RectF content, YAxis axis, float[] yRange, float y) {
        float fraction = (y - yRange[0]) / (yRange[1] - yRange[0]);
        return axis.isInverted() ? content.top + fraction * content.height()
                : content.bottom - fraction * content.height();
    }

    private void drawXAxis(Canvas canvas, RectF content, float[] xRange, float[] labels, float textHeight) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        if (mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(mXAxis.getGridColor());
            for (float v : labels) {
                float px = toPixelX(content, xRange, v);
                canvas.drawLine(px, content.top, px, content.bottom, mPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
        }
        if (mXAxis.isDrawLabelsEnabled()) {
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = content.bottom + dp(4) + textHeight - mTextPaint.descent();
            for (float v : labels) {
                canvas.drawText(label(mXAxis, v), toPixelX(content, xRange, v), baseline, mTextPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, float[] yRange, float[] labels, boolean isLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        float lineX = isLeft ? content.left : content.right;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        if (axis.isDrawGridLinesEnabled()) {
            mPaint.setColor(axis.getGridColor());
            for (float v : labels) {
                float py = toPixelY(content, axis, yRange, v);
                canvas.drawLine(content.left, py, content.right, py, mPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(lineX, content.top, lineX, content.bottom, mPaint);
        }
        if (axis.isDrawLabelsEnabled()) {
            mTextPaint.setColor(axis.getTextColor());
            mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float textX = isLeft ? lineX - dp(5) : lineX + dp(5);
            float centre = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            for (float v : labels) {
                canvas.drawText(label(axis, v), textX, toPixelY(content, axis, yRange, v) - centre, mTextPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, RectF content, ILineDataSet set, int index, float[] xRange, float[] yRange) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        float[] px = new float[count];
        float[] py = new float[count];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            px[i] = toPixelX(content, xRange, e.getX());
            py[i] = toPixelY(content, mAxisLeft, yRange, e.getY());
        }

        mPath.reset();
        mPath.moveTo(px[0], py[0]);
        for (int i = 1; i < count; i++) {
            if (set.getMode() == com.github.mikephil.charting.data.LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float cx = px[i - 1] + (px[i] - px[i - 1]) / 2f;
                mPath.cubicTo(cx, py[i - 1], cx, py[i], px[i], py[i]);
            } else {
                mPath.lineTo(px[i], py[i]);
            }
        }
        canvas.save();
        canvas.clipRect(content);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setColor(set.getColor());
        canvas.drawPath(mPath, mPaint);
        canvas.restore();

        float circleRadius = dp(4);
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float valueOffset = set.isDrawCirclesEnabled() ? circleRadius * 1.75f : circleRadius * 0.875f;
        IValueFormatter formatter = set.getValueFormatter();
        for (int i = 0; i < count; i++) {
            if (!content.contains(px[i], py[i]) && px[i] != content.right && py[i] != content.bottom) {
                continue;
            }
            Entry e = set.getEntryForIndex(i);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getColor());
                canvas.drawCircle(px[i], py[i], circleRadius, mPaint);
            }
            Drawable icon = e.getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) dp(12);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) dp(12);
                icon.setBounds((int) (px[i] - w / 2f), (int) (py[i] - h / 2f),
                        (int) (px[i] - w / 2f) + w, (int) (py[i] - h / 2f) + h);
                icon.draw(canvas);
            }
            String text = formatter != null
                    ? formatter.getFormattedValue(e.getY(), e, index, mViewPortHandler)
                    : mDefaultFormat.format(e.getY());
            canvas.drawText(text, px[i], py[i] - valueOffset, mTextPaint);
        }
        mTextPaint.setTextSize(dp(10));
    }

    private void drawLegend(Canvas canvas, List<ILineDataSet> sets, float centreY) {
        float x = getPaddingLeft() + dp(5);
        float form = dp(8);
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float centre = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : sets) {
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, centreY - form / 2f, x + form, centreY + form / 2f, mPaint);
            x += form + dp(4);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, centreY - centre, mTextPaint);
            x += mTextPaint.measureText(label) + dp(16);
        }
    }
}
