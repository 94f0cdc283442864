/*
 * Shows one stored hearing test record, passed in the "_CONTENT" extra, with its date, per-side
 * results and a line chart. initViews hands the record's details to the presenter. A final result
 * arriving through showSideFinalResult with Code 0 is kept, shown per side and charted. The
 * toolbar action writes that kept result to the device through the presenter, and the delete
 * button asks for confirmation before sending the record's id. On opening, a DeviceInitQueue is
 * started, and the initializing flag blocks back navigation until the queue finishes, times out or
 * one of two event bus types arrives.
 */
package cn.sellavia.app.android.ui.audiometry;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.device.AppHelper;
import app.device.DeviceInitQueue;
import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlTestRecord;
import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.audiometry.presenter.AudiometryResultPresenter;
import cn.sellavia.app.android.ui.audiometry.mvp.view.SideResultView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.dialogs.CommonDialogHelper;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 听力测试记录的详情页
 *
 */
public class TestRecordDetailActivity
        extends MVPBaseActivity<AudiometryResultPresenter>
        implements SideResultView {
    private LineChart chart;
    /**
     * Created once in startTesting and detached in onDestroy.
     */
    private DeviceInitQueue fittingHelper;
    /**
     * True while device initialization runs; goBack refuses to leave while it is set.
     */
    private boolean initializing;
    private MdlTestRecord record;
    /**
     * Only set by showResult, so writeToDevice has nothing to send until a final result has
     * arrived.
     */
    private VOAudiometryFinalResult result;

    private CommonDialog deleteDialog;

    private void dismissDeleteDialog() {
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }
    }

    private void showDeleteConfirm() {
        deleteDialog = new CommonDialog(this, "",
                ResUtil.getString(R.string.delete_test_record_notice), new CommonDialog.OnCommonDialogListener() {
            @Override
            public void onCancel() {
                dismissDeleteDialog();
            }

            @Override
            public void onConfirm() {
                // The dialog is closed before the request is made; the request carries only the
                // record id.
                dismissDeleteDialog();
                Map<String, Object> params = new HashMap<>();
                params.put("id", record.id);
                presenter.submitParams(params);
            }

            @Override
            public boolean shouldDismiss() {
                return CommonDialogHelper.shouldDismiss(this);
            }
        });
        deleteDialog.show();
    }

    private void writeToDevice() {
        // Both record and result must be present. result is filled only by a successful final
        // result, so a tap before then only writes a log line.
        if (record == null || result == null) {
            ToastUtil.log("骚年，数据没有准备好，检查数据");
            return;
        }
        // Progress is shown before the result is handed to the presenter; onFittingResult reports
        // the outcome.
        ToastUtil.showProgress(this, R.string.writing_2_device);
        presenter.fitWithResult(result);
    }

    /**
     * 初始化图表
     */
    private void initChart(boolean balance) {
        LineChart chart = findView(R.id.chartData);
        this.chart = chart;
        AppHelper.setupChart(chart, ChipUtil.getChatXLabels(), 20, 120, true);
    }

    private void showResult(VOAudiometryFinalResult result) {
        this.result = result;
        ToastUtil.log("记录详情:%s", result.toString());
        presenter.showResults(result);
        updateChart(result);
    }

    private void updateChart(VOAudiometryFinalResult result) {
        List<LineDataSet> list = result.chartDataList;
        List<ILineDataSet> list2 = new ArrayList<>();
        // Null data sets are dropped so that LineData receives only real sets.
        for (LineDataSet dataSet : list) {
            if (dataSet != null) {
                list2.add(dataSet);
            }
        }

        // The chart is built lazily on the first update that has at least one data set. With none,
        // it stays null and the method returns without drawing.
        if (chart == null) {
            int count = 0;
            for (int p : result.averageList) {
                if (p > 0) {
                    count++;
                }
            }
            if (!list2.isEmpty()) {
                // Balance needs an even number of positive averages and a first set whose entry
                // count is a multiple of six; averages 30, 0, 45, 50 give a count of 3, so the
                // value is false.
                boolean isBalance = (count % 2 == 0) && (list2.get(0).getEntryCount() % 6 == 0);
                initChart(isBalance);
            }
        }
        if (chart == null) {
            return;
        }
        // Each call replaces the chart's data with the new sets, and invalidate redraws it.
        chart.setData(new LineData(list2));
        chart.invalidate();
    }

    private void startTesting() {
        // The queue is created once and reused, so a later call restarts the same helper;
        // initializing takes whatever start returns.
        if (fittingHelper == null) {
            fittingHelper = new DeviceInitQueue(this, new DeviceInitQueue.DeviceInitListener() {
                @Override
                public void onFinished() {
                    // Finish and timeout both clear the flag so back navigation works again; the
                    // per-side start callback changes nothing.
                    initializing = false;
                }

                @Override
                public void onTimeout() {
                    initializing = false;
                }

                @Override
                public void onSideStarted(ChipProfileModel.Side s) {

                }

            });
        }
        initializing = fittingHelper.start();
    }

    private void stopTesting() {
       if(fittingHelper != null){
           fittingHelper.detach();
       }
    }

    @Override
    protected AudiometryResultPresenter createPresenter() {
        return new AudiometryResultPresenter(this);
    }
    
    protected void setupToolbar(){
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);

        TextView  tvFitting = findView(R.id.toolbarRight);
        tvFitting.setVisibility(View.VISIBLE);
        tvFitting.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(R.dimen.font_24));
        tvFitting.setText(R.string.fittin);
        tvFitting.setTextColor(ResUtil.getColor(R.color.dc_text_action_fittin));
        
        tvFitting.setOnClickListener(new ToolbarAndDeleteClickListener());
    }
    
    @Override
    public void showSideResult(ChipProfileModel.Side side, String accuracy, String result) {
        int tvLevelId;
        int tvResultId;
        // Any side other than Left is written to the right-side views.
        if (ChipProfileModel.Side.Left == side) {
            tvLevelId = R.id.tvLeftResultTxt;
            tvResultId = R.id.tvLeftResultDB;
        } else {
            tvLevelId = R.id.tvRightResultTxt;
            tvResultId = R.id.tvRightResultDB;
        }
        TextView tv = findView(tvLevelId);
        tv.setVisibility(View.VISIBLE);
        tv.setText(accuracy);
        
        tv = findView(tvResultId);
        tv.setVisibility(View.VISIBLE);
        tv.setText(result);
    }

    @Override
    public void showLoadResult(MdlBaseHttpResp resp) {
        // Code 0 ends the screen with RESULT_OK, which TestRecordListActivity answers by reloading
        // from page one; other codes leave the screen open.
        if (resp.Code == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void showSideFinalResult(MdlBaseHttpResp<VOAudiometryFinalResult> resp) {
        // Non-zero codes show nothing and leave result null, so writing to the device stays
        // unavailable.
        if (resp.Code == 0) {
            showResult(resp.Data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTesting();
        dismissDeleteDialog();
    }

    @Override
    public void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);
        int type = event.eventType;
        // Either of these two event types clears the flag and closes the screen, even while
        // initialization is still running.
        if (type == 226 || type == 229) {
            this.initializing = false;
            finish();
        }
    }

    @Override
    protected void goBack() {
        // While initializing, back only shows a toast.
        if (initializing) {
            ToastUtil.showShort(R.string.initializing_device_and_wait);
        } else {
            super.goBack();
        }
    }

    @Override
    protected void initViews() {
        setupToolbar();
        record = getIntent().getParcelableExtra("_CONTENT");
        // Without a record nothing can be shown, so the screen toasts and finishes before any view
        // or presenter work.
        if (record == null) {
            ToastUtil.showShort(R.string.load_data_error);
            finish();
            return;
        }
        ((TextView) findView(R.id.tvDate)).setText(record.testTime);
        findView(R.id.btnDel).setOnClickListener(new ToolbarAndDeleteClickListener());
        // The presenter works from the record's details; per-side results and the chart appear
        // only when it answers.
        presenter.submitRecords(record.details);
        startTesting();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_record_detail;
    }

    @Override
    protected int getTitleRes() {
        return R.string.audiometry_result;
    }

    @Override
    public void showDeleteResult(MdlBaseHttpResp resp) {
        int code = resp.Code;
    }

    @Override
    public void onFittingResult(MdlBaseHttpResp resp) {
        // A successful write is followed by submitManualFit; a failure only shows a toast.
        if (resp.Code == 0) {
            ToastUtil.showShort(R.string.fittin_success_and_write_param_ok);
            presenter.submitManualFit();
        } else {
            ToastUtil.showShort(R.string.fittin_error_in_test_record);
        }
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    private class ToolbarAndDeleteClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            // One listener class serves both the toolbar action and the delete button, which are
            // told apart by view id.
            switch (v.getId()){
                case R.id.toolbarRight:
                    //当前记录原始数据写入耳机芯片
                    writeToDevice();
                    break;
                case R.id.btnDel:
                    showDeleteConfirm();
                    break;
            }

        }
    }
}
