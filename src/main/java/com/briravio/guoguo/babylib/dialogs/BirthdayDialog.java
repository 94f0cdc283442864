/*
 * Shows a bottom-anchored date picker made of three WheelViews for year, month and day, and
 * reports the chosen date to an OnBirthdaySetListener when the complete view is clicked. onCreate
 * places the window, inflates the layout and calls initViews. initViews looks up the wheels, sizes
 * each one and hands off to initWheelData, which fills the labels and preselects today's date.
 * onClick turns the selected wheel indexes back into a date by adding the same offsets that were
 * used to build the labels.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.briravio.guoguo.babylib.widgets.wheel.ArrayWheelAdapter;
import com.briravio.guoguo.babylib.widgets.wheel.WheelTextAdapter;
import com.briravio.guoguo.babylib.widgets.wheel.WheelView;
import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelChangedListener;
import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelScrollListener;

import app.resources.LayoutIds;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.resources.util.StringUtil;

import java.util.Calendar;

public class BirthdayDialog extends AlertDialog implements View.OnClickListener {

    private WheelView yearWheel,monthWheel,dayWheel;
    /**
     * initViews casts this to Activity to read display metrics, so the dialog must be built with
     * an Activity context.
     */
    private Context context;
    private OnBirthdaySetListener listener;

    public interface OnBirthdaySetListener {
        void onDateSelected(int year, int month, int day);
    }

    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }
    };

    /**
     * All three wheels share this listener. On each change it rebuilds the item views of only the
     * wheel that moved.
     */
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheelView, int oldValue, int newValue) {
            wheelView.rebuildItems(true);
        }
    };

    public BirthdayDialog(@NonNull Context context, OnBirthdaySetListener listener) {
        super(context, StyleIds.dialog);
        this.context = context;
        this.listener = listener;
    }

    private void initViews() {
        findViewById(ViewIds.tvComplete).setOnClickListener(this);
        yearWheel = (WheelView) findViewById(ViewIds.wheelViewYear);
        monthWheel = (WheelView) findViewById(ViewIds.wheelViewMonth);
        dayWheel = (WheelView) findViewById(ViewIds.wheelViewDay);
        DisplayMetrics dm = StringUtil.getDisplayMetrics((Activity) context);
        // Each wheel gets a third of the screen height; for example, a 2400 px tall screen gives
        // 800 px per wheel.
        yearWheel.setHeight(dm.heightPixels / 3);
        monthWheel.setHeight(dm.heightPixels / 3);
        dayWheel.setHeight(dm.heightPixels / 3);
        initWheelData();
    }

    private void initWheelData() {

        Calendar calendar = Calendar.getInstance();

        // Years run from 1900 up to the current year.
        int maxYear = calendar.get(Calendar.YEAR);
        // year is both the largest index and the index of the current year. For a current year Y
        // the array holds Y-1900+1 labels, from 1900 up to Y, so setCurrentItem(year) below
        // selects the last label.
        int year = maxYear - 1900;
        String[] years = new String[year + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf((1900 + i));
        }
        final WheelTextAdapter yearAdapter = new ArrayWheelAdapter<>(context, years);
        yearAdapter.setItemResource(LayoutIds.wheel_text_item);
        yearWheel.setViewAdapter(yearAdapter);

        // Labels run from "1" to "12". Calendar.MONTH is zero-based, so it can be used directly as
        // the wheel index below: index 0 shows "1".
        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = String.valueOf((i + 1));
        }
        final WheelTextAdapter monthAdapter = new ArrayWheelAdapter<>(context, months);
        monthAdapter.setItemResource(LayoutIds.wheel_text_item);
        monthWheel.setViewAdapter(monthAdapter);

        // The day count is read once, from the month the Calendar holds at the moment, for example
        // 30 for a 30-day month.
        int dayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] days = new String[dayNum];
        for (int i = 0; i < days.length; i++) {
            days[i] = String.valueOf(i + 1);
        }
        final WheelTextAdapter dayAdapter = new ArrayWheelAdapter<>(context, days);
        dayAdapter.setItemResource(LayoutIds.wheel_text_item);
        dayWheel.setViewAdapter(dayAdapter);

        yearWheel.addChangedListener(changedListener);
        monthWheel.addChangedListener(changedListener);
        dayWheel.addChangedListener(changedListener);

        yearWheel.addScrollListener(scrollListener);
        monthWheel.addScrollListener(scrollListener);
        dayWheel.addScrollListener(scrollListener);

        yearWheel.setCyclic(false);
        yearWheel.setCurrentItem(year);

        monthWheel.setCyclic(false);
        monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));

        dayWheel.setCyclic(false);
        // Calendar.DATE is 1-based, so subtracting 1 gives the wheel index: the 15th selects index
        // 14, whose label is "15".
        dayWheel.setCurrentItem(calendar.get(Calendar.DATE) - 1);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a click returns before dismiss(), so the dialog stays open.
        if (listener == null) {
            return;
        }
        if (v.getId() == ViewIds.tvComplete) {
            // This reverses the label offsets. For example, indexes (3, 0, 14) are reported as
            // 1903, 1, 15.
            listener.onDateSelected(yearWheel.getCurrentItem() + 1900, monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Anchors the dialog to the bottom, stretches it to full width with 20 px side padding on
        // the decor view, and lets the height follow the content.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.getDecorView().setPadding(20, 0, 20, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(LayoutIds.dialog_birthday);
        // initViews looks up views inflated by setContentView, so it has to run after that call.
        initViews();
    }
}
