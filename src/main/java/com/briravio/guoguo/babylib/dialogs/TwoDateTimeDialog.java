/*
 * Shows a dialog with two rows of five wheels (year, month, day, hour, minute) for picking a start
 * and an end time, and reports both as epoch milliseconds. onCreate sizes the window, sets the
 * content, records the opening moment in minCalendar, and then initViews binds the wheels and
 * builds their labels from one shared Calendar. initStartWheels must run before initEndWheels: it
 * sets startYear, which both year wheels use as the base of their 100 labels, and initEndWheels
 * then moves the shared calendar three years ahead. On confirm, onClick turns wheel indexes back
 * into calendar fields, checks the span and the minimum, and hands the result to
 * OnDateTimeSetListener.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.briravio.guoguo.babylib.R;
import app.resources.StyleIds;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import com.briravio.guoguo.babylib.widgets.wheel.ArrayWheelAdapter;
import com.briravio.guoguo.babylib.widgets.wheel.WheelTextAdapter;
import com.briravio.guoguo.babylib.widgets.wheel.WheelView;
import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelChangedListener;
import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelScrollListener;

import java.util.Calendar;

public class TwoDateTimeDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Cast to Activity in initViews to read display metrics, so the dialog must be built with an
     * Activity context.
     */
    private Context context;
    private WheelView startYearWheel;
    private WheelView startMonthWheel;
    private WheelView startDayWheel;
    private WheelView startHourWheel;
    private WheelView startMinuteWheel;
    /**
     * Shared by both init methods: it holds the current time while the start wheels are set up,
     * then a time three years later while the end wheels are set up.
     */
    private Calendar calendar;
    /**
     * Year shown at index 0 of both year wheels; the chosen year is always startYear plus the
     * wheel index.
     */
    private int startYear;
    private WheelView endYearWheel;
    private WheelView endMonthWheel;
    private WheelView endDayWheel;
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;
    /**
     * Set in onCreate to the moment the dialog opens; confirm rejects any start earlier than it
     * once its seconds and milliseconds are zeroed.
     */
    private Calendar minCalendar;
    private OnDateTimeSetListener listener;
    /**
     * Shared by all ten wheels; on each change it asks only the wheel that moved to rebuild its
     * item views.
     */
    private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheelView, int oldValue, int newValue) {
            wheelView.rebuildItems(true);
        }
    };
    private OnWheelScrollListener startScrollingListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }
    };
    /**
     * The end row reuses the same scroll listener instance as the start row.
     */
    private OnWheelScrollListener endScrollingListener = startScrollingListener;

    /**
     * Receives start and end as epoch milliseconds plus this dialog; it is called only after both
     * checks in onClick pass, and the dialog dismisses itself right after.
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(long startTime, long endTime, TwoDateTimeDialog dialog);
    }

    /**
     * Views are not looked up here; that waits for onCreate, when the content view exists.
     */
    public TwoDateTimeDialog(@NonNull Context context, OnDateTimeSetListener listener) {
        super(context, StyleIds.dialog);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Needs setContentView to have run first, since every findViewById here reads the dialog
     * layout.
     */
    private void initViews() {
        findViewById(R.id.tvConfirm).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        // The cast throws ClassCastException if the dialog was built with a context that is not an
        // Activity.
        DisplayMetrics dm = StringUtil.getDisplayMetrics((Activity) context);
        startYearWheel = findViewById(R.id.wheelViewStartYear);
        startMonthWheel = findViewById(R.id.wheelViewStartMonth);
        startDayWheel = findViewById(R.id.wheelViewStartDay);
        startHourWheel = findViewById(R.id.wheelViewStartHour);
        startMinuteWheel = findViewById(R.id.wheelViewStartMinute);

        // Each wheel gets a quarter of the screen height, for example 500 px on a 2000 px tall
        // display.
        startYearWheel.setHeight(dm.heightPixels / 4);
        startMonthWheel.setHeight(dm.heightPixels / 4);
        startDayWheel.setHeight(dm.heightPixels / 4);
        startHourWheel.setHeight(dm.heightPixels / 4);
        startMinuteWheel.setHeight(dm.heightPixels / 4);

        endYearWheel = findViewById(R.id.wheelViewEndYear);
        endMonthWheel = findViewById(R.id.wheelViewEndMonth);
        endDayWheel = findViewById(R.id.wheelViewEndDay);
        endHourWheel = findViewById(R.id.wheelViewEndHour);
        endMinuteWheel = findViewById(R.id.wheelViewEndMinute);

        endYearWheel.setHeight(dm.heightPixels / 4);
        endMonthWheel.setHeight(dm.heightPixels / 4);
        endDayWheel.setHeight(dm.heightPixels / 4);
        endHourWheel.setHeight(dm.heightPixels / 4);
        endMinuteWheel.setHeight(dm.heightPixels / 4);

        // Captured once here; initStartWheels reads it unchanged, so this call order is what keeps
        // the start row on the current time.
        calendar = Calendar.getInstance();
        initStartWheels();
        initEndWheels();
    }

    /**
     * Relies on initStartWheels having set startYear; if it ran first, startYear would still be 0
     * and the labels would run from 0 to 99.
     */
    private void initEndWheels() {
        // 结束时间默认为三年后
        calendar.add(Calendar.YEAR, 3);

        // Built from startYear rather than the shifted calendar year, so both year wheels share
        // the index-to-year mapping that onClick assumes.
        String[] years = new String[100];
        for (int i = 0; i < 100; i++) {
            years[i] = String.valueOf(startYear + i);
        }
        WheelTextAdapter yearAdapter = new ArrayWheelAdapter<>(context, years);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        endYearWheel.setViewAdapter(yearAdapter);

        String[] months = new String[12];
        for (int i = 1; i <= 12; ++i) {
            months[i - 1] = String.valueOf(i);
        }
        WheelTextAdapter monthAdapter = new ArrayWheelAdapter<>(context, months);
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        endMonthWheel.setViewAdapter(monthAdapter);

        // The day count comes from the month three years ahead, for example 30 entries if that
        // month is April; the list is not rebuilt when the month wheel moves.
        int maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] days = new String[maximum];
        for (int i = 1; i <= maximum; i++) {
            days[i - 1] = String.valueOf(i);
        }
        WheelTextAdapter dayAdapter = new ArrayWheelAdapter<>(context, days);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        endDayWheel.setViewAdapter(dayAdapter);

        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = String.valueOf(i);
        }
        WheelTextAdapter hourAdapter = new ArrayWheelAdapter<>(context, hours);
        hourAdapter.setItemResource(R.layout.wheel_text_item);
        endHourWheel.setViewAdapter(hourAdapter);

        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            minutes[i] = String.valueOf(i);
        }
        WheelTextAdapter minuteAdapter = new ArrayWheelAdapter<>(context, minutes);
        minuteAdapter.setItemResource(R.layout.wheel_text_item);
        endMinuteWheel.setViewAdapter(minuteAdapter);

        endYearWheel.addChangingListener(wheelChangedListener);
        endMonthWheel.addChangingListener(wheelChangedListener);
        endDayWheel.addChangingListener(wheelChangedListener);
        endHourWheel.addChangingListener(wheelChangedListener);
        endMinuteWheel.addChangingListener(wheelChangedListener);

        endYearWheel.addScrollingListener(endScrollingListener);
        endMonthWheel.addScrollingListener(endScrollingListener);
        endDayWheel.addScrollingListener(endScrollingListener);
        endHourWheel.addScrollingListener(endScrollingListener);
        endMinuteWheel.addScrollingListener(endScrollingListener);

        endYearWheel.setCyclic(false);
        endMonthWheel.setCyclic(false);
        endDayWheel.setCyclic(false);
        endHourWheel.setCyclic(false);
        endMinuteWheel.setCyclic(false);

        // 日必须减1，从0开始
        endYearWheel.setCurrentItem(3);
        // MONTH is 0-based, so it is used as the wheel index directly: index 0 is labelled 1.
        endMonthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        endDayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        endHourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        endMinuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    /**
     * Sets up the start row from the unshifted calendar; every wheel is non-cyclic, so scrolling
     * stops at the first and last labels.
     */
    private void initStartWheels() {
        // Year labels cover startYear to startYear+99, so no later year can be chosen.
        startYear = calendar.get(Calendar.YEAR);

        String[] years = new String[100];
        for (int i = 0; i < 100; i++) {
            years[i] = String.valueOf(startYear + i);
        }
        WheelTextAdapter yearAdapter = new ArrayWheelAdapter<>(context, years);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        startYearWheel.setViewAdapter(yearAdapter);

        String[] months = new String[12];
        for (int i = 1; i <= 12; ++i) {
            months[i - 1] = String.valueOf(i);
        }
        WheelTextAdapter monthAdapter = new ArrayWheelAdapter<>(context, months);
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        startMonthWheel.setViewAdapter(monthAdapter);

        // The day list is sized by the current month, for example 28 or 29 entries in February.
        int maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] days = new String[maximum];
        for (int i = 1; i <= maximum; i++) {
            days[i - 1] = String.valueOf(i);
        }
        WheelTextAdapter dayAdapter = new ArrayWheelAdapter<>(context, days);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        startDayWheel.setViewAdapter(dayAdapter);

        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = String.valueOf(i);
        }
        WheelTextAdapter hourAdapter = new ArrayWheelAdapter<>(context, hours);
        hourAdapter.setItemResource(R.layout.wheel_text_item);
        startHourWheel.setViewAdapter(hourAdapter);

        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            minutes[i] = String.valueOf(i);
        }
        WheelTextAdapter minuteAdapter = new ArrayWheelAdapter<>(context, minutes);
        minuteAdapter.setItemResource(R.layout.wheel_text_item);
        startMinuteWheel.setViewAdapter(minuteAdapter);

        startYearWheel.addChangingListener(wheelChangedListener);
        startMonthWheel.addChangingListener(wheelChangedListener);
        startDayWheel.addChangingListener(wheelChangedListener);
        startHourWheel.addChangingListener(wheelChangedListener);
        startMinuteWheel.addChangingListener(wheelChangedListener);

        startYearWheel.addScrollingListener(startScrollingListener);
        startMonthWheel.addScrollingListener(startScrollingListener);
        startDayWheel.addScrollingListener(startScrollingListener);
        startHourWheel.addScrollingListener(startScrollingListener);
        startMinuteWheel.addScrollingListener(startScrollingListener);

        startYearWheel.setCyclic(false);
        startMonthWheel.setCyclic(false);
        startDayWheel.setCyclic(false);
        startHourWheel.setCyclic(false);
        startMinuteWheel.setCyclic(false);

        // Index 0 is startYear, the current year.
        startYearWheel.setCurrentItem(0);
        // 日必须减1，从0开始
        startMonthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        startDayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        startHourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        startMinuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (listener == null) {
            return;
        }
        if (R.id.tvConfirm == v.getId()) {
            // Starts from now, then every field from year to millisecond is overwritten, so only
            // the default time zone carries over.
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.set(Calendar.YEAR, startYear + startYearWheel.getCurrentItem());
            startCalendar.set(Calendar.MONTH, startMonthWheel.getCurrentItem());
            // Calendar is lenient by default, so a day past the month's end rolls forward: day 31
            // with month index 3 (labelled 4) becomes the first day of the next month.
            startCalendar.set(Calendar.DAY_OF_MONTH, startDayWheel.getCurrentItem() + 1);
            startCalendar.set(Calendar.HOUR_OF_DAY, startHourWheel.getCurrentItem());
            startCalendar.set(Calendar.MINUTE, startMinuteWheel.getCurrentItem());
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);

            Calendar endCalendar = Calendar.getInstance();
            // Adds the end index to startYear as well, matching how initEndWheels labelled the end
            // year wheel.
            endCalendar.set(Calendar.YEAR, startYear + endYearWheel.getCurrentItem());
            endCalendar.set(Calendar.MONTH, endMonthWheel.getCurrentItem());
            endCalendar.set(Calendar.DAY_OF_MONTH, endDayWheel.getCurrentItem() + 1);
            endCalendar.set(Calendar.HOUR_OF_DAY, endHourWheel.getCurrentItem());
            endCalendar.set(Calendar.MINUTE, endMinuteWheel.getCurrentItem());
            endCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.MILLISECOND, 0);

            // Zeroed only here, so a start in the same minute the dialog opened still passes:
            // opening at 09:30:45 gives a minimum of 09:30:00.
            minCalendar.set(Calendar.SECOND, 0);
            minCalendar.set(Calendar.MILLISECOND, 0);

            // Checked first, so an end less than one minute after the start is refused, including
            // an equal or earlier end; 10:00 to 10:00 gives 0 and shows the notice with 1 as its
            // argument.
            long timePeriod = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            if (timePeriod < 60000L) {
                ToastUtil.showText(getContext().getString(R.string.time_period_notice, 1));
            } else if (startCalendar.getTimeInMillis() < minCalendar.getTimeInMillis()) {
                ToastUtil.showTextRes(R.string.date_time_can_not_be_set_before);
            } else {
                // The listener runs before dismiss, while the dialog is still showing.
                listener.onDateTimeSet(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), this);
                dismiss();
            }
        } else if (R.id.tvCancel == v.getId()) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window padding and a full-width layout are applied, and the content view must exist
        // before initViews looks up its views.
        Window window = getWindow();
        window.getDecorView().setPadding(20, 0, 20, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_2_date_time);
        // Recorded before initViews, so onClick compares against the moment the dialog was
        // created.
        minCalendar = Calendar.getInstance();
        initViews();
    }
}
