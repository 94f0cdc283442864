/*
 * Reads parameter values from the chip of one or both connected sides and packs them into value
 * objects for calibration, scene changes, a debug page, an INR debug view and server upload. Each
 * per-side reader follows the same path. It checks that the Bluetooth service exists, that the
 * side is connected and that BaseChipService has a ChipProfileModel for it. It then reads values
 * through ChipUtil inside a try block, and any ArkException is posted to CrashReport and turns the
 * result into null. setupUploadParam builds the upload request map on top of
 * readDeviceParam4Upload, and the public readDeviceParam4ChangeScene collects the private per-side
 * reader into a map keyed by side.
 */
package cn.sellavia.app.android.ha.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlInrValue;
import cn.sellavia.app.android.entity.MdlPrescriptionDetailBattery;
import cn.sellavia.app.android.entity.MdlPrescriptionDetailFrontEnd;
import cn.sellavia.app.android.entity.MdlPrescriptionDetailItem;
import cn.sellavia.app.android.entity.VODeviceParam4Calibration;
import cn.sellavia.app.android.entity.VODeviceParam4ChangeScene;
import cn.sellavia.app.android.entity.VODeviceParam4HelpDebug;
import cn.sellavia.app.android.entity.VODeviceParam4Upload;
import cn.sellavia.app.android.entity.VOUserDebugInrFirstParam;
import cn.sellavia.app.android.entity.VOUserDebugInrParam;
import cn.sellavia.app.android.entity.VOUserDebugInrSecondParam;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.service.BaseChipService;
import cn.sellavia.app.android.ui.MyApp;

import com.quarivik.ArkException;
import com.tencent.bugly.crashreport.CrashReport;

import app.labels.SideLabels;
import app.bluetooth.BluetoothHelper;
import app.resources.util.AnalyticsUtil;
import app.resources.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 Description : 读取设备参数工具类
 */

public class ReadDeviceParamUtil {

    /**
     * Returns true only when NR is 1, FBC is 1 and the expansion flag of every one of the 16 WDRC
     * channels is 1. A missing model or an ArkException gives false, so callers cannot tell a read
     * failure from a switch that is off. checkNrFBCExpansionThreadAllSwitchStatus reports the same
     * three switches separately.
     */
    @Deprecated
    public static boolean checkNrFBCExpansionThreadAllSwitchOn(ChipProfileModel.Side side) {
        // The model comes from BluetoothHelper.getChipProfileModel here and in the status method,
        // while the read methods further down go through
        // BaseChipService.serviceInstance.getProfileModel after their service and connection
        // checks.
        ChipProfileModel model = BluetoothHelper.getChipProfileModel(side);
        if (model == null) {
            ToastUtil.log("checkNrFBCExpansionThreadAllSwitchOn---model is Null");
            return false;
        }
        try {
            //NR
            if (ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableNR_param_id) != 1) {
                return false;
            }
            //FBC
            if (ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableFBC_param_id) != 1) {
                return false;
            }
            //16通道压缩扩展

