/*
 * Keeps one in-memory copy of calibration gains (g35, g95 and MPO arrays, 16 bands) for each ear,
 * shifts chosen bands by fixed steps, and redraws chart lines built from g35. adjustBothEars and
 * adjustEar read a side only on first use and then change the cached copy in place, so repeated
 * taps add up; refreshChart and showEarChart re-read the device and replace the cache.
 * writeRepairData and writeUndoRepairData copy the cached arrays into the chip profile's
 * parameters and return an InitializeSDKParameters, or null if the write stops early.
 * uploadFeedback sends a save request with id 1, and handleResponse passes the reply to the view.
 */
package cn.sellavia.app.android.ui.tab.calibration;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.VODeviceParam4Calibration;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.service.BaseChipService;
import cn.sellavia.app.android.ui.tab.request.ParamSaveRequest;
import cn.sellavia.app.android.ui.tab.mvp.view.ChartView;

import app.device.AppHelper;
import app.bluetooth.BluetoothHelper;
import app.resources.util.AnalyticsUtil;
import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;

import com.quarivik.ArkException;
import com.quarivik.Parameter;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 调试相关
 */
public class HearingAdjustPresenter extends BasePresenter<ChartView, ParamSaveRequest> {

    /**
     * Per-ear cache, null until first read, then changed in place by adjust; a later refreshChart
     * or showEarChart replaces it and drops any unwritten changes.
     */
    private VODeviceParam4Calibration leftCalibration, rightCalibration;

    public HearingAdjustPresenter(ChartView view) {
        super.view = view;
        this.model = new ParamSaveRequest();
    }

    @Override
    protected void handleResponse(int id, MdlBaseHttpResp mdlBaseHttpResp) {
        // Only id 1, the save issued by uploadFeedback, reaches the view; other ids are ignored.
        switch (id) {
            case 1:
                view.onChartData(mdlBaseHttpResp);
                break;
        }
    }

    /*
     * 调试两只耳朵
     */
    public void adjustBothEars(int tag, boolean add) {
        // Reads only when the cache is empty, so earlier adjustments are kept and this step adds
        // to them.
        if (leftCalibration == null)
            leftCalibration = ReadDeviceParamUtil.readDeviceParam4Calibration(ChipProfileModel.Side.Left);
        // Both ears get the same tag and direction, then both lines are redrawn together.
        adjust(tag, add, leftCalibration);

        if (rightCalibration == null)
            rightCalibration = ReadDeviceParamUtil.readDeviceParam4Calibration(ChipProfileModel.Side.Right);
        adjust(tag, add, rightCalibration);

        List<Entry> leftValues = buildChartEntryData4Side(ChipProfileModel.Side.Left, leftCalibration);
        List<Entry> rightValues = buildChartEntryData4Side(ChipProfileModel.Side.Right, rightCalibration);

        List<ILineDataSet> dataSets = new ArrayList<>();
        // Left is drawn blue and right red, matching adjustEar and showEarChart.
        ILineDataSet dataSet2 = AppHelper.createDataSetFromRes(leftValues, Color.BLUE, R.string.ear_left);
        dataSets.add(dataSet2);
        ILineDataSet dataSet3 = AppHelper.createDataSetFromRes(rightValues, Color.RED, R.string.ear_right);
        dataSets.add(dataSet3);

        view.showChart(dataSets);
    }

    /*
     * 调试某一只耳朵
     */
    public void adjustEar(ChipProfileModel.Side side, int tag, boolean add) {
        VODeviceParam4Calibration calibration;
        if (side == ChipProfileModel.Side.Left) {
            if (leftCalibration == null)
                leftCalibration = ReadDeviceParamUtil.readDeviceParam4Calibration(ChipProfileModel.Side.Left);
            calibration = leftCalibration;
        } else {
            if (rightCalibration == null)
                rightCalibration = ReadDeviceParamUtil.readDeviceParam4Calibration(ChipProfileModel.Side.Right);
            calibration = rightCalibration;
        }

        // Logging g35 before and after shows the exact step that adjust applied to this ear.
        ToastUtil.log("G35 处理前:%s", Arrays.toString(calibration.g35));
        adjust(tag, add, calibration);
        ToastUtil.log("G35 处理后:%s", Arrays.toString(calibration.g35));

        List<Entry> values = buildChartEntryData4Side(side, calibration);

        List<ILineDataSet> dataSets = new ArrayList<>();
        ILineDataSet dataSet;
        if (side == ChipProfileModel.Side.Left) {
            dataSet = AppHelper.createDataSetFromRes(values, Color.BLUE, R.string.ear_left);
        } else {
            dataSet = AppHelper.createDataSetFromRes(values, Color.RED, R.string.ear_right);
        }
        dataSets.add(dataSet);

        view.showChart(dataSets);
    }

