/*
 * Shows the outcome of a finished threshold test and drives a chain of presenter calls. initViews
 * reads the items and profile from the intent, shows a loading indicator and passes the items to
 * uploadItems. A successful showFinalResult stores the result, uploads it with the profile, draws
 * the chart and requests a diagnosis. showError sends the stored result to fitWithResult,
 * onFittingResult then calls uploadHearingParams, and showSaveResult opens a congratulation
 * dialog. Reaching zero in showProgress, or tapping the go button, opens TabActivity with the
 * per-side averages.
 */
package cn.sellavia.app.android.ui.audiometry;

import android.Manifest;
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
import cn.sellavia.app.android.entity.VOProfileCollectionUser;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.audiometry.presenter.HearingResultPresenter;
import cn.sellavia.app.android.ui.audiometry.mvp.view.AudiometryResultView;
import cn.sellavia.app.android.ui.tab.TabActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.permissionx.guolindev.PermissionX;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;

import java.util.ArrayList;
import java.util.List;

public class HearingThresholdFinalResultActivity extends MVPBaseActivity<HearingResultPresenter> implements AudiometryResultView {

    private LineChart lineChart;
    private Button goButton;
    private ArrayList<MdlAudiometryItem> listLeft = new ArrayList<>();
    /**
     * Set in displayResult. goToCalibration, showCongratulation and showError all read it, so
     * those paths depend on a successful showFinalResult first.
     */
    private VOAudiometryFinalResult finalResult;
    private CongratulationDialog congratulationDialog;
    private VOProfileCollectionUser profileUser;

    @Override
    protected int getTitleRes() {
        return R.string.smart_audiometry;
    }

    @Override
    protected HearingResultPresenter createPresenter() {
        return new HearingResultPresenter(this);
    }

    protected void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    /**
     * Counts items whose first level was 60 and final level 70 and shows the notice only for two
     * or more. For example, items (60,70), (60,70), (50,70) give times 2, and the notice is
     * formatted with 2. A null or empty list shows nothing.
     */
    private void showReAudiometryNotice(ArrayList<MdlAudiometryItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        int times = 0;
        for (MdlAudiometryItem item : items) {
            if (item.firstDB == 60 && item.db == 70) {
                times++;
            }
        }

        ToastUtil.logInfo("----------------------------times:%d", times);
        if (times >= 2) {
            TextView tvNotice = findView(R.id.tvReAudiometryNotice);
            tvNotice.setVisibility(View.VISIBLE);
            tvNotice.setText(ResUtil.getFormattedString(R.string.re_audiometry_notice, times));
        }
    }

