/*
 * Static helpers for screenshots, charts, labels and ending a session, used across the app.
 * captureScreen crops the window's drawing cache below the top of the visible frame, writes it as
 * a JPEG, adds it to the media store and asks the media scanner to index the file. styleChart
 * fixes the look of an MPAndroidChart LineChart, setupChart gives it an index-to-label x formatter
 * and an integer y formatter, and createDataSet builds a matching sorted, styled series. logout
 * clears the stored and in-memory user, stops Bluetooth work and relaunches; the other methods
 * format values, read package info and send exceptions to Bugly.
 */
package app.device;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.StringRes;

import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.MyApp;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.briravio.guoguo.babylib.ui.AppState;
import com.tencent.bugly.crashreport.CrashReport;

import app.resources.util.ToastUtil;
import app.resources.util.ResUtil;
import app.resources.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppHelper {
    public static void captureScreen(Activity activity) {
        View view = activity.getWindow().getDecorView();

        // 允许当前窗口保存缓存信息
        view.setDrawingCacheEnabled (true);

        // Building the cache renders the whole decor view into a bitmap, which getDrawingCache
        // returns on the next line.
        view.buildDrawingCache();

        Bitmap statusBarBitmap = view.getDrawingCache();

        // 得到状态栏高度
        Rect frame = new Rect();
        // frame.top is the first row of the visible window area, so the rows above it are cut from
        // the capture.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame (frame);

        // 测量屏幕宽度和高度
        DisplayMetrics dm = CommonUtil.getDisplayMetrics(activity);
        int widthPixels = dm.widthPixels;
        // Example: with heightPixels 1920 and frame.top 72, the crop keeps 1848 rows starting at
        // row 72. createBitmap throws if frame.top plus this height exceeds the cached bitmap's
        // height.
        int heightPixels = dm.heightPixels - frame.top;

        Bitmap bitmap = Bitmap.createBitmap(statusBarBitmap, 0, frame.top, widthPixels, heightPixels);

        //保存截屏时候释放
        view.destroyDrawingCache();

        // The toast with the path appears only after the JPEG, at quality 70, is written and
        // flushed; an IOException is printed and the method carries on.
        String path = CommonUtil.getImagePath();
        try (FileOutputStream fos = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            ToastUtil.show("保存图片了，路径:%s", path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path also serves as the media-store title, and the scan broadcast for the same file
        // lets gallery apps find it.
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, path, null);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }

    /**
     * The x axis runs from 0 to xAxisLabelCount - 1 with exactly that many forced labels, one per
     * whole index, so the x formatter only sees indices in range. For example, 7 labels give an
     * axis from 0 to 6, labelled at 0, 1, ..., 6. The same chart object is returned.
     */
    private static LineChart styleChart(LineChart chart, IAxisValueFormatter xAxisValueFormatter, int xAxisLabelCount, IAxisValueFormatter yAxisVauleFormatter, int yAxisMinimum, int yAxisMaximum, boolean chartValueFormat) {
        // x 轴
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setGridColor(Color.BLACK);
        xAxis.setValueFormatter(xAxisValueFormatter);
        xAxis.setAxisMinimum(0);
        xAxis.setLabelCount(xAxisLabelCount, true);
        xAxis.setAxisMaximum(xAxisLabelCount - 1);
        xAxis.setDrawLabels(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        // y 轴
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisLineColor(Color.BLACK);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setGridColor(Color.BLACK);
        // When chartValueFormat is true the left axis is drawn upside down, so larger values sit
        // lower. The minimum and maximum bound the visible range either way.
        leftAxis.setInverted(chartValueFormat);
        leftAxis.setAxisMaximum(yAxisMaximum);
        leftAxis.setAxisMinimum(yAxisMinimum);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        // A null formatter leaves the chart's default y labels in place.
        if (yAxisVauleFormatter != null) {
            leftAxis.setValueFormatter (yAxisVauleFormatter);
        }

        // Only the left axis is shown; the right one is switched off entirely.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
        // 底部显示的说明
        chart.getLegend().setEnabled(true);
        // 图表说明
        chart.getDescription().setEnabled(false);
        // Double-tap zoom and dragging are off, so the chart stays at the fixed ranges set above.
        chart.setDoubleTapToZoomEnabled(false);
        // 是否可以拖拽
        chart.setDragEnabled(false);

        return chart;
    }

    /**
     * temp supplies one x label per index, so its size sets the x label count and range, and a
     * point at x = i is labelled temp.get(i).
     */
    public static LineChart setupChart(LineChart chart, final List<String> temp, int yAxisMinimum, int yMaximum, boolean chartValueFormat) {
        IAxisValueFormatter xAxisVauleFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float is truncated to an index; the axis range set by styleChart keeps it
                // within 0 to temp.size() - 1.
                return temp.get((int) value);
            }
        };
        IAxisValueFormatter yAxisVauleFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates toward zero, so 12.7 shows as "12" and -3.5 as "-3".
                return CommonUtil.format("%d", (int) value);
            }
        };
        chart = styleChart(chart, xAxisVauleFormatter, temp.size(), yAxisVauleFormatter, yAxisMinimum, yMaximum, chartValueFormat);
        return chart;
    }

    /**
     * Each value gets two decimals and a trailing space inside 【 】 brackets. {1.5, 2} gives "【1.50
     * 2.00 】", and an empty array gives "【】". The decimal mark follows the default locale.
     */
    public static String formatArray(double[] arr) {
        StringBuilder sb = new StringBuilder();
        sb.append("【");
        for (double i : arr) {
            sb.append(String.format("%.2f ", i));
        }
        sb.append("】");
        return sb.toString();
    }

    /**
     * Maps a backend sex tag to its display string; null or any other tag gives an empty string.
     */
    public static String sexLabel(String sexTag) {
        if (TextUtils.equals(sexTag, ResUtil.getString(R.string.backend_man))) {
            return ResUtil.getString(R.string.sex_man);
        } else if (TextUtils.equals(sexTag, ResUtil.getString(R.string.backend_woman))) {
            return ResUtil.getString(R.string.sex_woman);
        } else {
            return "";
        }
    }

    /**
     * Flag 0 asks for only the basic package info. If the lookup throws, null is returned, so
     * callers must check.
     */
    public static PackageInfo getPackageInfo() {
        PackageManager pm = MyApp.instance.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(MyApp.instance.getPackageName(), 0);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String dateTag() {
        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, hence the + 1. Month and day are zero-padded to two digits and the
        // week of the year follows an underscore, so the third month, fifth day, in week 10, ends
        // in "-03-05_10".
        return CommonUtil.format("%d-%02d-%02d_%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * The same day tag as dateTag, which is what stored values are later compared with.
     */
    public static String currentTimeString() {
        return dateTag();
    }

    public static boolean isHuawei() {
        // Upper-casing lets the brand match in any case, e.g. "Huawei".
        String brand = Build.BRAND.toUpperCase();
        return TextUtils.equals ("HUAWEI", brand);
    }

    /**
     * Teardown runs in this order: stored user, the app's in-memory user, Bluetooth scanning and
     * service, the logged-in flag, and only then the relaunch. The null checks let it run when
     * either singleton is absent.
     */
    public static void logout(Activity activity) {
        // Passing null removes the stored user entry.
        PreferenceStore.saveUserInfo(null);
        MyApp app = MyApp.instance;
        if (app != null) {
            app.setUserInfo(null);
        }

        BluetoothHelper.stopScanning();

        BluetoothHelper.shutdownService();

        AppState state = AppState.instance;
        if (state != null) {
            state.loggedIn = false;
        }

        CommonUtil.relaunch (activity);
    }

    /**
     * Resolves the label resource and delegates, so an empty list also yields null here.
     */
    public static LineDataSet createDataSetFromRes(final List<Entry> values, int valueColor, @StringRes int label) {
        return createDataSet(values, valueColor, ResUtil.getString (label));
    }

    /**
     * Returns null for an empty list, so callers must check before adding the result to chart
     * data. values is sorted in place, which reorders the caller's list.
     */
    public static LineDataSet createDataSet(List<Entry> values, int valueColor, String label) {
        if (values.isEmpty()) {
            return null;
        }
        //对每一个数据集合，根据X轴排序
        Collections.sort(values, new Comparator<Entry>() {
            @Override
            public int compare(Entry o1, Entry o2) {
                // Sorts by ascending x, the order the chart's entry lookups expect. The sort is
                // stable, so points with equal x keep their order.
                return Float.compare(o1.getX(), o2.getX());
            }
        });

        LineDataSet dataSet;
        dataSet = new LineDataSet(values, label);
        dataSet.setDrawIcons(true);
        dataSet.setLineWidth(2f);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setDrawCircles(false);
        dataSet.setColor(valueColor);// 显示颜色
        dataSet.setValueTextSize(12f);// 显示字体大小
        dataSet.setValueTextColor(valueColor);// 显示字体颜色
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Point labels are truncated to whole numbers like the y axis, so 98.6 shows as
                // "98".
                return CommonUtil.format("%d", (int) value);
            }
        });
        // No highlight lines are drawn when a point is selected.
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setDrawVerticalHighlightIndicator(false);
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        return dataSet;
    }

    /**
     * 上报异常
     *
     * @param e 异常对象
     */
    public static void reportException(Exception e) {
        // Sends an already handled exception to Bugly's crash reporting without throwing it.
        CrashReport.postCatchedException(e);
    }

    public static void reportError(String message) {
        // The wrapping exception is created here, so its stack trace starts in this method with
        // the caller below it.
        reportException (new Exception (message));
    }
}
