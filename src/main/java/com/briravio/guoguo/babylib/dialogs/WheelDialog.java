/*
 * Shows a single-column wheel of caller-supplied strings with an optional unit label, and reports
 * the index the user picks. The constructor only stores the items, unit and listener; onCreate
 * anchors the window to the bottom at full width, and initViews then checks the items and sets up
 * the wheel through setupWheel. Pressing the complete button passes the current wheel index to
 * OnWheelSelectListener, and once a listener is set every click closes the dialog.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.briravio.guoguo.babylib.R;
import app.resources.StyleIds;
import app.resources.util.StringUtil;
import com.briravio.guoguo.babylib.widgets.wheel.ArrayWheelAdapter;
import com.briravio.guoguo.babylib.widgets.wheel.WheelTextAdapter;
import com.briravio.guoguo.babylib.widgets.wheel.WheelView;
import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelChangedListener;
import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelScrollListener;

public class WheelDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private WheelView wheelView;
    private String[] items;
    private String unit;
    private OnWheelSelectListener listener;

    /**
     * position is an index into the items array given to the constructor.
     */
    public interface OnWheelSelectListener {
        void onSelect(final int position);
    }

    public WheelDialog(@NonNull Context context, String[] items, String unit, OnWheelSelectListener listener) {
        super(context, StyleIds.dialog);
        this.context = context;
        this.items = items;
        this.unit = unit;
        this.listener = listener;
    }

    /**
     * A null items array makes this throw IllegalArgumentException, so the failure surfaces in
     * onCreate when the dialog is first shown.
     */
    private void initViews() {
        findViewById(R.id.tvComplete).setOnClickListener(this);
        if (items != null) {
            TextView tvUnit = findViewById(R.id.tvUnit);
            // An empty or null unit hides the label instead of showing blank text.
            if (TextUtils.isEmpty(unit)) {
                tvUnit.setVisibility(View.GONE);
            } else {
                tvUnit.setText(unit);
            }
            wheelView = findViewById(R.id.wheelView);
            DisplayMetrics dm = StringUtil.getDisplayMetrics((Activity) context);
            // One third of the screen height, for example 600 px on an 1800 px display; the cast
            // requires an Activity context.
            wheelView.setHeight(dm.heightPixels / 3);
            setupWheel(wheelView, items);
        } else {
            throw new IllegalArgumentException("------\u6ed1\u52a8\ufffd\ufffd\u6cd5\u53c2\u6570\u5f02\u5e38-----");
        }
    }

    /**
     * Each change rebuilds the moved wheel's items; the wheel is non-cyclic and starts at index 0,
     * so the first item is reported if the user never scrolls.
     */
    private void setupWheel(WheelView timeWheel, String[] items) {
        WheelTextAdapter timeAdapter = new ArrayWheelAdapter<>(context, items);
        timeAdapter.setItemResource(R.layout.wheel_text_item);
        timeWheel.setViewAdapter(timeAdapter);
        timeWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                wheelView.rebuildItems(true);
            }
        });
        timeWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
        timeWheel.setCyclic(false);
        timeWheel.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks neither report a choice nor dismiss.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tvComplete) {
            listener.onSelect(wheelView.getCurrentItem());
        }
        // Reached for any registered view, so a completed selection also closes the dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Anchors the dialog to the bottom edge, centred horizontally, before the full-width
        // layout and 20 px side padding are applied.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.getDecorView().setPadding(20, 0, 20, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_wheel);
        initViews();
    }
}