    /*
     * 刷新图表
     */
    public void refreshChart() {
        // Re-reads both sides every time, so any cached adjustment that was not written is lost.
        leftCalibration = ReadDeviceParamUtil.readDeviceParam4Calibration(ChipProfileModel.Side.Left);
        rightCalibration = ReadDeviceParamUtil.readDeviceParam4Calibration(ChipProfileModel.Side.Right);

        List<Entry> leftValues = buildChartEntryData4Side(ChipProfileModel.Side.Left, leftCalibration);
        List<Entry> rightValues = buildChartEntryData4Side(ChipProfileModel.Side.Right, rightCalibration);

        List<ILineDataSet> dataSets = new ArrayList<>();
        ILineDataSet dataSet2 = AppHelper.createDataSetFromRes(leftValues, Color.BLUE, R.string.ear_left);
        dataSets.add(dataSet2);
        ILineDataSet dataSet3 = AppHelper.createDataSetFromRes(rightValues, Color.RED, R.string.ear_right);
        dataSets.add(dataSet3);

        view.showChart(dataSets);
    }

    public void showEarChart(ChipProfileModel.Side side) {
        VODeviceParam4Calibration calibration;
        if (side == ChipProfileModel.Side.Left) {
            // Unlike adjustEar, this always re-reads the side and overwrites its cache.
            calibration = ReadDeviceParamUtil.readDeviceParam4Calibration(ChipProfileModel.Side.Left);
            leftCalibration = calibration;
        } else {
            calibration = ReadDeviceParamUtil.readDeviceParam4Calibration(ChipProfileModel.Side.Right);
            rightCalibration = calibration;
        }

        List<Entry> values = buildChartEntryData4Side(side, calibration);

        List<ILineDataSet> dataSets = new ArrayList<>();
        ILineDataSet dataSet;
        if (side == ChipProfileModel.Side.Left) {
            dataSet = AppHelper.createDataSetFromRes(values, Color.BLUE, R.string.ear_left);
        } else {
            dataSet = AppHelper.createDataSetFromRes(values, Color.RED, R.string.ear_right);
        }
        dataSets.add(dataSet);

        view.showChart(dataSets);
    }

