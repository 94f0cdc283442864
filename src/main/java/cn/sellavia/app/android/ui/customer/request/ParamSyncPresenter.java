/*
 * Compares a fetched prescription with the parameters read from each connected Bluetooth side.
 * Values that differ are written into that side's chip profile model and then pushed to the device
 * in batches. compareRemoteParams does this work on an RxJava io thread. Each batch is started by
 * sendBatteryParams or sendGainParams, which first wait up to 15 seconds on a one-permit
 * semaphore; releaseSignal returns the permit when an EventBus event of type 244 or 245 arrives on
 * the main thread, or when the presenter is disposed. Flags recording which batches were sent for
 * each side come back to the caller in the response Data, and two further methods forward network
 * requests through the same RequestCallback.
 */
package cn.sellavia.app.android.ui.customer.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlPrescriptionDetailBattery;
import cn.sellavia.app.android.entity.MdlPrescriptionResponse;
import cn.sellavia.app.android.entity.MdlPrescriptionResponseDetail;
import cn.sellavia.app.android.entity.VODeviceParam4Upload;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.service.BaseChipService;

import app.net.service.PrescriptionService;
import app.net.service.TestSheetService;
import app.bluetooth.BluetoothHelper;
import app.labels.SideLabels;
import app.resources.callback.RequestCallback;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import com.quarivik.ArkException;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends DisposableHolder; every request method below overwrites its inherited disposable field,
 * so that field holds only the most recent subscription from any of them.
 */
public class ParamSyncPresenter extends DisposableHolder {

    /**
     * Set when a battery, gain or volume send happens for the side being processed. They are reset
     * at the start of each matching prescription detail and copied per side into the result map,
     * in the order battery, gain, volume.
     */
    private boolean batteryDirty = false;
    private boolean gainDirty = false;
    private boolean volumeDirty = false;

    /**
     * One permit with fair ordering. A new batch starts only after releaseSignal has returned the
     * permit taken by the previous batch, or after the wait in awaitSignal times out or is
     * interrupted.
     */
    private Semaphore signalSemaphore = new Semaphore(1, true);