            for (int i = 0; i < 16; i++) {
                // Channel indexes run 0 to 15, and one channel with a value other than 1 is enough
                // to return false.
                if (ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_ExpansionEnable_wdrc_id, i) != 1) {
                    return false;
                }
            }
        } catch (ArkException e) {
            // Any ArkException from a read counts as "not all on". The method returns false rather
            // than passing the exception on.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * NR、FBC、Expansion、NR和FBC和Expansion
     *
     * @param side ChipProfileModel.Side
     * @return boolean[]
     */
    public static boolean[] checkNrFBCExpansionThreadAllSwitchStatus(ChipProfileModel.Side side) {
        // Returns null instead of an array when the model is missing or a read throws
        // ArkException. Callers must check for null before indexing.
        ChipProfileModel model = BluetoothHelper.getChipProfileModel(side);
        if (model == null) {
            ToastUtil.log("checkNrFBCExpansionThreadAllSwitchOn---model is Null");
            return null;
        }
        boolean nr_on, fbc_on, expansion_on;
        try {
            nr_on = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableNR_param_id) == 1;
            fbc_on = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableFBC_param_id) == 1;

            // The initial false only matters if the loop never runs. After the loop, expansion_on
            // is true only when all 16 channels read 1, because the loop breaks on the first
            // channel that is not 1 and keeps that false.
            expansion_on = false;
            for (int i = 0; i < 16; i++) {
                expansion_on = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_ExpansionEnable_wdrc_id, i) == 1;
                if (!expansion_on) {
                    break;
                }
            }

        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            return null;
        }
        // Layout of the array: [0] NR, [1] FBC, [2] expansion on all channels, [3] all three
        // together. With NR=1, FBC=1 and channel 7 expansion=0, the result is {true, true, false,
        // false}.
        return new boolean[]{nr_on, fbc_on, expansion_on, nr_on && fbc_on && expansion_on};
    }

    /**
     * 读取校准需要的各项参数
     *
     * @return VODeviceParam4Calibration
     */
    public static VODeviceParam4Calibration readDeviceParam4Calibration(ChipProfileModel.Side side) {
        // Three guards run in order: the service exists, the side is connected, and the service
        // has a profile model for the side. Each one returns null, so the model lookup below is
        // never reached while the service is null.
        if (BluetoothHelper.isServiceNull()) {
            return null;
        }

        if (!BluetoothHelper.isSideConnected(side)) {
            ToastUtil.e("readDeviceParam4Calibration side:【%s】不可用", side);
            return null;
        }

        ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
        if (model == null) {
            ToastUtil.log("initDeviceParameters---model is Null");
            return null;
        }

        try {
            // The loop writes indexes 0 to 15 into the g35, g95 and MPO arrays of the new object,
            // so those arrays must hold at least 16 entries. Only ArkException is caught here.
            VODeviceParam4Calibration vo = new VODeviceParam4Calibration();
            for (int i = 0; i < 16; i++) {
                int g35 = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_low_gain_wdrc_id, i);
                vo.g35[i] = g35;
                int g95 = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_high_gain_wdrc_id, i);
                vo.g95[i] = g95;
                int mpo = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_output_limit_wdrc_id, i);
                vo.MPO[i] = mpo;
            }
            ToastUtil.log("读取--------g35:%s", Arrays.toString(vo.g35));
            ToastUtil.log("读取--------g95:%s", Arrays.toString(vo.g95));
            ToastUtil.log("读取--------MPO:%s", Arrays.toString(vo.MPO));
            return vo;
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a map with an entry only for each side that is connected and whose read succeeded.
     * The left entry is put first, and an empty map means neither side could be read.
     */
    public static ArrayMap<ChipProfileModel.Side, VODeviceParam4ChangeScene> readDeviceParam4ChangeScene() {
        ArrayMap<ChipProfileModel.Side, VODeviceParam4ChangeScene> map = new ArrayMap<>();
        if (BluetoothHelper.isLeftConnected()) {
            VODeviceParam4ChangeScene vo4Left = readDeviceParam4ChangeScene(ChipProfileModel.Side.Left);
            if (vo4Left != null) {
                map.put(ChipProfileModel.Side.Left, vo4Left);
            }
        }
        // The right side is read only when BluetoothHelper.isRightConnected() is true, and the left only when
        // isLeftConnected() is true. A side whose read returns null is left out, so the map can be
        // empty. Analytics is recorded in every case.
        if (BluetoothHelper.isRightConnected()) {
            VODeviceParam4ChangeScene vo4Right = readDeviceParam4ChangeScene(ChipProfileModel.Side.Right);
            if (vo4Right != null) {
                map.put(ChipProfileModel.Side.Right, vo4Right);
            }
        }
        AnalyticsUtil.record("readDeviceParam4ChangeScene");
        return map;
    }

    /**
     * 读取助听页所有需要的设备参数
     *
     * @return VODeviceParam4HelpDebug
     */
    public static VODeviceParam4HelpDebug readDeviceParam4HelpDebug(ChipProfileModel.Side side) {
        // Same guard chain as the calibration reader. Each failure returns null before any chip
        // value is read.
        if (BluetoothHelper.isServiceNull()) {
            ToastUtil.log("MyBleUtil.checkBLEServiceIsNull is Null");
            return null;
        }

        if (!BluetoothHelper.isSideConnected(side)) {
            ToastUtil.e("readDeviceParam4HelpDebug side:【%s】不可用", side);
            return null;
        }

        ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
        if (model == null) {
            ToastUtil.log("initDeviceParameters---model is Null");
            return null;
        }

        // The side label is taken before the try block and is stored in vo.leftRight once all
        // reads succeed.
        String earLabel = SideLabels.getSideLabel(side);
        try {
            VODeviceParam4HelpDebug vo = new VODeviceParam4HelpDebug();

            //WDRC开关
            boolean wdrcEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableWDRC_param_id) == 1;
            //自适应增益值
            int agcoGain = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_AGCOGain_param_id);
            //低电平阈值
            int lowerThreshold = ChipUtil.checkSetLowerThresholdRange(ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_low_level_threshold_id, 0));
            //高电平阈值
            int upperThreshold = ChipUtil.checkSetUpperThresholdRange(ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_high_level_threshold_id, 0));
            // NR响应速率
            int nrResponseRate = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_nrResponseReat_param_id);

            //EQ开关(false关闭，true打开)
            boolean eqEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableEQ_param_id) == 1;
            //NR开关
            boolean nrEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableNR_param_id) == 1;
            //FBC
            boolean fbcEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableFBC_param_id) == 1;
            //FBC增益管理
            vo.fbcGainManagementEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_fbc_gain_management_enable_param_id) == 1;
            //FBC增益上限
            vo.fbcGainManagementLimit = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_fbc_gain_management_limit_param_id);
            //FBC静态速度
            vo.fbcIdleSpeed = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_fbc_idle_speed_param_id);
            //FBC启动时长
            vo.fbcStartupTime = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_x_fbc_startup_time_param_id);
            //FBC动态速度
            vo.fbcActiveSpeed = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_fbc_active_speed_param_id);
            //FBC 动态点敏感度
            vo.fbcActiveSensitivity = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_fbc_active_sensitivity_param_id);
            //FBC动态时长
            vo.fbcActiveTime = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_fbc_active_time_param_id);

            //Battery点位电量
            int batteryPointA = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_battery_pointA_id);
            // Battery points A to D are system parameters, read with getChipSystemParameterValue
            // rather than from the current memory.
            int batteryPointB = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_battery_pointB_id);
            int batteryPointC = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_battery_pointC_id);
            int batteryPointD = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_battery_pointD_id);
            //限定范围0-388
            batteryPointA = ChipUtil.checkSetValRange(batteryPointA, 0, 388);
            batteryPointB = ChipUtil.checkSetValRange(batteryPointB, 0, 388);
            batteryPointC = ChipUtil.checkSetValRange(batteryPointC, 0, 388);
            batteryPointD = ChipUtil.checkSetValRange(batteryPointD, 0, 388);

            // 电源提示阀值(0-20)
            int lowBatteryAlertThreshold = ChipUtil.checkSetValRange(ChipUtil.getChipSystemParameterValue(model, R.string.sdk_LowBatteryAlertThreshold_param_id), 0, 20);
            // 电源提示时长(0-18)
            int lowBatteryAlertTimeout = ChipUtil.checkSetValRange(ChipUtil.getChipSystemParameterValue(model, R.string.sdk_LowBatteryAlertTimeout_param_id), 0, 18);

            // 系统 - 麦交换设置：0-未交换，1-交换
            boolean x_fe_micswap = ChipUtil.getChipSystemParameterValue(model, R.string.X_FE_MicSwap) == 1;
            // 前端 - 麦的模式
            int mic_font_end_mode = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_mic_font_end_mode);
            // 获取音量值
            int volume = model.wirelessControl.getVolume();
            // MMI开关
            boolean mmiEnable = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_x_mmi_enable_id) == 1;

            ToastUtil.log("----------------address:%s", model.getMacAddress());
            // productType is fixed to "Dion" and gainGraduallyRate to 1.0 below, so neither
            // reflects a value read from the chip.
            vo.productType = "Dion";
            vo.currentMemory = model.currentMemory;
            vo.leftRight = earLabel;
            vo.wdrcEnable = wdrcEnable;
            vo.agcoValue = String.valueOf(agcoGain);
            // The scalar thresholds come from channel 0 only and went through
            // checkSetLowerThresholdRange and checkSetUpperThresholdRange, while the per-channel
            // threshold lists further down store the raw reads.
            vo.lowerThreshold = lowerThreshold;
            vo.upperThreshold = upperThreshold;
            vo.volume = volume;
            vo.gainGraduallyRate = 1.0;
            vo.eqEnable = eqEnable;
            vo.nrEnable = nrEnable;
            vo.fbcEnable = fbcEnable;
            vo.nrResponseRate = nrResponseRate;
            vo.mmiEnable = mmiEnable;

            //Battery
            MdlPrescriptionDetailBattery mdlBattery = new MdlPrescriptionDetailBattery();
            mdlBattery.batteryPointA = String.valueOf(batteryPointA);
            mdlBattery.batteryPointB = String.valueOf(batteryPointB);
            mdlBattery.batteryPointC = String.valueOf(batteryPointC);
            mdlBattery.batteryPointD = String.valueOf(batteryPointD);
            // Percent values B and C are fixed at 90 and 10. Only points A to D and the two alert
            // values come from the device.
            mdlBattery.batteryPercentB = String.valueOf(90);
            mdlBattery.batteryPercentC = String.valueOf(10);
            mdlBattery.lowBatteryAlertThreshold = String.valueOf(lowBatteryAlertThreshold);
            mdlBattery.lowBatteryAlertTimeout = String.valueOf(lowBatteryAlertTimeout);
            vo.batteryDTO = mdlBattery;
            //FrontEnd
            MdlPrescriptionDetailFrontEnd mdlFrontEnd = new MdlPrescriptionDetailFrontEnd();
            mdlFrontEnd.swapEnable = x_fe_micswap;
            // The front-end mic mode is stored as the decimal string of the raw value, and
            // swapEnable is true only when the system value MicSwap equals 1.
            mdlFrontEnd.micMode = String.valueOf(mic_font_end_mode);
            vo.frontEndDTO = mdlFrontEnd;

            // One pass per channel 0 to 15 appends one item to each per-channel list. Every item
            // holds the parameter name, the channel index as a string and the value as a string,
            // so each list ends with 16 items in channel order.
            for (int i = 0; i < 16; i++) {
                //低电平增益
                int lowLevelGain = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_low_gain_wdrc_id, i);
                vo.lowLevelGains.add(new MdlPrescriptionDetailItem("X_WDRC_LowLevelGain", String.valueOf(i), String.valueOf(lowLevelGain)));
                //高电平增益
                int highLevelGain = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_high_gain_wdrc_id, i);
                vo.highLevelGains.add(new MdlPrescriptionDetailItem("X_WDRC_HighLevelGain", String.valueOf(i), String.valueOf(highLevelGain)));
                //最大输出
                int outputLimitValue = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_output_limit_wdrc_id, i);
                vo.outputLimitValues.add(new MdlPrescriptionDetailItem("X_WDRC_ChannelOutputLimit", String.valueOf(i), String.valueOf(outputLimitValue)));

                //压缩扩展阀值：范围0~90
                int expansionThreshold = ChipUtil.checkSetValRange(ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_wdrc_expansionth_id, i), 0, 90);
                vo.expansionThresholds.add(new MdlPrescriptionDetailItem("X_WDRC_ExpansionThreshold", String.valueOf(i), String.valueOf(expansionThreshold)));
                //压缩扩展比：范围0~20
                int expansionRatio = ChipUtil.checkSetValRange(ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_wdrc_expansionratio_id, i), 0, 20);
                vo.expansionRatios.add(new MdlPrescriptionDetailItem("X_WDRC_ExpansionRatio", String.valueOf(i), String.valueOf(expansionRatio)));
                //压缩扩展开关
                boolean x_wdrc_expansionEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_ExpansionEnable_wdrc_id, i) == 1;
                vo.expansionEnableValues.add(new MdlPrescriptionDetailItem("X_WDRC_ExpansionEnable", String.valueOf(i), String.valueOf(x_wdrc_expansionEnable)));


                //低电平阈值
                int lowLevelThreshold = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_low_level_threshold_id, i);
                // This list stores the raw channel reads without the range check applied to the
                // scalar lowerThreshold above. Entry 0 can therefore differ from vo.lowerThreshold
                // when that check changed the value.
                vo.lowerThresholdList.add(new MdlPrescriptionDetailItem("X_WDRC_LowLevelThreshold", String.valueOf(i), String.valueOf(lowLevelThreshold)));
                //高电平阈值
                int highLevelThreshold = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_high_level_threshold_id, i);
                vo.upperThresholdList.add(new MdlPrescriptionDetailItem("X_WDRC_HighLevelThreshold", String.valueOf(i), String.valueOf(highLevelThreshold)));

                //AGCO启动时间
                int limitAttackTime = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_limit_attack_time_id, i);
                vo.limitAttackTime.add(new MdlPrescriptionDetailItem("X_WDRC_LimitAttackTime", String.valueOf(i), String.valueOf(limitAttackTime)));
                //AGCO恢复时间
                int limitReleaseTime = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_limit_release_time_id, i);
                vo.limitReleaseTime.add(new MdlPrescriptionDetailItem("X_WDRC_LimitReleaseTime", String.valueOf(i), String.valueOf(limitReleaseTime)));
            }

            // The loop runs once, so nrDepths and eqThresholdGains each get a single item for
            // index 0. The upload and scene readers read 49 indexes of the same parameters.
            for (int i = 0; i < 1; i++) {
                //NR最大深度 范围0-15
                int maxDepth = ChipUtil.checkSetValRange(ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_nr_max_depth_id, i), 0, 15);
                vo.nrDepths.add(new MdlPrescriptionDetailItem("X_NR_MaxDepth", String.valueOf(i), String.valueOf(maxDepth)));

                //EQ通道增益 范围0-36
                int asdThresholdGain = ChipUtil.checkSetValRange(ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_eq_channel_gain_id, i), 0, 36);
                vo.eqThresholdGains.add(new MdlPrescriptionDetailItem("X_EQ_ChannelGain_dB", String.valueOf(i), String.valueOf(asdThresholdGain)));
            }

            //先获取前15个 crossover_frequency
            for (int i = 0; i < 15; i++) {
                // Only indexes 0 to 14 are read from the chip, and each value is also logged
                // before being stored.
                int crossoverFrequency = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_crossover_frequency_param_id, i);
                ToastUtil.log("crossover-------[%d]:%d", i, crossoverFrequency);
                vo.crossoverFrequencyList.add(new MdlPrescriptionDetailItem("X_WDRC_CrossoverFrequency", String.valueOf(i), String.valueOf(crossoverFrequency)));
            }
            //按最后两个的间隔推算第16个
            int second_last = Integer.parseInt(vo.crossoverFrequencyList.get(13).value);
            // Index 15 is extrapolated from the last two read values by repeating their spacing.
            // For example, 7000 at index 13 and 8000 at index 14 give 8000 + (8000 − 7000) = 9000.
            // The values are parsed back from the item strings written just above.
            int last = Integer.parseInt(vo.crossoverFrequencyList.get(14).value);
            int extra = last + (last - second_last);
            vo.crossoverFrequencyList.add(new MdlPrescriptionDetailItem("X_WDRC_CrossoverFrequency", String.valueOf(15), String.valueOf(extra)));
            return vo;
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one side for upload. Unlike the debug-page reader, most values are changed by fixed
     * offsets or factors before storing, and none of them go through range checks.
     */
    public static VODeviceParam4Upload readDeviceParam4Upload(ChipProfileModel.Side side) {
        if (BluetoothHelper.isServiceNull()) {
            return null;
        }

        if (!BluetoothHelper.isSideConnected(side)) {
            ToastUtil.e("readDeviceParam4Upload side:【%s】不可用", side);
            return null;
        }

        ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
        if (model == null) {
            ToastUtil.log("readDeviceParam4Upload---model is Null");
            return null;
        }
        // The analytics event is recorded once the guards pass but before any chip read, so it is
        // counted even when a read later throws.
        AnalyticsUtil.record("readDeviceParam4Upload");

        String earLabel = SideLabels.getSideLabel(side);
        try {
            VODeviceParam4Upload vo = new VODeviceParam4Upload();
            //WDRC开关
            boolean wdrcEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableWDRC_param_id) == 1;
            //自适应增益值
            int agcoGain = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_AGCOGain_param_id);
            //低电平阈值
            int lowerThreshold = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_low_level_threshold_id, 0);
            // Both scalar thresholds are raised by 20 from the channel-0 read. For example, a raw
            // 45 is uploaded as 65.
            lowerThreshold = lowerThreshold + 20;
            //高电平阈值
            int upperThreshold = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_high_level_threshold_id, 0);
            upperThreshold = upperThreshold + 20;
            // NR响应速率
            int nrResponseRate = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_nrResponseReat_param_id);
            // The raw rate is converted as rate × 2 + 4. For example, a raw 3 becomes 10.
            nrResponseRate = nrResponseRate * 2 + 4;

            //EQ开关(false关闭，true打开)
            boolean eqEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableEQ_param_id) == 1;
            //NR开关
            boolean nrEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableNR_param_id) == 1;

            //Battery点位电量
            int batteryPointA = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_battery_pointA_id) * 5;
            // Each battery point is multiplied by 5, so a raw 70 becomes 350. Below, the alert
            // threshold becomes raw × 10 + 1000 (raw 15 gives 1150) and the timeout becomes raw ×
            // 10.
            int batteryPointB = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_battery_pointB_id) * 5;
            int batteryPointC = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_battery_pointC_id) * 5;
            int batteryPointD = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_battery_pointD_id) * 5;

            // 电源提示阀值
            int lowBatteryAlertThreshold = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_LowBatteryAlertThreshold_param_id) * 10 + 1000;
            // 电源提示时长
            int lowBatteryAlertTimeout = ChipUtil.getChipSystemParameterValue(model, R.string.sdk_LowBatteryAlertTimeout_param_id) * 10;
            // 系统 - 麦交换设置：0-未交换，1-交换
            boolean x_fe_micswap = ChipUtil.getChipSystemParameterValue(model, R.string.X_FE_MicSwap) == 1;
            // 前端 - 麦的模式
            int mic_font_end_mode = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_mic_font_end_mode);
            // 获取音量值
            int currentVolume = model.wirelessControl.getVolume();
            // The raw volume from wirelessControl passes through neatenVolume first and then
            // formatVolume, and the result of both is what gets uploaded.
            int volume = ChipUtil.formatVolume(ChipUtil.neatenVolume(currentVolume));

            vo.productType = "Dion";
            vo.currentMemory = model.currentMemory;
            vo.leftRight = earLabel;
            vo.wdrcEnable = wdrcEnable;
            vo.agcoValue = String.valueOf(agcoGain);
            vo.lowerThreshold = lowerThreshold;
            vo.upperThreshold = upperThreshold;
            vo.volume = volume;
            vo.gainGraduallyRate = 1.0;
            vo.eqEnable = eqEnable;
            vo.nrEnable = nrEnable;
            vo.nrResponseRate = nrResponseRate;

            //Battery
            MdlPrescriptionDetailBattery mdlBattery = new MdlPrescriptionDetailBattery();
            mdlBattery.batteryPointA = String.valueOf(batteryPointA);
            mdlBattery.batteryPointB = String.valueOf(batteryPointB);
            mdlBattery.batteryPointC = String.valueOf(batteryPointC);
            mdlBattery.batteryPointD = String.valueOf(batteryPointD);
            mdlBattery.batteryPercentB = String.valueOf(90);
            mdlBattery.batteryPercentC = String.valueOf(10);
            mdlBattery.lowBatteryAlertThreshold = String.valueOf(lowBatteryAlertThreshold);
            mdlBattery.lowBatteryAlertTimeout = String.valueOf(lowBatteryAlertTimeout);
            vo.batteryDTO = mdlBattery;

            //FrontEnd
            MdlPrescriptionDetailFrontEnd mdlFrontEnd = new MdlPrescriptionDetailFrontEnd();
            mdlFrontEnd.swapEnable = x_fe_micswap;
            mdlFrontEnd.micMode = String.valueOf(mic_font_end_mode);
            vo.frontEndDTO = mdlFrontEnd;

            // For each of the 16 channels, low and high gains are uploaded minus 30, the output
            // limit plus 60 and the expansion threshold plus 20. A raw low gain of 40, for
            // example, is sent as 10.
            int limitNum = 16;
            for (int i = 0; i < limitNum; i++) {
                //低电平增益，上传前减30
                int lowLevelGain = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_low_gain_wdrc_id, i);
                vo.lowLevelGains.add(new MdlPrescriptionDetailItem("X_WDRC_LowLevelGain", String.valueOf(i), String.valueOf(lowLevelGain - 30)));
                //高电平增益，上传前减30
                int highLevelGain = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_high_gain_wdrc_id, i);
                vo.highLevelGains.add(new MdlPrescriptionDetailItem("X_WDRC_HighLevelGain", String.valueOf(i), String.valueOf(highLevelGain - 30)));
                //最大输出，上传前加60
                int outputLimitValue = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_output_limit_wdrc_id, i);
                vo.outputLimitValues.add(new MdlPrescriptionDetailItem("X_WDRC_ChannelOutputLimit", String.valueOf(i), String.valueOf(outputLimitValue + 60)));

                //压缩扩展阀值，上传前加20
                int expansionThreshold = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_wdrc_expansionth_id, i);
                vo.expansionThresholds.add(new MdlPrescriptionDetailItem("X_WDRC_ExpansionThreshold", String.valueOf(i), String.valueOf(expansionThreshold + 20)));
                //压缩扩展比，上传前换算为 (x/10+1)*10
                int rawExpansionRatio = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_wdrc_expansionratio_id, i);
                // The ratio is computed in float and truncated by the int cast. A raw 5 gives (0.5
                // + 1) × 10 = 15, and a raw 10 gives 20.
                int expansionRatio = (int) ((rawExpansionRatio / 10.0f + 1) * 10);
                vo.expansionRatios.add(new MdlPrescriptionDetailItem("X_WDRC_ExpansionRatio", String.valueOf(i), String.valueOf(expansionRatio)));
                //压缩扩展开关
                boolean x_wdrc_expansionEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_ExpansionEnable_wdrc_id, i) == 1;
                vo.expansionEnableValues.add(new MdlPrescriptionDetailItem("X_WDRC_ExpansionEnable", String.valueOf(i), String.valueOf(x_wdrc_expansionEnable)));
            }

            // NR max depth and EQ channel gain are read for indexes 0 to 48. The depth is stored
            // as read, and the EQ gain is stored minus 18, so a raw 18 uploads as 0.
            int nrNum = 49;
            for (int i = 0; i < nrNum; i++) {
                //NR最大深度
                int maxDepth = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_nr_max_depth_id, i);
                vo.nrDepths.add(new MdlPrescriptionDetailItem("X_NR_MaxDepth", String.valueOf(i), String.valueOf(maxDepth)));

                //EQ通道增益，上传前减18
                int asdThresholdGain_DB = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_eq_channel_gain_id, i);
                vo.eqThresholdGains.add(new MdlPrescriptionDetailItem("X_EQ_ChannelGain_dB", String.valueOf(i), String.valueOf(asdThresholdGain_DB - 18)));

            }

            // INR support is tested only at channel 0. Without it, vo.inrValue is not assigned
            // here at all.
            boolean inrSupport = ChipUtil.checkCurrentParameterContainsId(model, R.string.sdk_x_wdrc_inr_enable_id,0);
            if (inrSupport) {
                vo.inrValue = new MdlInrValue();
                int inrEnableValue = 0;
                //16个通道的INR开关按位打包，通道0在最高位
                for (int i = 0; i < 16; i++) {
                    int enableValue = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_inr_enable_id, i);
                    // Channel i sets bit 15 − i, so channel 0 is the highest bit. With only
                    // channels 0 and 15 reading 1, the result is 0x8000 | 0x0001 = 32769. Read
                    // values of 0 or 1 give exactly one bit per channel.
                    inrEnableValue |= enableValue << (15 - i);
                }
                vo.inrValue.inrEnables = inrEnableValue;
            }
            return vo;
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the INR debug view for one side from three parts: 16 attack and release entries, 16
     * crossover frequencies with the last one extrapolated, and the INR settings of the leading
     * channels that support INR.
     */
    public static VOUserDebugInrParam readDeviceParam4UserDebugInr(ChipProfileModel.Side side) {
        if (BluetoothHelper.isServiceNull()) {
            ToastUtil.log("MyBleUtil.checkBLEServiceIsNull is Null");
            return null;
        }

        if (!BluetoothHelper.isSideConnected(side)) {
            ToastUtil.e("readDeviceParam4UserDebugInr side:【%s】不可用", side);
            return null;
        }

        ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
        if (model == null) {
            ToastUtil.log("initDeviceParameters---model is Null");
            return null;
        }
        AnalyticsUtil.record("readDeviceParam4UserDebugInr");
        try {
            VOUserDebugInrParam vo = new VOUserDebugInrParam();
            // Each of the 16 channels gets one first-param object with its limit and primary
            // attack and release times, added in channel order.
            for (int i = 0; i < 16; i++) {
                VOUserDebugInrFirstParam firstParam = new VOUserDebugInrFirstParam();
                //压缩波段起控时间【补偿启动时间】
                firstParam.agcoAttack = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_limit_attack_time_id, i);
                //压缩波段恢复控时间【补偿恢复时间】
                firstParam.agcoRelease = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_limit_release_time_id, i);
                //压缩波段起控时间【压缩启动时间】
                firstParam.compressorAttack = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_primary_attack_time_id, i);
                //压缩波段恢复时间【压缩恢复时间】
                firstParam.compressorRelease = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_primary_release_time_id, i);
                vo.firstParamList.add(firstParam);
            }

            //先获取前15个 crossover_frequency
            for (int i = 0; i < 15; i++) {
                int crossoverFrequency = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_crossover_frequency_param_id, i);
                vo.crossoverFreqList.add(crossoverFrequency);
            }
            //按最后两个的间隔推算第16个
            int second_last = vo.crossoverFreqList.get(13);
            // As in the debug-page reader, index 15 is last + (last − second_last), but this list
            // holds Integers directly, so no string parsing is needed.
            int last = vo.crossoverFreqList.get(14);
            int extra = last + (last - second_last);
            vo.crossoverFreqList.add(extra);

            //遇到第一个不支持INR的通道即停止
            for (int i = 0; i < 16; i++) {
                // The INR list stops at the first channel without INR support. If channel 0 lacks
                // it, secondParams stays empty. If support ends after channel 3, only channels 0
                // to 3 are added, and later channels are never checked.
                boolean inrSupportAtChannelIdx = ChipUtil.checkCurrentParameterContainsId(model, R.string.sdk_x_wdrc_inr_enable_id, i);
                if (!inrSupportAtChannelIdx) {
                    break;
                }
                VOUserDebugInrSecondParam secondParam = new VOUserDebugInrSecondParam();
                //Enable
                secondParam.enable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_inr_enable_id, i) == 1;
                //触发阀值
                secondParam.onsetThreshold = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_inr_onset_threshold_id, i);
                //退出阀值
                secondParam.offsetThreshold = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_inr_offset_threshold_id, i);
                //冲击降低比
                secondParam.impulseReductionRatio = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_inr_impulse_reduction_ratio_id, i);
                //绝对阀值
                secondParam.absoluteThreshold = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_inr_absolute_threshold_id, i);
                vo.secondParams.add(secondParam);
            }
            return vo;
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据操作选择，获取需要上传的数据
     *
     * @param precriptionSource 处方类型
     * @return 上传参数，读取失败时为 null
     */
    public static Map<String, Object> setupUploadParam(String precriptionSource) {
        // Passing null as the side makes the two-argument overload read both sides.
        return setupUploadParam(precriptionSource, null);
    }

    /**
     * 根据操作选择，获取需要上传的数据
     *
     * @param precriptionSource 处方类型
     * @param side              指定耳侧，为 null 时读取左右两侧
     * @return 上传参数，读取失败时为 null
     */
    public static Map<String, Object> setupUploadParam(String precriptionSource, ChipProfileModel.Side side) {
        // patientId, prescriptionType and productType are put before any device read. They are
        // still discarded when the method returns null below.
        Map<String, Object> map = new HashMap<>();
        map.put("patientId", MyApp.instance.getUserInfo().uid);
        map.put("prescriptionType", precriptionSource);
        map.put("productType", "Dion");
        //判断耳机类型【左、右、双】
        boolean leftConn = BluetoothHelper.isLeftConnected();
        // The right side's flag comes from isRightConnected(), the same pairing used in
        // readDeviceParam4ChangeScene().
        boolean rightConn = BluetoothHelper.isRightConnected();

        List<VODeviceParam4Upload> vo4UploadList = new ArrayList<>();
        String earType = "";
        // With an explicit side, only that side is read. sdkVersion is put for that side even if
        // its read returns null. A side that is neither Left nor Right leaves earType empty, which
        // leads to the null return.
        if (side != null) {
            if (side == ChipProfileModel.Side.Left) {
                earType = SideLabels.earLeftBackend;
            } else if (side == ChipProfileModel.Side.Right) {
                earType = SideLabels.earRightBackend;
            }
            map.put("sdkVersion", ChipUtil.getPrescriptionHZVersion(side));
            VODeviceParam4Upload vo4Upload_ = readDeviceParam4Upload(side);
            if (vo4Upload_ != null) {
                vo4UploadList.add(vo4Upload_);
            } else {
                ToastUtil.e("VODeviceParam4Upload[Side:%s]是空的", side);
            }
        } else {
            // Without a side, earType follows the connection flags taken before the reads. Both
            // sides are then read anyway, and readDeviceParam4Upload returns null for a side that
            // is not connected.
            if (leftConn && rightConn) {
                earType = SideLabels.earBothBackend;
            } else if (leftConn) {
                earType = SideLabels.earLeftBackend;
            } else if (rightConn) {
                earType = SideLabels.earRightBackend;
            }

            //获取数据
            VODeviceParam4Upload vo4LeftUpload = readDeviceParam4Upload(ChipProfileModel.Side.Left);
            if (vo4LeftUpload != null) {
                map.put("sdkVersion", ChipUtil.getPrescriptionHZVersion(ChipProfileModel.Side.Left));
                vo4UploadList.add(vo4LeftUpload);
            } else {
                ToastUtil.e("VODeviceParam4Upload[Side:%s]是空的", ChipProfileModel.Side.Left);
            }

            // When both reads succeed, sdkVersion is written twice and the right side's version
            // wins because it is put last. earType still follows the connection flags, so with
            // both connected and the right read failing, earType stays earBothBackend while
            // details holds only the left entry.
            VODeviceParam4Upload vo4RightUpload = readDeviceParam4Upload(ChipProfileModel.Side.Right);
            if (vo4RightUpload != null) {
                map.put("sdkVersion", ChipUtil.getPrescriptionHZVersion(ChipProfileModel.Side.Right));
                vo4UploadList.add(vo4RightUpload);
            } else {
                ToastUtil.e("VODeviceParam4Upload[Side:%s]是空的", ChipProfileModel.Side.Right);
            }
        }

        //判断参数是否异常
        if (TextUtils.isEmpty(earType) || vo4UploadList.isEmpty()) {
            // Null is returned when no earType could be chosen or no side was read. The map built
            // so far is dropped.
            ToastUtil.log("什么鬼，该上传数据了，却断掉了！！！");
            return null;
        }
        //添加耳机类型
        map.put("earType", earType);
        //添加详情
        map.put("details", vo4UploadList);

        // The analytics event includes the prescription source and is recorded only when a map is
        // returned.
        AnalyticsUtil.record("setupUploadParam_处方:" + precriptionSource);
        return map;
    }

    /**
     * 切换情景前，读取多参数（音量，麦交换，麦模式，增益，扩展开关，NR）
     *
     * @param side ChipSide
     */
    private static VODeviceParam4ChangeScene readDeviceParam4ChangeScene(ChipProfileModel.Side side) {
        // Same three guards as the public readers. A null return here just leaves that side out of
        // the map built by the public readDeviceParam4ChangeScene.
        if (BluetoothHelper.isServiceNull()) {
            return null;
        }

        if (!BluetoothHelper.isSideConnected(side)) {
            ToastUtil.e("readDeviceParam4ChangeScene side:【%s】不可用", side);
            return null;
        }

        ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
        if (model == null) {
            ToastUtil.log("initDeviceParameters---model is Null");
            return null;
        }

        try {
            VODeviceParam4ChangeScene vo = new VODeviceParam4ChangeScene();
            // 获取音量值
            vo.volume = model.wirelessControl.getVolume();
            //麦克风设置：1-交换，0-不交换
            int micSwap = ChipUtil.getChipSystemParameterValue(model, R.string.X_FE_MicSwap);
            //麦的模式
            int micDirection = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_mic_font_end_mode);
            // micSwap and micDirection are stored as raw ints, unlike the upload and debug
            // readers, which turn MicSwap into a boolean and the mic mode into a string.
            vo.micSwap = micSwap;
            vo.micDirection = micDirection;
            // Indexes 0 to 15 are written into the g35, g95 and expansionEnable arrays, storing
            // raw gains and the raw expansion flag without offsets.
            int limitNum = 16;
            for (int i = 0; i < limitNum; i++) {
                //低电平增益
                int lowLevelThreshold = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_low_gain_wdrc_id, i);
                vo.g35[i] = lowLevelThreshold;
                //高电平增益
                int highLevelThreshold = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_high_gain_wdrc_id, i);
                vo.g95[i] = highLevelThreshold;
                //扩张使能
                int expansionEnable = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_ExpansionEnable_wdrc_id, i);
                vo.expansionEnable[i] = expansionEnable;
            }
            // NR开关
            vo.nr = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_enableNR_param_id);
            // nrThreshold receives the raw NR max depth for indexes 0 to 48, so the array must
            // hold at least 49 entries. Only ArkException is caught.
            int nrNum = 49;
            for (int i = 0; i < nrNum; i++) {
                //NR最大深度
                int maxDepth = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_nr_max_depth_id, i);
                vo.nrThreshold[i] = maxDepth;
            }
            // The object is returned only after every read succeeded. Any ArkException drops it
            // and the method returns null.
            return vo;
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        return null;
    }
}