    /*
     * 设置调音强度
     */
    private void adjust(int tag, boolean add, VODeviceParam4Calibration calibration) {
        // The sign is inverted: with add true, tags 0–2 lower the values. For example, tag 0 with
        // add true lowers bands 0–2 by 3 and bands 3–15 by 5 in all three arrays. Calling with add
        // false applies the exact opposite step, which is how revertBands undoes a tag. Each array
        // needs at least 16 entries. An unknown tag changes nothing but is still logged as an
        // analytics event.
        switch (tag) {
            case 0:
                for (int i = 0; i < 16; ++i) {
                    if (i > 2) {
                        calibration.g35[i] -= ((add ? 1 : -1)) * 5;
                        calibration.g95[i] -= ((add ? 1 : -1)) * 5;
                        calibration.MPO[i] -= ((add ? 1 : -1)) * 5;
                    } else {
                        calibration.g35[i] -= ((add ? 1 : -1)) * 3;
                        calibration.g95[i] -= ((add ? 1 : -1)) * 3;
                        calibration.MPO[i] -= ((add ? 1 : -1)) * 3;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 3; i++) {
                    calibration.g35[i] -= ((add ? 1 : -1)) * 5;
                    calibration.g95[i] -= ((add ? 1 : -1)) * 5;
                    calibration.MPO[i] -= ((add ? 1 : -1)) * 5;
                }
                break;
            case 2:
                for (int i = 3; i < 16; i++) {
                    calibration.g35[i] -= ((add ? 1 : -1)) * 3;
                    calibration.g95[i] -= ((add ? 1 : -1)) * 3;
                    calibration.MPO[i] -= ((add ? 1 : -1)) * 3;
                }
                break;
            // Tilt: with add true, bands 0–1 rise by 3 and bands 5–15 fall by 3. Bands 2–4 and the
            // whole MPO array stay unchanged.
            case 3:
                for (int i = 0; i < 2; i++) {
                    calibration.g35[i] += ((add ? 1 : -1)) * 3;
                    calibration.g95[i] += ((add ? 1 : -1)) * 3;
                }

                for (int i = 5; i < 16; i++) {
                    calibration.g35[i] -= ((add ? 1 : -1)) * 3;
                    calibration.g95[i] -= ((add ? 1 : -1)) * 3;
                }
                break;
            // Raises g35 and g95 in bands 3–11 by 3 when add is true; MPO is left alone.
            case 4:
                for (int i = 3; i < 12; i++) {
                    calibration.g35[i] += (add ? 1 : -1) * 3;
                    calibration.g95[i] += ((add ? 1 : -1)) * 3;
                }
                break;
        }

        // 记录日志
        AnalyticsUtil.logEvent((add ? "调试_" : "取消调试_") + tag);
    }

    /*
     * 根据G35，需要显示的数据
     */
    private List<Entry> buildChartEntryData4Side(ChipProfileModel.Side side, VODeviceParam4Calibration calibration) {
        // Builds chart points from g35 only. Six-point chips get x = 1..6, mixing single bands,
        // pair averages and weighted blends; other chips get x = 2..5 from pair averages of bands
        // 0/1, 2/3, 6/7 and 14/15.
        double[] values;
        int beginIdx;
        if (ChipUtil.checkCurrentIs6HZ(side)) {
            values = new double[6];
            beginIdx = 1;
            int[] G35 = calibration.g35;
            values[0] = G35[0];
            values[1] = ((double) G35[0] + (double) G35[1]) / 2;
            values[2] = ((double) G35[2] + (double) G35[3]) / 2;
            // A weighted blend of 1/4 and 3/4: with G35[6]=20 and G35[7]=28 this gives 5 + 21 =
            // 26. values[5] uses 1/6 and 5/6 in the same way.
            values[3] = ((double) G35[6] * 125 / 500) + ((double) G35[7] * 375 / 500);
            values[4] = ((double) G35[9] * 125 / 500) + ((double) G35[10] * 375 / 500);
            values[5] = ((double) G35[12] * 125 / 750) + ((double) G35[13] * 625 / 750);
        } else {
            beginIdx = 2;

            values = new double[4];
            int[] G35 = calibration.g35;

            values[0] = ((double) G35[0] + (double) G35[1]) / 2;
            values[1] = ((double) G35[2] + (double) G35[3]) / 2;
            values[2] = ((double) G35[6] + (double) G35[7]) / 2;
            values[3] = ((double) G35[14] + (double) G35[15]) / 2;
        }

        List<Entry> entries = new ArrayList<>();
        Drawable drawable;
        for (int i = 0, n = values.length; i < n; ++i) {
            if (side == ChipProfileModel.Side.Left) {
                drawable = ResUtil.getDrawable(R.drawable.ic_mode_left_hearing);
            } else {
                drawable = ResUtil.getDrawable(R.drawable.ic_mode_right_hearing);
            }
            // beginIdx shifts x so both layouts line up on one axis; negative values are drawn as
            // 0, so -4.5 plots at 0.
            entries.add(new Entry(i + beginIdx, (float) Math.max(values[i], 0), drawable));
        }

        return entries;
    }

    /*
     * 把修复或撤销后的调试数据写入芯片参数
     */
    private InitializeSDKParameters writeCalibration(ChipProfileModel.Side side, boolean[] tagIds, boolean repair) {
        // Loads only an empty cache, so what gets written is the adjusted in-memory copy, not a
        // fresh read.
        loadCalibration(side);

        VODeviceParam4Calibration calibration;

        if (side == ChipProfileModel.Side.Left) {
            calibration = leftCalibration;
        } else {
            calibration = rightCalibration;
        }

        // The cache is still null only if the device read gave nothing back.
        if (calibration == null) {
            ToastUtil.log("调试[%s]无法修复，对象数据都是空的", side);
            return null;
        }

        // 修复时校验数据，否则撤销选中的调试项
        if (repair)
            calibration.checkAndResetDataBeforeWrite();
        else
            revertBands(calibration, tagIds);

        // The check or revert above has already changed the cache, even if the write stops here.
        if (BluetoothHelper.isServiceNull())
            return null;

        ToastUtil.log("写入1--------g35:%s", Arrays.toString(calibration.g35));
        ToastUtil.log("写入1--------g95:%s", Arrays.toString(calibration.g95));
        ToastUtil.log("写入1--------MPO:%s", Arrays.toString(calibration.MPO));
        ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
        if (model == null) {
            ToastUtil.log("StaticAudiometryModel---model is Null");
            return null;
        }

        try {
            // For each band, all three parameters must exist; if any one is missing, the whole
            // band is skipped. Values go through the per-array range checks before they are set.
            for (int i = 0; i < 16; i++) {
                Parameter g35Parameter = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i);
                Parameter g95Parameter = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i);
                Parameter mpoParameter = ChipUtil.getChipCurrentParameter(model, R.string.sdk_output_limit_wdrc_id, i);

                if (g35Parameter == null || g95Parameter == null || mpoParameter == null) {
                    continue;
                }

                g35Parameter.setValue(ChipUtil.checkSetG35Range(calibration.g35[i]));
                g95Parameter.setValue(ChipUtil.checkSetG95Range(calibration.g95[i]));
                mpoParameter.setValue(ChipUtil.checkSetMPORange(calibration.MPO[i]));
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            return null;
        }

        return new InitializeSDKParameters(side, 4);
    }