    /**
     * Blocks the calling worker thread for at most 15 seconds while trying to take the permit. The
     * boolean from tryAcquire is not checked, so the caller goes on whether or not it got the
     * permit; an interrupt is printed and also lets the caller go on.
     */
    private void awaitSignal() {
        try {
            signalSemaphore.tryAcquire(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so the permit check and the release happen together, because this is called
     * from the io thread, the main-thread EventBus handler and dispose.
     */
    private synchronized void releaseSignal() {
        ToastUtil.log("释放信号量。。。");
        // Releasing only when no permit is free caps the count at one. An event that arrives while
        // the permit is already free, or a dispose after a normal finish, therefore cannot add a
        // second permit that would let two batches start at once.
        if (signalSemaphore.availablePermits() == 0) {
            signalSemaphore.release();
        }
    }

    /**
     * Marks a gain send for this side, waits for the permit, and after StringUtil.pause(50L)
     * starts InitializeSDKParameters with the side and 4. It never releases the permit itself;
     * that is left to the next releaseSignal call, so successive sends from compareRemoteParams
     * are serialised.
     */
    private void sendGainParams(final ChipProfileModel.Side resSide) {
        gainDirty = true;
        ToastUtil.log("请求信号量2。。。");
        awaitSignal();
        ToastUtil.log("得到信号量2。。。");
        StringUtil.pause(50L);
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        new InitializeSDKParameters(resSide, 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pattern as sendGainParams but for the batch built from getChipSystemParameter writes.
     * It passes 5 to InitializeSDKParameters, sets batteryDirty, and also holds the permit until
     * the next releaseSignal.
     */
    private void sendBatteryParams(final ChipProfileModel.Side resSide) {
        batteryDirty = true;
        ToastUtil.log("请求信号量1。。。");
        awaitSignal();
        ToastUtil.log("得到信号量1。。。");
        StringUtil.pause(50L);
        new InitializeSDKParameters(resSide, 5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void dispose() {
        super.dispose();
        EventBusHelper.unregisterSafely(this);
        // Hands back a held permit so a worker blocked in awaitSignal can continue instead of
        // waiting out the 15-second timeout.
        releaseSignal();
    }

    /**
     * Fetches the last prescription through PrescriptionService with the given query params. The
     * response or error goes to callback tagged with requestId, so one callback can tell several
     * requests apart; the semaphore and the device are not touched here.
     */
    public void submitParams(final int requestId, Map<String, Object> params, final RequestCallback callback) {
        PrescriptionService.getInstance().getLastPrescription(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onNext(MdlBaseHttpResp value) {
                callback.onResult(requestId, value);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                // Overwrites the inherited disposable, so a later request from any method replaces
                // this subscription in that field.
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestId, e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 对比远程处方与设备参数，有差异则下发到设备
     */
    public void compareRemoteParams(final int requestId, final MdlPrescriptionResponse response, final RequestCallback callback) {
        // The comparison runs inside Observable.create so the blocking waits and device reads
        // happen on the io scheduler set below, while the result arrives on the main thread. Each
        // path emits one onNext or an error, and onComplete is never called.
        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {
            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) {
                MdlBaseHttpResp mdlBaseHttpResp = new MdlBaseHttpResp();
                // Code 0 marks a finished comparison whose Data is the per-side dirty map; -10 is
                // set further down when there is nothing to compare.
                mdlBaseHttpResp.Code = 0;

                List<ChipProfileModel.Side> sideList = new ArrayList<>();
                // Sides are collected once from the current connection state, left before right,
                // which is also the order in which their batches are sent.
                if (BluetoothHelper.isLeftConnected()) sideList.add(ChipProfileModel.Side.Left);
                if (BluetoothHelper.isRightConnected()) sideList.add(ChipProfileModel.Side.Right);
                //保存处方与指定耳参数不同的标记
                final Map<ChipProfileModel.Side, boolean[]> dirty = new HashMap<>();
                // A null response or a missing Bluetooth service ends early with Code -10 and no
                // Data, without taking the permit.
                if (response != null && !BluetoothHelper.isServiceNull()) { //服务可用
                    // Only response itself is null-checked, so prescriptionDetailDTOs must be
                    // non-null here.
                    final int size = response.prescriptionDetailDTOs.size();
                    try {
                        // The outer loop walks the connected sides and the inner loop walks every
                        // detail, so each detail is visited once per side. With both sides
                        // connected and one detail per side, each side processes its own detail
                        // and logs the other in the else branch.
                        for (ChipProfileModel.Side side : sideList) {
                            for (int j = 0; j < size; j++) {
                                final MdlPrescriptionResponseDetail detail = response.prescriptionDetailDTOs.get(j);
                                // leftRight is parsed to a side. The detail is used only when that
                                // side equals the current loop side and still reports connected.
                                final ChipProfileModel.Side resSide = SideLabels.parseSide(detail.leftRight);
                                //判断处方是否匹配当前已连接设备
                                if (BluetoothHelper.isSideConnected(resSide) && resSide == side) {
                                    // A null profile model skips the detail, since every write
                                    // below goes into this model before a batch is sent.
                                    ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(resSide);
                                    if (model != null) { //需要判断sdk是否已经初始化
                                        // vo holds the values currently read from the device for
                                        // this side and is the baseline for every comparison. If
                                        // it is null, the detail is logged and nothing is sent.
                                        final VODeviceParam4Upload vo = ReadDeviceParamUtil.readDeviceParam4Upload(resSide);
                                        if (vo != null) {
                                            //初始化标记位
                                            batteryDirty = gainDirty = volumeDirty = false;
                                            // Local flags decide when to flush. needUpdateBattery
                                            // collects getChipSystemParameter writes and
                                            // needUpdateGain collects getChipCurrentParameter
                                            // writes; each is cleared after its batch is sent so
                                            // the next group starts clean.
                                            boolean needUpdateBattery = false;
                                            boolean needUpdateGain = false;
                                            ToastUtil.log("=============================side:%s 远程参数对比本地参数开始======================", side);

                                            //1、电池参数
                                            if (detail.batteryDTO != null) {
                                                // db is the device copy and ot the remote copy.
                                                // Fields are compared as strings, so "05" against
                                                // "5" counts as a difference and is parsed and
                                                // written again.
                                                final MdlPrescriptionDetailBattery db = vo.batteryDTO;
                                                final MdlPrescriptionDetailBattery ot = detail.batteryDTO;
                                                if (!TextUtils.equals(db.lowBatteryAlertThreshold, ot.lowBatteryAlertThreshold)) {
                                                    int ovalue = Integer.parseInt(ot.lowBatteryAlertThreshold);
                                                    ToastUtil.logFormat("远程LowBatteryAlertThreshold：%s 设备lowBatteryAlertThreshold：%s", ovalue, db.lowBatteryAlertThreshold);
                                                    //换算值最小1000、最大1200
                                                    ovalue = Math.min(ovalue, 1200);
                                                    ovalue = Math.max(ovalue, 1000);

                                                    // The remote value is clamped to 1000..1200 and
                                                    // stored in steps of 10 above 1000. "1150" gives
                                                    // (1150 - 1000) / 10 = 15, "1300" clamps to 1200 and
                                                    // gives 20, and "900" clamps to 1000 and gives 0.
                                                    ChipUtil.getChipSystemParameter(model, R.string.sdk_LowBatteryAlertThreshold_param_id).setValue((ovalue - 1000) / 10);
                                                    needUpdateBattery = true;
                                                }

                                                if (!TextUtils.equals(db.lowBatteryAlertTimeout, ot.lowBatteryAlertTimeout)) {
                                                    int ovalue = Integer.parseInt(ot.lowBatteryAlertTimeout);
                                                    ToastUtil.logFormat("远程LowBatteryAlertTimeout：%s 设备LowBatteryAlertTimeout：%s", ovalue, db.lowBatteryAlertTimeout);
                                                    ovalue = Math.min(ovalue, 180);
                                                    ovalue = Math.max(ovalue, 0);

                                                    // Clamped to 0..180 and divided by 10 with integer
                                                    // division: "95" becomes 9, and "200" clamps to 180
                                                    // and becomes 18.
                                                    ChipUtil.getChipSystemParameter(model, R.string.sdk_LowBatteryAlertTimeout_param_id).setValue(ovalue / 10);

                                                    needUpdateBattery = true;
                                                }
                                                //电量节点
                                                if (!TextUtils.equals(db.batteryPointA, ot.batteryPointA)) {
                                                    int ovalue = Integer.parseInt(ot.batteryPointA);
                                                    ToastUtil.logFormat("远程batteryPointA：%s 设备batteryPointA：%s", ovalue, db.batteryPointA);
                                                    ovalue = Math.min(ovalue, 1940);
                                                    ovalue = Math.max(ovalue, 5);
                                                    // Each of the four points is clamped to 5..1940 and
                                                    // stored in units of 5. "1000" gives 200, "3" clamps
                                                    // to 5 and gives 1, and "2000" clamps to 1940 and
                                                    // gives 388.
                                                    ChipUtil.getChipSystemParameter(model, R.string.sdk_battery_pointA_id).setValue(ovalue / 5);
                                                    needUpdateBattery = true;
                                                }

                                                if (!TextUtils.equals(db.batteryPointB, ot.batteryPointB)) {
                                                    int ovalue = Integer.parseInt(ot.batteryPointB);
                                                    ToastUtil.logFormat("远程batteryPointB：%s 设备batteryPointB：%s", ovalue, db.batteryPointB);
                                                    ovalue = Math.min(ovalue, 1940);
                                                    ovalue = Math.max(ovalue, 5);
                                                    ChipUtil.getChipSystemParameter(model, R.string.sdk_battery_pointB_id).setValue(ovalue / 5);
                                                    needUpdateBattery = true;
                                                }

                                                if (!TextUtils.equals(db.batteryPointC, ot.batteryPointC)) {
                                                    int ovalue = Integer.parseInt(ot.batteryPointC);
                                                    ToastUtil.logFormat("远程batteryPointC：%s 设备batteryPointC：%s", ovalue, db.batteryPointC);
                                                    ovalue = Math.min(ovalue, 1940);
                                                    ovalue = Math.max(ovalue, 5);
                                                    ChipUtil.getChipSystemParameter(model, R.string.sdk_battery_pointC_id).setValue(ovalue / 5);
                                                    needUpdateBattery = true;
                                                }

                                                if (!TextUtils.equals(db.batteryPointD, ot.batteryPointD)) {
                                                    int ovalue = Integer.parseInt(ot.batteryPointD);
                                                    ToastUtil.logFormat("远程batteryPointD：%s 设备batteryPointD：%s", ovalue, db.batteryPointD);
                                                    ovalue = Math.min(ovalue, 1940);
                                                    ovalue = Math.max(ovalue, 5);
                                                    ChipUtil.getChipSystemParameter(model, R.string.sdk_battery_pointD_id).setValue(ovalue / 5);
                                                    needUpdateBattery = true;
                                                }
                                            }

                                            if (detail.nrResponseRate != null) {
                                                // Unboxing into ovalue happens only after the null
                                                // check; the device value is compared numerically.
                                                int ovalue = detail.nrResponseRate;
                                                if (ovalue != vo.nrResponseRate) {
                                                    ToastUtil.logFormat("远程NrResponseRate：%s 设备NrResponseRate：%s", ovalue, vo.nrResponseRate);
                                                    ovalue = Math.min(ovalue, 18);
                                                    ovalue = Math.max(ovalue, 4);
                                                    // Clamped to 4..18 and stored as (v - 4) / 2: 11
                                                    // gives 3, and 20 clamps to 18 and gives 7. Being a
                                                    // system parameter, it joins the battery batch.
                                                    ChipUtil.getChipSystemParameter(model, R.string.sdk_nrResponseReat_param_id).setValue((ovalue - 4) / 2);
                                                    needUpdateBattery = true;
                                                }
                                            }

                                            if (detail.frontEndDTO != null) {
                                                // The cast unboxes the remote flag for a primitive
                                                // comparison. A change is written as 1 or 0 and goes
                                                // out with the battery batch.
                                                if ((boolean) detail.frontEndDTO.swapEnable != vo.frontEndDTO.swapEnable) {
                                                    ToastUtil.logFormat("远程swapEnable：%s 设备swapEnable：%s", detail.frontEndDTO.swapEnable, vo.frontEndDTO.swapEnable);
                                                    ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap).setValue(detail.frontEndDTO.swapEnable ? 1 : 0);
                                                    needUpdateBattery = true;
                                                }

                                                // micMode is clamped to 0..5 and written with
                                                // getChipCurrentParameter, so unlike the swap flag
                                                // it goes out with the gain batch.
                                                if (!TextUtils.equals(vo.frontEndDTO.micMode, detail.frontEndDTO.micMode)) {
                                                    int ovalue = Integer.parseInt(detail.frontEndDTO.micMode);
                                                    ToastUtil.logFormat("远程micMode：%s 设备micMode：%s", ovalue, vo.frontEndDTO.micMode);
                                                    ovalue = Math.min(ovalue, 5);
                                                    ovalue = Math.max(ovalue, 0);
                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_mic_font_end_mode).setValue(ovalue);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //下发电量参数
                                            if (needUpdateBattery) {
                                                // The battery batch is started before any gain batch
                                                // of this detail. This thread blocks inside
                                                // sendBatteryParams until an earlier batch's permit
                                                // comes back or 15 seconds pass.
                                                sendBatteryParams(resSide);
                                                needUpdateBattery = false;
                                            }
                                            //2、增益（AGCO）
                                            //AgcoValue
                                            if (!TextUtils.isEmpty(detail.agcoValue)) {
                                                // An empty or null remote agcoValue is skipped.
                                                // Otherwise a differing string is clamped to 1..42
                                                // and written as is, so "50" becomes 42.
                                                if (!TextUtils.equals(vo.agcoValue, detail.agcoValue)) {
                                                    int ovalue = Integer.parseInt(detail.agcoValue);
                                                    ToastUtil.logFormat("远程AgcoVal：%s 设备AgcoVal：%s", ovalue, vo.agcoValue);
                                                    ovalue = Math.min(ovalue, 42);
                                                    ovalue = Math.max(ovalue, 1);
                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_AGCOGain_param_id).setValue(ovalue);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //下发增益参数
                                            if (needUpdateGain) {
                                                // Flushes micMode and AGCO changes as one gain
                                                // batch. Each later group has its own flush, so one
                                                // detail can start several gain batches, each
                                                // waiting for the previous permit.
                                                sendGainParams(resSide);
                                                needUpdateGain = false;
                                            }
                                            //通道独立
                                            //lower_threshold
                                            if (detail.lowerThreshold != null) {
                                                int ovalue = detail.lowerThreshold;
                                                if (ovalue != vo.lowerThreshold) {
                                                    ToastUtil.logFormat("远程lowerThreshold：%s 设备slowerThreshold：%s", ovalue, vo.lowerThreshold);
                                                    // One threshold is written to all 16 channels with
                                                    // an offset of -20 and no clamp: a remote 45 writes
                                                    // 25 to channels 0..15. Equality with the device is
                                                    // checked once, not per channel.
                                                    for (int i = 0; i < 16; i++) {
                                                        //16个相同参数
                                                        ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_level_threshold_id, i).setValue(ovalue - 20);
                                                    }
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //WDRC_Enable
                                            if (detail.wdrcEnable != null) {
                                                // The WDRC, EQ and NR enables are written as 1 or 0.
                                                // The device Boolean is unboxed as well, so it must
                                                // be non-null whenever the remote one is.
                                                if (detail.wdrcEnable.booleanValue() != vo.wdrcEnable.booleanValue()) {
                                                    ToastUtil.logFormat("远程WdrcEnable：%s 设备WdrcEnable：%s", detail.wdrcEnable, vo.wdrcEnable);
                                                    //不存在相同参数
                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableWDRC_param_id).setValue(detail.wdrcEnable ? 1 : 0);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //IIR_Enabled
                                            if (detail.eqEnable != null) {
                                                if (detail.eqEnable.booleanValue() != vo.eqEnable.booleanValue()) {
                                                    ToastUtil.logFormat("远程EqEnable：%s 设备EqEnable：%s", detail.eqEnable, vo.eqEnable);
                                                    //不存在相同参数
                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableEQ_param_id).setValue(detail.eqEnable ? 1 : 0);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //NrEnable
                                            if (detail.nrEnable != null) {
                                                if (detail.nrEnable.booleanValue() != vo.nrEnable.booleanValue()) {
                                                    ToastUtil.logFormat("远程NrEnable：%s 设备NrEnable：%s", detail.nrEnable, vo.nrEnable);
                                                    //不存在相同参数
                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id).setValue(detail.nrEnable ? 1 : 0);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //higher_threshold
                                            if (detail.upperThreshold != null) {
                                                int ovalue = detail.upperThreshold;
                                                if (ovalue != vo.upperThreshold) {
                                                    ToastUtil.logFormat("远程higher_threshold：%s 设备higher_threshold：%s", ovalue, vo.upperThreshold);

                                                    // Same handling as the lower threshold: the value
                                                    // minus 20 goes to all 16 channels, so 85 writes 65.
                                                    for (int i = 0; i < 16; i++) {
                                                        //16个相同参数
                                                        ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_level_threshold_id, i).setValue(ovalue - 20);
                                                    }
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //下发增益参数
                                            if (needUpdateGain) {
                                                // Flushes the threshold and enable changes before
                                                // the per-channel gain tables are compared.
                                                sendGainParams(resSide);
                                                needUpdateGain = false;
                                            }

                                            //16个相同参数
                                            //g35
                                            if (detail.lowLevelGain != null && !detail.lowLevelGain.isEmpty()) {
                                                // Per-channel lists are indexed 0..15 directly. A
                                                // non-empty remote list and the device list must
                                                // therefore each hold at least 16 entries. An empty
                                                // remote entry, or one whose string equals the
                                                // device's, leaves that channel untouched.
                                                for (int i = 0; i < 16; i++) {
                                                    String ostr = detail.lowLevelGain.get(i).value;
                                                    if (TextUtils.isEmpty(ostr)) continue;
                                                    String cstr = vo.lowLevelGains.get(i).value;
                                                    if (TextUtils.equals(ostr, cstr)) continue;

                                                    int ovalue = Integer.parseInt(ostr);
                                                    // The remote gain is shifted by +30 before
                                                    // ChipUtil.checkSetG35Range, so "10" enters the
                                                    // check as 40. The log pairs this shifted value with
                                                    // the unshifted device string.
                                                    ovalue = ovalue + 30;
                                                    ToastUtil.logFormat("远程--g35[%d]：%s 设备g35[%d]：%s", i, ovalue, i, cstr);

                                                    ovalue = ChipUtil.checkSetG35Range(ovalue);
                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i).setValue(ovalue);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //下发增益参数
                                            if (needUpdateGain) {
                                                // Separate flushes after the g35, g95 and MPO tables
                                                // keep each table in its own batch.
                                                sendGainParams(resSide);
                                                needUpdateGain = false;
                                            }

                                            //g95
                                            if (detail.highLevelGain != null && !detail.highLevelGain.isEmpty()) {
                                                for (int i = 0; i < 16; i++) {
                                                    String ostr = detail.highLevelGain.get(i).value;
                                                    if (TextUtils.isEmpty(ostr)) continue;
                                                    String cstr = vo.highLevelGains.get(i).value;
                                                    if (TextUtils.equals(ostr, cstr)) continue;

                                                    int ovalue = Integer.parseInt(ostr);
                                                    // Same +30 shift as g35, checked with
                                                    // checkSetG95Range; this log prints the raw remote
                                                    // string instead.
                                                    ovalue = ovalue + 30;
                                                    ToastUtil.logFormat("远程--g95[%d]：%s 设备g95[%d]：%s", i, ostr, i, cstr);

                                                    ovalue = ChipUtil.checkSetG95Range(ovalue);

                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i).setValue(ovalue);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //下发增益参数
                                            if (needUpdateGain) {
                                                sendGainParams(resSide);
                                                needUpdateGain = false;
                                            }

                                            //OUT_Limit_Value_MPO
                                            if (detail.outputLimitValue != null && !detail.outputLimitValue.isEmpty()) {
                                                for (int i = 0; i < 16; i++) {
                                                    String ostr = detail.outputLimitValue.get(i).value;
                                                    if (TextUtils.isEmpty(ostr)) continue;
                                                    String cstr = vo.outputLimitValues.get(i).value;
                                                    if (TextUtils.equals(ostr, cstr)) continue;

                                                    int ovalue = Integer.parseInt(ostr);
                                                    // MPO is shifted by -60 before checkSetMPORange, so
                                                    // "100" enters the check as 40.
                                                    ovalue = ovalue - 60;

                                                    ovalue = ChipUtil.checkSetMPORange(ovalue);

                                                    ToastUtil.logFormat("远程--MPO[%d]：%s 设备MPO[%d]：%s", i, ovalue, i, cstr);

                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_output_limit_wdrc_id, i).setValue(ovalue);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //下发增益参数
                                            if (needUpdateGain) {
                                                sendGainParams(resSide);
                                                needUpdateGain = false;
                                            }

                                            //ExpansionThreshold
                                            if (detail.expansionThreshold != null && !detail.expansionThreshold.isEmpty()) {
                                                for (int i = 0; i < 16; i++) {
                                                    String ostr = detail.expansionThreshold.get(i).value;
                                                    if (TextUtils.isEmpty(ostr)) continue;
                                                    String cstr = vo.expansionThresholds.get(i).value;
                                                    if (TextUtils.equals(ostr, cstr)) continue;

                                                    int ovalue = Integer.parseInt(ostr);
                                                    ToastUtil.logFormat("远程--ex_threshold[%d]：%s 设备ex_threshold[%d]：%s", i, ovalue, i, cstr);
                                                    //换算值最小20、最大110
                                                    ovalue = Math.min(ovalue, 110);
                                                    ovalue = Math.max(ovalue, 20);
                                                    // Clamped to 20..110 and stored relative to 20: "50"
                                                    // writes 30, "5" clamps to 20 and writes 0, and
                                                    // "120" clamps to 110 and writes 90.
                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_wdrc_expansionth_id, i).setValue(ovalue - 20);
                                                    needUpdateGain = true;
                                                }
                                            }//下发增益参数
                                            if (needUpdateGain) {
                                                sendGainParams(resSide);
                                                needUpdateGain = false;
                                            }

                                            //ExpansionRatio
                                            if (detail.expansionRatio != null && !detail.expansionRatio.isEmpty()) {
                                                for (int i = 0; i < 16; i++) {
                                                    String ostr = detail.expansionRatio.get(i).value;
                                                    if (TextUtils.isEmpty(ostr)) continue;
                                                    String cstr = vo.expansionRatios.get(i).value;
                                                    if (TextUtils.equals(ostr, cstr)) continue;

                                                    double ovalue = Double.parseDouble(ostr);
                                                    ToastUtil.logFormat("远程--expansion_ratio[%d]：%s 设备expansion_ratio[%d]：%s", i, ostr, i, cstr);
                                                    //换算值最小10、最大30
                                                    ovalue = Math.min(ovalue, 30);
                                                    ovalue = Math.max(ovalue, 10);
                                                    // Parsed as double, clamped to 10..30, and written
                                                    // as (v / 10 - 1) * 10 truncated to int. "15" gives
                                                    // (1.5 - 1) * 10 = 5, "20" gives 10, and "40" clamps
                                                    // to 30 and gives 20.
                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_wdrc_expansionratio_id, i).setValue((int) ((ovalue / 10.0 - 1) * 10));
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //下发增益参数
                                            if (needUpdateGain) {
                                                sendGainParams(resSide);
                                                needUpdateGain = false;
                                            }

                                            //ExpansionEnableValue
                                            if (detail.expansionEnableValue != null && !detail.expansionEnableValue.isEmpty()) {
                                                for (int i = 0; i < 16; i++) {
                                                    String ostr = detail.expansionEnableValue.get(i).value;
                                                    if (TextUtils.isEmpty(ostr)) continue;
                                                    String cstr = vo.expansionEnableValues.get(i).value;
                                                    if (TextUtils.equals(ostr, cstr)) continue;

                                                    // Boolean.parseBoolean yields true only for "true"
                                                    // in any letter case, so any other text writes 0.
                                                    // Because strings are compared, "TRUE" against
                                                    // "true" is rewritten with the same value. No flush
                                                    // follows this loop, so these changes go out with
                                                    // the INR batch below.
                                                    boolean ovalue = Boolean.parseBoolean(ostr);
                                                    ToastUtil.logFormat("远程--ex_flag[%d]：%s 设备ex_flag[%d]：%s", i, ovalue, i, cstr);

                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_ExpansionEnable_wdrc_id, i).setValue(ovalue ? 1 : 0);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //InrEnables
                                            if (detail.inrValue != null && vo.inrValue != null) {
                                                // Both inrValue objects must exist. The masks are
                                                // logged even when equal, and channels are examined
                                                // only when both masks are present and differ.
                                                Integer oinrValue = detail.inrValue.inrEnables;
                                                Integer cinrValue = vo.inrValue.inrEnables;
                                                ToastUtil.logFormat("远程--inrEnables：%s 设备inrEnables：%s", oinrValue, cinrValue);

                                                if (oinrValue != null && cinrValue != null && oinrValue.intValue() != cinrValue.intValue()) {
                                                    for (int i = 0; i < 16; i++) {
                                                        // Channel i reads bit 15 - i, so channel 0 is the
                                                        // highest of the low 16 bits. Remote 0x8001 against
                                                        // device 0x0001 differs only at channel 0, which is
                                                        // written as 1; channel 15 (bit 0) is 1 on both
                                                        // sides and is skipped.
                                                        int overlay = (oinrValue >> (15 - i) & 0x00000001);
                                                        int cverlay = (cinrValue >> (15 - i) & 0x00000001);
                                                        if (overlay != cverlay) {
                                                            ToastUtil.logFormat("远程--inrEnables[%d]：%s 设备inrEnables[%d]：%s", i, overlay, i, cverlay);
                                                            ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_enable_id, i).setValue(overlay);
                                                            needUpdateGain = true;
                                                        }
                                                    }
                                                }
                                            }

                                            //下发增益参数
                                            if (needUpdateGain) {
                                                // This flush sends both the expansion-enable and the
                                                // INR changes.
                                                sendGainParams(resSide);
                                                needUpdateGain = false;
                                            }

                                            //NrDepths
                                            if (detail.nrDepth != null && !detail.nrDepth.isEmpty()) {
                                                // The NR depth and EQ gain loops run over 49
                                                // entries, not 16. When the remote list is
                                                // non-empty, both lists must hold at least 49
                                                // entries. Each depth is clamped to 0..15 and
                                                // written as is.
                                                for (int i = 0; i < 49; i++) {
                                                    String ostr = detail.nrDepth.get(i).value;
                                                    if (TextUtils.isEmpty(ostr)) continue;
                                                    String cstr = vo.nrDepths.get(i).value;
                                                    if (TextUtils.equals(ostr, cstr)) continue;

                                                    int ovalue = Integer.parseInt(ostr);
                                                    ToastUtil.logFormat("远程--nr_threshold[%d]：%s 设备nr_threshold[%d]：%s", i, ovalue, i, cstr);
                                                    //[0~15]
                                                    ovalue = Math.min(ovalue, 15);
                                                    ovalue = Math.max(ovalue, 0);
                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_nr_max_depth_id, i).setValue(ovalue);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //下发增益参数
                                            if (needUpdateGain) {
                                                sendGainParams(resSide);
                                                needUpdateGain = false;
                                            }

                                            //EqThresholdGain
                                            if (detail.eqThresholdGain != null && !detail.eqThresholdGain.isEmpty()) {//eqThresholdGain
                                                for (int i = 0; i < 49; i++) {
                                                    String ostr = detail.eqThresholdGain.get(i).value;
                                                    if (TextUtils.isEmpty(ostr)) continue;
                                                    String cstr = vo.eqThresholdGains.get(i).value;
                                                    if (TextUtils.equals(ostr, cstr)) continue;

                                                    int ovalue = Integer.parseInt(ostr);
                                                    //换算值最小-18、最大18
                                                    ovalue = Math.min(ovalue, 18);
                                                    ovalue = Math.max(ovalue, -18);
                                                    ToastUtil.logFormat("远程--eqThresholdGain[%d]：%s 设备eqThresholdGain[%d]：%s", i, ovalue, i, cstr);


                                                    // Clamped to -18..18 and shifted by +18, so the chip
                                                    // gets 0..36: "-5" writes 13, and "25" clamps to 18
                                                    // and writes 36. This log shows the clamped value.
                                                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_eq_channel_gain_id, i).setValue(ovalue + 18);
                                                    needUpdateGain = true;
                                                }
                                            }

                                            //下发增益参数
                                            if (needUpdateGain) {
                                                sendGainParams(resSide);
                                                needUpdateGain = false;
                                            }

                                            //3、音量
                                            if (detail.volume != null) {
                                                int ovalue = detail.volume;
                                                // A negative remote volume is first converted by
                                                // ChipUtil.formatVolume. The converted value is what
                                                // is compared with vo.volume and logged.
                                                if (ovalue < 0) {//计算音量
                                                    ovalue = ChipUtil.formatVolume(ovalue);
                                                }

                                                if (vo.volume != ovalue) {
                                                    ToastUtil.logFormat("远程--volume：%s 设备volume：%s", ovalue, vo.volume);
                                                    // Volume is not sent as an InitializeSDKParameters
                                                    // batch. It takes the permit itself, so it also
                                                    // waits for the last gain batch of this detail.
                                                    awaitSignal();
                                                    StringUtil.pause(50L);

                                                    // Passes 66 + 2 * (int)(v / 5 - 10), with the cast
                                                    // truncating toward zero. 60 gives 66 + 2 * 2 = 70,
                                                    // 40 gives 66 - 4 = 62, and 47 gives (int)(-0.6) = 0
                                                    // and so 66.
                                                    BluetoothHelper.isSideReady(resSide, 66 + (int) (ovalue / 5f - 10) * 2);

                                                    // Released right after the call instead of on a bus
                                                    // event, so the next detail, side or final wait can
                                                    // go on at once.
                                                    releaseSignal();
                                                    volumeDirty = true;
                                                }
                                            }
                                            ToastUtil.log("=============================side:%s 远程参数对比本地参数结束======================", side);
                                        } else {
                                            ToastUtil.log("远程和本地参数怎么对比？VODeviceParam4Upload为空");
                                        }
                                    } else {
                                        ToastUtil.log("更新验配参数--model is Null");
                                    }

                                } else {
                                    // Reached for every detail of the other side, and for a detail
                                    // whose side is no longer connected.
                                    ToastUtil.log("resSide:%s side:%s", resSide, side);
                                }
                            }//end of processg each prescription
                            // Stored once per side after all its details, as {battery, gain,
                            // volume}. Each side occurs once in sideList, so each key is written
                            // once.
                            dirty.put(side, new boolean[]{batteryDirty, gainDirty, volumeDirty});
                        }//end of processing each side
                    } catch (ArkException ex) {
                        // Only ArkException is caught here: it is reported via Bugly's CrashReport
                        // and passed to tryOnError, which drops it if the observer is already
                        // disposed. Other exceptions, such as a NumberFormatException from a parse
                        // above, leave subscribe, and RxJava's create turns them into onError.
                        CrashReport.postCatchedException(ex);
                        ex.printStackTrace();
                        emitter.tryOnError(ex);
                        return;
                    }
                    // The map is attached only when every side finishes without an ArkException.
                    mdlBaseHttpResp.Data = dirty;
                } else {
                    ToastUtil.log("获取远程最新验配参数失败了或蓝牙为空");
                    // Emitted at once, without the final permit wait, because no batch was started
                    // on this path.
                    mdlBaseHttpResp.Code = -10;
                    emitter.onNext(mdlBaseHttpResp);
                    return;
                }
                ToastUtil.log("请求信号量3。。。");
                // Waits for the permit held by the run's last batch, or up to 15 seconds, so the
                // result follows that batch's event or timeout. When nothing was sent, the permit
                // is free and this returns at once.
                awaitSignal();
                ToastUtil.log("得到信号量3。。。");
                emitter.onNext(mdlBaseHttpResp);
                // Returns the permit so the next comparison starts with one free permit.
                releaseSignal();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onNext(MdlBaseHttpResp value) {
                        ToastUtil.log("走了onNext....");
                        // Unregistering before the callback stops later 244 or 245 events from
                        // touching the semaphore between runs. This also covers the Code -10
                        // result.
                        EventBusHelper.unregisterSafely(ParamSyncPresenter.this);
                        callback.onResult(requestId, value);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposable = d;
                        // Registration happens at subscribe time, before the io work starts, so
                        // bus events can drive releaseSignal while the worker waits.
                        EventBusHelper.registerSafely(ParamSyncPresenter.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBusHelper.unregisterSafely(ParamSyncPresenter.this);
                        // The caller receives the throwable tagged with the same requestId used
                        // for results.
                        callback.onFailure(requestId, e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Runs on the main thread. Event types 244 and 245 both return the permit that a send in
     * compareRemoteParams waits for, and every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus event) {
        switch (event.eventType) {
            case 244:
            case 245:
                releaseSignal();
                break;
        }
    }

    /**
     * Same forwarding pattern as submitParams, but it creates a prescription through
     * TestSheetService with the given params. It also overwrites the shared disposable in
     * onSubscribe.
     */
    public void submitParamsAlt(final int requestId, Map<String, Object> params, final RequestCallback callback) {
        TestSheetService.getInstance().createPrescription(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp value) {
                callback.onResult(requestId, value);
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestId, e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