    private class ResultClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            // One listener class serves both buttons and dispatches on the view id.
            switch (v.getId()) {
                case R.id.btnGo2Calibration:
                    goToCalibration();
                    break;
                case R.id.btnSaveResultImage:
                    requestStoragePermissionAndSave();
                    break;
            }
        }
    }

    private void dismissCongratulationDialog() {
        if (congratulationDialog != null) {
            if (congratulationDialog.isShowing()) {
                congratulationDialog.dismiss();
            }
            congratulationDialog = null;
        }
    }

    private void goToCalibration() {
        Intent intent = new Intent(this, TabActivity.class);
        intent.putExtra("_CONTENT", R.id.rbCalibration);
        // The averages are copied into an ArrayList<Integer>, the type putIntegerArrayListExtra
        // takes. "_CONTENT" carries the calibration radio button id.
        ArrayList<Integer> integerList = new ArrayList<Integer>(finalResult.averageList);
        intent.putIntegerArrayListExtra("_DATA", integerList);
        startActivity(intent);
        finish();
    }

    private void saveResultImage() {
        AppHelper.captureScreen(this);
    }

    private void setupChart() {
        lineChart = findView(R.id.chartData);

        AppHelper.setupChart(lineChart,
                ChipUtil.getChatXLabels(),
                20,
                120, true);
    }

    private void requestStoragePermissionAndSave() {
        // Asks for external storage read and write access, then captures the screen once the
        // request returns, whatever the grant lists contain.
        PermissionX.init(this).permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ).request((allGranted, grantedList, deniedList) -> saveResultImage());
    }

    private void showAudiometryKind(VOAudiometryFinalResult data) {
        String content = "";

        // averageList must hold at least two entries: the first is read as left and the second as
        // right. A side counts as tested only when its value is above zero, so [32, 0] picks the
        // left-only text and [0, 0] leaves the text empty.
        int left = data.averageList.get(0);
        int right = data.averageList.get(1);
        if (left > 0 && right > 0) {
            content = ResUtil.getString(R.string.both_audiometry_result);
        } else if (left > 0) {
            content = ResUtil.getString(R.string.left_audiometry_result);
        } else if (right > 0) {
            content = ResUtil.getString(R.string.right_audiometry_result);
        }

        ((TextView) findView(R.id.tvAudiometryKind)).setText(content);
    }

    private void showCongratulation(VOAudiometryFinalResult data) {
        String content = "";

        int left = data.averageList.get(0);
        int right = data.averageList.get(1);
        if (left > 0 && right > 0) {
            content = ResUtil.getString(R.string.congratulation_tip_both_hearing);
        } else if (left > 0) {
            content = ResUtil.getString(R.string.congratulation_tip_left_hearing);
        } else if (right > 0) {
            content = ResUtil.getString(R.string.congratulation_tip_right_hearing);
        }

        // Any dialog still showing is dismissed before the field is replaced, so only one
        // congratulation dialog is open at a time.
        dismissCongratulationDialog();
        congratulationDialog = new CongratulationDialog(this, content, new CongratulationDialog.NextListener() {
            @Override
            public void onNext() {
                // Next asks the presenter for a countdown starting from 5.
                presenter.startCountdown(5);
            }
        });
        congratulationDialog.show();
    }

    /**
     * Makes the go button visible but disabled, so the caption reads as a status; only
     * showProgress enables it again.
     */
    private void updateGoButton(String caption) {
        if (goButton.getVisibility() != View.VISIBLE) {
            goButton.setVisibility(View.VISIBLE);
        }
        goButton.setEnabled(false);
        goButton.setText(caption);
    }

    @Override
    public void showSaveResult(MdlBaseHttpResp response) {
        // The caption changes only for Code 0, but the congratulation dialog opens for any
        // response code.
        if (response.Code == 0) {
            updateGoButton(ResUtil.getString(R.string.tab_item_calibration));
        }
        showCongratulation(finalResult);
    }

    @Override
    public void showProgress(int seconds) {
        if (goButton.getVisibility() != View.VISIBLE) {
            goButton.setVisibility(View.VISIBLE);
        }
        goButton.setEnabled(true);

        // A positive value goes into the caption, while zero or below leaves for calibration at
        // once. For example, 5 down to 1 update the text and 0 navigates.
        if (seconds > 0) {
            goButton.setText(ResUtil.getFormattedString(R.string.auto_go_2_calibration, seconds));
        } else {
            goToCalibration();
        }
    }

    @Override
    public void showFinalResult(MdlBaseHttpResp<VOAudiometryFinalResult> response) {
        // A nonzero Code is ignored here, so nothing is drawn and this method does not hide the
        // loading indicator.
        if (response.Code == 0) {
            displayResult(response.Data);
        }
    }

    private void displayResult(VOAudiometryFinalResult data) {
        finalResult = data;

        //保存结果
        presenter.uploadResult(
                data,
                profileUser
        );

        // Null entries in chartDataList are skipped, so LineData gets only real data sets.
        List<ILineDataSet> dataSets = new ArrayList<>();
        for (LineDataSet dataSet : data.chartDataList) {
            if (dataSet != null) {
                dataSets.add(dataSet);
            }
        }

        // create a data object with the data sets
        LineData lineData = new LineData(dataSets);

        lineChart.setData(lineData);
        lineChart.invalidate();

        // Asks the presenter to work out the diagnosis for this result; showDeviceInfo is the view
        // method that displays diagnosis text.
        presenter.showDiagnosis(data);

        showAudiometryKind(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissCongratulationDialog();
    }

    @Override
    protected void initViews() {
        showBackButton();

        // The loading indicator stays up until onFittingResult hides it.
        ToastUtil.showLoading(this, R.string.loading);

        // HearingThresholdActivity writes both extras under these keys. itemList may be null,
        // which showReAudiometryNotice tolerates.
        ArrayList<MdlAudiometryItem> itemList = getIntent().getParcelableArrayListExtra("_CONTENT");
        profileUser = (VOProfileCollectionUser) getIntent().getParcelableExtra("_DATA");

        goButton = findView(R.id.btnGo2Calibration);
        goButton.setOnClickListener(new ResultClickListener());
        findView(R.id.btnSaveResultImage).setOnClickListener(new ResultClickListener());

        setupChart();

        presenter.uploadItems(itemList);
        // The go button stays hidden until updateGoButton or showProgress makes it visible.
        goButton.setVisibility(View.INVISIBLE);

        showReAudiometryNotice(itemList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activiyt_audiometry_final_result;
    }

    @Override
    public void showError(MdlBaseHttpResp response) {
        int code = response.Code;
        // For any error code, the loading text switches to the writing message and the stored
        // result is passed to fitWithResult.
        ToastUtil.showLoading(this, R.string.writing_2_device);
        presenter.fitWithResult(finalResult);
    }

    @Override
    public void showDeviceInfo(String diagnosis, String hearingThresholdLeft, String hearingThresholdRight) {
        TextView tv = findView(R.id.tvDiagnose);
        tv.setText(diagnosis);

        String lang = ResUtil.getString(R.string.language);
        // The language resource picks the layout: values starting with "zh-" fill separate left
        // and right views, each only when its text is non-empty.
        if (lang.startsWith("zh-")) {
            if (!TextUtils.isEmpty(hearingThresholdLeft)) {
                tv = findView(R.id.tvLeftHearingThreshold);
                tv.setVisibility(View.VISIBLE);
                tv.setText(hearingThresholdLeft);
            }
            if (!TextUtils.isEmpty(hearingThresholdRight)) {
                tv = findView(R.id.tvRightHearingThreshold);
                tv.setVisibility(View.VISIBLE);
                tv.setText(hearingThresholdRight);
            }
        } else {
            // Other languages join both texts into the left view, with the right one after a
            // newline. Only a right value gives text starting with a newline; with neither, the
            // left view shows an empty string.
            String desc = "";
            if (!TextUtils.isEmpty(hearingThresholdLeft)) {
                desc += hearingThresholdLeft;
            }
            if (!TextUtils.isEmpty(hearingThresholdRight)) {
                desc += "\n" + hearingThresholdRight;
            }

            tv = findView(R.id.tvLeftHearingThreshold);
            tv.setVisibility(View.VISIBLE);
            tv.setText(desc);
        }

    }

    @Override
    public void onFittingResult(MdlBaseHttpResp response) {
        // Hides the loading indicator put up by initViews or showError, shows a disabled status
        // caption, then asks the presenter for uploadHearingParams.
        ToastUtil.hideLoading(this);
        updateGoButton(ResUtil.getString(R.string.send_audiometry_prescription_2_server));

        presenter.uploadHearingParams();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }
}
