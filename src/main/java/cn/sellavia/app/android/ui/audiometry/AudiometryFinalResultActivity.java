/*
 * Shows the final hearing test result and writes it to the devices. initView reads the result list
 * from the intent, sets up the chart and asks the presenter to load the result. A successful load
 * fills the chart, shows the diagnosis and uploads the result. A successful upload queues one
 * parameter task per connected side and runs them one at a time, each next task started when event
 * type 244 or 245 arrives. When the queue empties, the prescription is uploaded, and success
 * starts a countdown from 5 that ends by opening TabActivity at calibration.
 */
package cn.sellavia.app.android.ui.audiometry;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.base.common.data.device.DeviceManager;

import baselib.core.android.common.listener.SafeClickListener;
import ca.soldator.util.LogUtil;
import app.resources.util.StringUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.entity.MdlScanNewDevice;
import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ui.audiometry.mvp.presenter.AudiometryFinalResultPresenter;
import cn.sellavia.app.android.ui.audiometry.mvp.view.AudiometryFinalResultView;
import cn.sellavia.app.android.ui.common.MVPBaseHandleBLEActivity;
import cn.sellavia.app.android.ui.tab.TabActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 听力测试最终界面
 */
@Deprecated
public class AudiometryFinalResultActivity extends MVPBaseHandleBLEActivity<AudiometryFinalResultPresenter>
        implements AudiometryFinalResultView {

    private TextView diagnoseText;
    private TextView thresholdLabel;
    private TextView thresholdText;
    private Button calibrationButton;
    private Button retestButton;

    private LineChart chart;

    /**
     * Set by handleResult from the loaded response and later passed to createParameters for each
     * side.
     */
    private VOAudiometryFinalResult finalResult;

    /**
     * Pending per-side write tasks, removed from the front as each one starts, so an empty list
     * means writing is done.
     */
    private List<InitializeSDKParameters> wroteParametersList = new ArrayList<>();

    @Override
    protected AudiometryFinalResultPresenter createPresenter() {
        return new AudiometryFinalResultPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activiyt_audiometry_final_result;
    }

    @Override
    protected int getTitleId() {
        return R.string.smart_audiometry;
    }

    protected void showLeftToolbar() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        showLeftToolbar();
        // This dialog stays up until the write queue empties in writeNextPrescription, or until
        // writePrescriptions finds no side connected.
        LogUtil.showProgressDialog(this, R.string.loading);

        ((ProgressBar) findView(R.id.seekBarNav)).setProgress(1);
        ((TextView) findView(R.id.tvCalibration)).setTextColor(StringUtil.getColor(R.color.red_1));

        // The key must match what AudiometryActivity puts in its intent.
        ArrayList<MdlAudiometryItem> results = getIntent().getParcelableArrayListExtra("_CONTENT");

        diagnoseText = findView(R.id.tvDiagnose);

        thresholdLabel = findView(R.id.tvHearingThresholdLabel);
        thresholdText = findView(R.id.tvHearingThreshold);

        calibrationButton = findView(R.id.btnGo2Calibration);
        retestButton = findView(R.id.btnGo2Retest);

        calibrationButton.setOnClickListener(new NavClickListener());
        retestButton.setOnClickListener(new NavClickListener());
        setupChart();

        // The calibration button is hidden right after this request; showCalibrationButton and
        // showCountdown make it visible again.
        presenter.loadResult(results);

        calibrationButton.setVisibility(View.INVISIBLE);
    }

    private class NavClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            int id = v.getId();

            if (id == R.id.btnGo2Calibration) {
                // 效准
                goToCalibration();
            } else if (id == R.id.btnGo2Retest) {
                // 重测
                goToAudiometry();
            }
        }
    }

    private void goToCalibration() {
        Intent it = new Intent(AudiometryFinalResultActivity.this, TabActivity.class);
        // Passes the calibration radio button id under "_CONTENT" to TabActivity.
        it.putExtra("_CONTENT", R.id.rbCalibration);
        startActivity(it);

        finish();
    }

    private void goToAudiometry() {
        // Opening a new AudiometryActivity and finishing this one restarts the whole test,
        // including device calibration.
        startActivity(new Intent(this, AudiometryActivity.class));

        finish();
    }

    private void setupChart() {
        chart = findView(R.id.chartData);

        // Six labels map to x positions 0 to 5, and the formatter casts the axis value to an
        // index, so value 3 shows "2K".
        final List<String> xValues = new ArrayList<>(Arrays.asList("250", "500", "1K", "2K", "4K", "8K"));

        XAxis xAxis = chart.getXAxis();
        //X轴像则位置(上、下)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setGridColor(Color.BLACK);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return xValues.get((int) value);
            }
        });
        xAxis.setAxisMinimum(0);
        // Forcing exactly 6 labels over 0 to 5 puts one label on each integer, which keeps the
        // formatter's index within the list.
        xAxis.setLabelCount(6, true);
        xAxis.setAxisMaximum(5);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setAxisLineColor(Color.BLACK);
        yAxis.setTextColor(Color.BLACK);
        yAxis.setGridColor(Color.BLACK);
        // With the axis inverted over -10 to 130, larger values plot further down and -10 sits at
        // the top.
        yAxis.setInverted(true);
        //设置Y轴最大值
        yAxis.setAxisMaximum(130);
        yAxis.setAxisMinimum(-10);

        YAxis rightAxis = chart.getAxisRight();
        // 不显示右侧Y轴
        rightAxis.setEnabled(false);


        Legend legend = chart.getLegend();
        //不绘制图例
        legend.setEnabled(false);

        Description description = chart.getDescription();
        //不绘制描述内容
        description.setEnabled(false);
        chart.setDrawBorders(true);
        chart.setBorderColor(Color.BLACK);
        //双击不放大
        chart.setDoubleTapToZoomEnabled(false);
        //不可拖动
        chart.setDragEnabled(false);
    }

    @Override
    public void showCountdown(int delay) {
        // Unlike showCalibrationButton, this enables the button so the user can go early. A
        // positive delay relabels it with the remaining count; 0 or less navigates.
        if (calibrationButton.getVisibility() != View.VISIBLE) {
            calibrationButton.setVisibility(View.VISIBLE);
        }
        calibrationButton.setEnabled(true);
        if (delay > 0) {
            calibrationButton.setText(StringUtil.formatString(R.string.auto_go_2_calibration, delay));
        } else {
            goToCalibration();
        }
    }

    @Override
    public void onResultLoaded(MdlBaseHttpResp<VOAudiometryFinalResult> resp) {
        // Only code 0 continues the flow; any other code stops it here.
        if (resp.Code == 0) {
            handleResult(resp.Data);
        }
    }

    @Override
    public void onResultUploaded(MdlBaseHttpResp resp) {
        if (resp.Code == 0) {
            // Writing to the devices starts only after the server has accepted the result.
            writePrescriptions();
        }
    }

    @Override
    public void showDiagnose(String diagnose, String thresholdLabel, String threshold) {
        diagnoseText.setText(diagnose);
        this.thresholdLabel.setText(thresholdLabel);
        thresholdText.setText(threshold);
    }

    @Override
    public void onPrescriptionUploaded(MdlBaseHttpResp resp) {
        if (resp.Code == 0) {
            presenter.startCountdown(5);
        }
    }

    @Override
    public void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);

        int eventType = event.eventType;
        switch (eventType) {
            // Each of these event types advances the queue by one task; without them, writing
            // stops after the first task.
            case 244:
            case 245:
                writeNextPrescription();
                break;
        }
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    @Override
    public void onDeviceConnected() {

    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void onScanNewDevice(MdlScanNewDevice newDevice) {
    }

    @Override
    public void onScanFinished() {
    }

    private void showCalibrationButton(String title) {
        if (calibrationButton.getVisibility() != View.VISIBLE) {
            calibrationButton.setVisibility(View.VISIBLE);
        }
        // Disabled while it shows status text, so it can't be used mid-upload or mid-write.
        calibrationButton.setEnabled(false);
        calibrationButton.setText(title);
    }

    /**
     * The upload is started before the chart is filled, but nothing here waits for it;
     * onResultUploaded carries the flow on.
     */
    private void handleResult(VOAudiometryFinalResult result) {
        finalResult = result;

        showCalibrationButton(StringUtil.getString(R.string.send_audiometry_result_2_server));
        presenter.uploadResult(finalResult);


        List<ILineDataSet> dataSets = new ArrayList<>();
        // Null data sets are skipped, so LineData only receives real lines.
        for (LineDataSet d : result.chartDataList) {
            if (d != null) {
                dataSets.add(d);
            }
        }
        LineData data = new LineData(dataSets);
        chart.setData(data);
        //使表格刷新(界面显示发生变化时都要刷新)
        chart.invalidate();

        presenter.parseDiagnose(result);
    }

    private void writeNextPrescription() {
        if (!wroteParametersList.isEmpty()) {
            // Tasks run one at a time in list order, left before right. THREAD_POOL_EXECUTOR runs
            // each AsyncTask on the shared pool instead of the default serial executor.
            InitializeSDKParameters params = wroteParametersList.remove(0);
            params.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            // With nothing left, the progress dialog closes and the prescription upload begins;
            // onPrescriptionUploaded then starts the countdown.
            LogUtil.log("写入验配参数完成了。。。");
            LogUtil.dismissProgressDialog(this);
            showCalibrationButton(StringUtil.getString(R.string.send_audiometry_prescription_2_server));
            presenter.uploadPrescription();
        }
    }

    private void writePrescriptions() {
        boolean left = DeviceManager.isLeftConnected();
        boolean right = DeviceManager.isRightConnected();

        // With no side connected, nothing is written or uploaded and the flow stops after a toast.
        if (!left && !right) {
            LogUtil.toast(R.string.disconnected);
            LogUtil.dismissProgressDialog(this);
            return;
        }

        if (left) {
            InitializeSDKParameters params = presenter.createParameters(ChipProfileModel.Side.Left, finalResult);
            // createParameters may return null for a side, and that side is then skipped.
            if (params != null) {
                wroteParametersList.add(params);
            }
        }

        if (right) {
            InitializeSDKParameters params = presenter.createParameters(ChipProfileModel.Side.Right, finalResult);
            if (params != null) {
                wroteParametersList.add(params);
            }
        }

        // The writing dialog appears only when at least one task exists. The first task is started
        // directly, and later ones wait for events.
        if (!wroteParametersList.isEmpty()) {
            LogUtil.showProgressDialog(this, R.string.writing_2_device);
            writeNextPrescription();
        }
    }

}