    /*
     * 取消写入之前的数据
     */
    private void revertBands(VODeviceParam4Calibration calibration, boolean[] tagIds) {
        // The array index is the tag number, so a true at index i undoes tag i on the cache. This
        // runs before writing on the undo path.
        for (int i = 0, size = tagIds.length; i < size; ++i) {
            if (tagIds[i])
                adjust(i, false, calibration);
        }
    }

    /**
     * Fills only an empty side's cache and never overwrites pending adjustments.
     */
    private void loadCalibration(ChipProfileModel.Side side) {
        if (side == ChipProfileModel.Side.Left) {
            if (leftCalibration == null)
                leftCalibration = ReadDeviceParamUtil.readDeviceParam4Calibration(side);
        } else {
            if (rightCalibration == null)
                rightCalibration = ReadDeviceParamUtil.readDeviceParam4Calibration(side);
        }
    }

    /**
     * Shows loading first; if building the upload parameters fails, it hides loading and sends
     * nothing. Otherwise the reply comes back through handleResponse with id 1.
     */
    public void uploadFeedback(int action, int type) {
        if (model == null)
            return;

        view.showLoading();

        String description = "用户听觉调整_" + buildAnswerTag(action, type);

        Map<String, Object> param = ReadDeviceParamUtil.setupUploadParam(description);

        if (param == null) {
            view.hideLoading();
            return;
        }

        model.saveParams(1, param, this);
    }

    // 修复数据
    public InitializeSDKParameters writeRepairData(ChipProfileModel.Side side, boolean[] tagIds) {
        ToastUtil.log("写修复数据给:%s", side);
        // Repair path: the cached data is checked and reset before writing, and no tags are
        // reverted.
        return writeCalibration(side, tagIds, true);
    }

    // 撤销修复数据
    public InitializeSDKParameters writeUndoRepairData(ChipProfileModel.Side side, boolean[] tagIds) {
        ToastUtil.log("写撤销修复数据给:%s", side);
        // Undo path: each selected tag's step is reversed on the cache before writing.
        return writeCalibration(side, tagIds, false);
    }

    /**
     * An answer index outside the array gives an empty tag, so answer 7 with 3 entries and action
     * 0 yields "_" plus the cancel string. Only action 1 selects the repair string.
     */
    private String buildAnswerTag(int action, int answer) {

        String[] answersArray = ResUtil.getStringArray(R.array.answers_backend);

        String answerTag;
        if (answer >= 0 && answer < answersArray.length)
            answerTag = answersArray[answer];
        else
            answerTag = "";

        answerTag = answerTag + "_" + ResUtil.getString((action == 1 ? R.string.repair : R.string.cancel));
        return answerTag;
    }

}
