/*
 * Shows the uncomfortable-threshold report built from the items passed by the test screen.
 * initViews reads those items from the "_CONTENT" extra, prepares the chart and gives them to
 * presenter.submitItems. The presenter answers through showFinalReport, which, for Code 0, draws
 * the chart lines, passes the result back to presenter.showFinalResult, labels which ears were
 * tested and opens a congratulation dialog whose Next button calls presenter.startCountdown(5).
 * showFrequency shows a positive value on the calibration button and opens the calibration tab
 * once the value is zero or below, and showDeviceMessage fills the per-ear threshold texts.
 */
package cn.sellavia.app.android.ui.audiometry;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.device.AppHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CongratulationDialog;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.audiometry.mvp.view.FrequencyView;
import cn.sellavia.app.android.ui.audiometry.presenter.FinalResultPresenter;
import cn.sellavia.app.android.ui.tab.TabActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;

import java.util.ArrayList;
import java.util.List;

public class UncomfortableThresholdFinalResultActivity extends MVPBaseActivity<FinalResultPresenter> implements FrequencyView {
    private LineChart resultChart;
    private Button calibrationButton;
    private CongratulationDialog congratulationDialog;

    @Override
    protected int getTitleRes() {
        return R.string.smart_audiometry;
    }

    protected void showToolbarBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activiyt_audiometry_final_result;
    }

    /**
     * Must run before any report arrives, because showChartData calls setData on resultChart;
     * initViews calls it before submitItems.
     */
    private void initChart() {
        resultChart = findView(R.id.chartData);
        AppHelper.setupChart(resultChart, ChipUtil.getChatXLabels(), 20, 120, true);
    }

    @Override
    public void showFinalReport(MdlBaseHttpResp<VOAudiometryFinalResult> vo) {
        // With a non-zero Code nothing is drawn and no dialog is shown.
        if (vo.Code == 0) {
            showChartData(vo.Data);
            showAudiometryKind(vo.Data);
            showCongratulation(vo.Data);
        }
    }

    /**
     * Treats averageList index 0 as left and index 1 as right, and counts a side as tested only
     * when its truncated value is positive. For example, averages 0 and 85 select the right-only
     * text, and when neither is positive the label is set to an empty string.
     */
    private void showAudiometryKind(VOAudiometryFinalResult data) {
        int leftFreOne = data.averageList.get(0).intValue();
        int rightFreOne = data.averageList.get(1).intValue();
        String kindStr = "";
        if (leftFreOne > 0 && rightFreOne > 0) {
            kindStr = ResUtil.getString(R.string.both_audiometry_result);
        } else if (leftFreOne > 0) {
            kindStr = ResUtil.getString(R.string.left_audiometry_result);
        } else if (rightFreOne > 0) {
            kindStr = ResUtil.getString(R.string.right_audiometry_result);
        }

        TextView audiometryKey = findView(R.id.tvAudiometryKind);
        audiometryKey.setText(kindStr);
    }

    /**
     * Uses the same positivity rule as showAudiometryKind. When neither side is positive, the
     * dialog still opens with an empty message.
     */
    private void showCongratulation(VOAudiometryFinalResult data) {
        String msg = "";
        int leftFreOne = data.averageList.get(0).intValue();
        int rightFreOne = data.averageList.get(1).intValue();

        if ((leftFreOne > 0) && (rightFreOne > 0)) {
            msg = ResUtil.getString(R.string.congratulation_tip_both_uncomfortable);
        } else if (leftFreOne > 0) {
            /*右耳的结果为空，仅仅显示左耳的结果*/
            msg = ResUtil.getString(R.string.congratulation_tip_left_uncomfortable);
        } else if (rightFreOne > 0) {
            /*左耳的结果为空，仅仅显示右耳的结果*/
            msg = ResUtil.getString(R.string.congratulation_tip_right_uncomfortable);
        }

        // Closes any earlier dialog so repeated reports do not stack dialogs.
        dismissCongratulationDialog();
        congratulationDialog = new CongratulationDialog(this, msg, new CongratulationDialog.NextListener() {
            @Override
            public void onNext() {
                presenter.startCountdown(5);
            }
        });
        congratulationDialog.show();
    }

    /**
     * Null entries in chartDataList are skipped so LineData only receives real data sets.
     */
    private void showChartData(VOAudiometryFinalResult vo) {
        List<ILineDataSet> lineSets = new ArrayList<>();
        for (LineDataSet set : vo.chartDataList) {
            if (set != null) {
                lineSets.add(set);
            }
        }
        LineData lineData = new LineData(lineSets);
        resultChart.setData(lineData);
        resultChart.invalidate();

        // Called after the chart is drawn so the presenter works on the same result object.
        presenter.showFinalResult(vo);
    }

    @Override
    public void showFrequency(int 频率) {
        if (calibrationButton.getVisibility() != View.VISIBLE) {
            calibrationButton.setVisibility(View.VISIBLE);
        }

        calibrationButton.setEnabled(true);

        if (频率 > 0) {
            calibrationButton.setText(ResUtil.getFormattedString(R.string.auto_go_2_calibration, 频率));
        } else {
            goToCalibration();
        }
    }

    @Override
    public void showDeviceMessage(String lefthearingThreshold, String righthearingThreshold) {
        if (!TextUtils.isEmpty(lefthearingThreshold)) {
            TextView tvLeftHearingThreshold = findView(R.id.tvLeftHearingThreshold);
            tvLeftHearingThreshold.setVisibility(View.VISIBLE);
            tvLeftHearingThreshold.setText(lefthearingThreshold);
        }
        if (!TextUtils.isEmpty(righthearingThreshold)) {
            TextView tvRightHearingThreshold = findView(R.id.tvRightHearingThreshold);
            tvRightHearingThreshold.setVisibility(View.VISIBLE);
            tvRightHearingThreshold.setText(righthearingThreshold);
        }
    }

    @Override
    protected FinalResultPresenter createPresenter() {
        return new FinalResultPresenter(this);
    }

    @Override
    protected void initViews() {
        showToolbarBackButton();

        ToastUtil.showProgress(this, R.string.loading);

        Intent intent = getIntent();
        ArrayList<MdlAudiometryItem> mdlAudiometryItems = intent.getParcelableArrayListExtra("_CONTENT");

        // The diagnosis text is always hidden on this screen.
        findView(R.id.tvDiagnose).setVisibility(View.GONE);

        calibrationButton = findView(R.id.btnGo2Calibration);
        calibrationButton.setOnClickListener(new GoToCalibrationClickListener());

        initChart();

        // Submitted last, once the button listener and the chart are ready for the presenter's
        // callbacks.
        presenter.submitItems(mdlAudiometryItems);
    }

    /**
     * Acts only when the clicked view is btnGo2Calibration; any other id is ignored.
     */
    private class GoToCalibrationClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.btnGo2Calibration:
                    goToCalibration();
                    break;
            }
        }
    }

    /**
     * Passes the rbCalibration id under the same "_CONTENT" key to TabActivity, then closes this
     * report.
     */
    private void goToCalibration() {
        Intent calibrationIntent = new Intent(this, TabActivity.class);
        calibrationIntent.putExtra("_CONTENT", R.id.rbCalibration);
        startActivity(calibrationIntent);

        finish();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    /**
     * Dismisses only a showing dialog but always drops the reference, so a later call is a no-op.
     */
    private void dismissCongratulationDialog() {
        if (congratulationDialog != null) {
            if (congratulationDialog.isShowing()) {
                congratulationDialog.dismiss();
            }
            congratulationDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving this activity's window.
        dismissCongratulationDialog();
    }
}
