/*
 * Restores chip parameters to factory values on one or both connected sides, off the main thread,
 * and reports the outcome through a RequestCallback. startFactoryReset runs restoreFactoryParams
 * on an io thread. That method sets values in stages on each side's ChipProfileModel and starts an
 * asynchronous InitializeSDKParameters write after each stage. A single-permit semaphore paces
 * those writes: each step takes the permit before writing, and onEventBusMessage hands it back
 * when event 244 or 245 arrives during a request. So a step waits for the previous write's event,
 * or for up to 20 seconds. EventBus registration lasts one request, from onSubscribe until onNext,
 * onError or dispose, and results arrive on the main thread.
 */
package cn.sellavia.app.android.ui.common.factoryreset;

import android.os.AsyncTask;
import android.util.SparseIntArray;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipConstant;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;

import com.quarivik.ArkException;
import com.quarivik.Parameter;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import app.resources.callback.RequestCallback;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.bluetooth.BluetoothHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FactoryResetModel extends DisposableHolder {

    /**
     * Gates onEventBusMessage so that only events arriving during a request free the permit. It is
     * set true when a request starts and false in onNext or onError.
     */
    protected boolean isRequesting;
    /**
     * One permit. A step takes it before a write, and an event 244 or 245 (or dispose) hands it
     * back. A release while the permit is free is dropped, so a late event cannot lift the count
     * above one.
     */
    private Semaphore signalSemaphore = new Semaphore(1, true);

    /**
     * Besides cancelling the subscription and dropping the EventBus registration, hands back the
     * permit. A step blocked in waitForSignal can then go on without sitting out the rest of its
     * 20 seconds.
     */
    @Override
    public void dispose() {
        super.dispose();
        EventBusHelper.unregisterSafely(this);
        releaseSignal();
    }

    /**
     * Returns whether or not the permit was obtained, so a missing event only delays the next
     * write. On interrupt it prints the trace and returns without the permit; the interrupt flag
     * is not restored.
     */
    protected void waitForSignal() {
        try {
            // 最多等待20秒，超时后照常继续
            signalSemaphore.tryAcquire(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets both ears (side null) with no kernel flags, so a 6-Hz side uses the flag-less
     * prescription overload.
     */
    public void requestFactoryReset(final int requestType, final RequestCallback callback) {
        requestFactoryResetWithFlags(requestType, null, null, callback);
    }

    /**
     * The flags matter only when both are non-null and a side is 6-Hz; passing one null falls back
     * to the flag-less overload.
     */
    public void requestFactoryResetWithFlags(final int requestType, Boolean setKernelFeatureOne, Boolean setKernelFeatureTwo, final RequestCallback callback) {
        startFactoryReset(requestType, null, setKernelFeatureOne, setKernelFeatureTwo, callback);
    }

    /**
     * Resets only the given side, and only if isSideConnected holds for it; otherwise nothing is
     * written but Code is still 0.
     */
    public void requestFactoryResetForSide(final int requestType, ChipProfileModel.Side side, final RequestCallback callback) {
        startFactoryReset(requestType, side, null, null, callback);
    }

    /**
     * isRequesting is set before subscribing, so events from the very first write already count.
     * The blocking work runs in subscribe on Schedulers.io, and the callbacks run on the main
     * thread.
     */
    private void startFactoryReset(final int requestType, final ChipProfileModel.Side side, final Boolean setKernelFeatureOne, final Boolean setKernelFeatureTwo, final RequestCallback callback) {
        this.isRequesting = true;
        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {

            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp> e) {
                // Code is 0 even when no side was written; an ArkException that cuts the reset short
                // fails it instead. Data echoes the requested side, null for both.
                MdlBaseHttpResp<ChipProfileModel.Side> resp = new MdlBaseHttpResp<>();
                resp.Code = 0;
                resp.Data = side;
                restoreFactoryParams(side, setKernelFeatureOne, setKernelFeatureTwo);
                ToastUtil.logInfo("请求信号量UFM31。。。");
                // The last stage of each side releases the permit, and so does an early return, so
                // this wait normally returns at once. It holds the permit until onNext has been
                // emitted.
                waitForSignal();
                ToastUtil.logInfo("得到信号量UFM32。。。");
                e.onNext(resp);
                // Returns the permit so the next request's first write does not wait.
                releaseSignal();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the DisposableHolder field so dispose() can cancel this request.
                        disposable = d;
                        // With subscribeOn, onSubscribe runs on the calling thread before the io
                        // work is scheduled, so the handler is registered before any write can
                        // raise its event.
                        EventBusHelper.registerSafely(FactoryResetModel.this);
                    }

                    @Override
                    public void onNext(MdlBaseHttpResp resp) {
                        ToastUtil.logInfo("走了onNext....");
                        // The flag is cleared and the handler unregistered before the callback
                        // runs, so later 244 or 245 events no longer touch the semaphore.
                        isRequesting = false;
                        EventBusHelper.unregisterSafely(FactoryResetModel.this);
                        callback.onResponse(requestType, resp);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Also reached when restoreFactoryParams throws the wrapped ArkException,
                        // because Observable.create routes an exception from subscribe to onError.
                        isRequesting = false;
                        EventBusHelper.unregisterSafely(FactoryResetModel.this);
                        callback.onError2(requestType, e);
                    }
                });
    }

    /**
     * Synchronized so the main-thread event handler and the io thread cannot both see zero permits
     * and release twice.
     */
    protected synchronized void releaseSignal() {
        ToastUtil.logInfo("释放信号量。。。");
        if (signalSemaphore.availablePermits() == 0) {
            signalSemaphore.release();
        }
    }

    /**
     * Waits for the previous write's event, pauses 50 ms, then starts a mode-4 write on the thread
     * pool without waiting for it. The permit stays taken until the next 244 or 245 event or
     * dispose, which blocks the following step.
     */
    protected void runSdkInitStep4(ChipProfileModel.Side side) {
        ToastUtil.logInfo("请求信号量11-2。。。");
        waitForSignal();
        ToastUtil.logInfo("得到信号量11-2。。。");
        StringUtil.sleep(50);
        (new InitializeSDKParameters(side, 4)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pacing as runSdkInitStep4 but starts mode 5; only stage 7 uses it.
     */
    protected void runSdkInitStep5(ChipProfileModel.Side side) {
        ToastUtil.logInfo("请求信号量11-1。。。");
        waitForSignal();
        ToastUtil.logInfo("得到信号量11-1。。。");
        StringUtil.sleep(50);
        (new InitializeSDKParameters(side, 5)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the main thread. All other event types are ignored, as are 244 and 245 outside a
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {
        int eventType = eventBus.eventType;
        if (eventType == 244 || eventType == 245) {
            if (isRequesting) {
                releaseSignal();
            }
        }

    }

    /**
     * Blocks the io thread for the whole reset and handles sides one after another. Each write
     * must get its event (or time out) before the next stage starts writing.
     */
    private void restoreFactoryParams(ChipProfileModel.Side side, Boolean setKernelFeatureOne, Boolean setKernelFeatureTwo) {
        // Returning here writes nothing, yet the caller still receives Code 0.
        if (BluetoothHelper.isServiceNull()) {
            ToastUtil.logInfo("蓝牙没工作，还怎么怎么恢复出厂2");
            return;
        }
        List<ChipProfileModel.Side> sides = new ArrayList<>();
        // Both-ears path: Left is included when isLeftConnected() holds and Right when isRightConnected() holds.
        // An empty list writes nothing.
        if (side == null) {
            // 左右耳都恢复出厂设置
            if (BluetoothHelper.isLeftConnected()) {
                sides.add(ChipProfileModel.Side.Left);
            }
            if (BluetoothHelper.isRightConnected()) {
                sides.add(ChipProfileModel.Side.Right);
            }
        } else if (BluetoothHelper.isSideConnected(side)) {
            sides.add(side);
        }
        try {
            for (ChipProfileModel.Side currentSide : sides) {
                // A side with no profile is skipped and the other side still proceeds.
                ChipProfileModel model = BluetoothHelper.getChipProfile(currentSide);
                if (model == null) {
                    ToastUtil.logError("model为空，怎么恢复出厂2");
                    continue;
                }
                // 阶段1，增益先置为30
                for (int ch = 0; ch < 16; ch++) {
                    Parameter p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, ch);
                    Parameter p2 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, ch);
                    p1.setValue(ChipUtil.checkSetG35Range(30));
                    p2.setValue(ChipUtil.checkSetG95Range(30));
                }
                ToastUtil.logInfo("恢复出厂 阶段1...");
                runSdkInitStep4(currentSide);

                // 阶段2，高低阈值
                int[] lowerArray = new int[16];
                int[] upperArray = new int[16];
                // Chooses the threshold tables by whether the side is 6-Hz. Only the first 16
                // entries are copied, so each table needs at least 16.
                if (ChipUtil.checkCurrentIs6HZ(currentSide)) {
                    System.arraycopy(ChipConstant.LOWER_THRESHOLD_6_HZ, 0, lowerArray, 0, 16);
                    System.arraycopy(ChipConstant.UPPER_THRESHOLD_6_HZ, 0, upperArray, 0, 16);
                } else {
                    System.arraycopy(ChipConstant.LOWER_THRESHOLD_4_HZ, 0, lowerArray, 0, 16);
                    System.arraycopy(ChipConstant.UPPER_THRESHOLD_4_HZ, 0, upperArray, 0, 16);
                }

                for (int ch = 0; ch < 16; ch++) {
                    Parameter p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_level_threshold_id, ch);
                    Parameter p2 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_level_threshold_id, ch);
                    // Each threshold is 20 below its table entry before the range check; for
                    // example, an entry of 60 gives 40.
                    p1.setValue(ChipUtil.checkSetLowerThresholdRange(lowerArray[ch] - 20));
                    p2.setValue(ChipUtil.checkSetUpperThresholdRange(upperArray[ch] - 20));
                }
                ToastUtil.logInfo("恢复出厂 阶段2...");
                runSdkInitStep4(currentSide);

                // 根据出厂听阈计算增益
                SparseIntArray hearingDb8 = new SparseIntArray();
                // Keys are FREQUENCY_LIST_2 values and values are factory dB. The loop runs over
                // the DION3 array's length, so the DION5 array and FREQUENCY_LIST_2 must be at
                // least that long.
                int count = ChipConstant.RESET_FACTORY_HEARING_DB_DION3.length;
                for (int i = 0; i < count; i++) {
                    hearingDb8.put(
                            ChipUtil.FREQUENCY_LIST_2[i],
                            model.name.startsWith("Dion 3") ? ChipConstant.RESET_FACTORY_HEARING_DB_DION3[i]
                                    : ChipConstant.RESET_FACTORY_HEARING_DB_DION5[i]);
                }
                double[][] hearingLoss;
                int[] upperArray2 = new int[16];
                if (ChipUtil.checkCurrentIs6HZ(currentSide)) {
                    // The flagged overload is used only when both flags were given, which happens
                    // only through requestFactoryResetWithFlags.
                    if (setKernelFeatureOne != null && setKernelFeatureTwo != null) {
                        hearingLoss = ChipUtil.getPrescriptionArrayGain_6Freq(model.name, hearingDb8, setKernelFeatureOne, setKernelFeatureTwo);
                    } else {
                        hearingLoss = ChipUtil.getPrescriptionArrayGain_6Freq(model.name, hearingDb8);
                    }
                    // The MPO table picked here alongside the prescription feeds the stage 6
                    // output limits.
                    System.arraycopy(ChipConstant.MPO_6_HZ, 0, upperArray2, 0, 16);
                } else {
                    hearingLoss = ChipUtil.getPrescriptionArray(model.name, hearingDb8);
                    System.arraycopy(ChipConstant.MPO_4_HZ, 0, upperArray2, 0, 16);
                }
                // Row 0 supplies the low-level gains and row 1 the high-level gains, each read for
                // channels 0–15.
                double[] gain_50_min = hearingLoss[0];
                double[] gain_80_max = hearingLoss[1];

                for (int ch = 0; ch < 16; ch++) {
                    // 获取参数对象，
                    Parameter p2 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, ch);
                    Parameter p3 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, ch);
                    if (p2 != null && p3 != null) {
                        // Adds 30, then the int cast truncates toward zero: 12.7 gives 42, −3.5
                        // gives 26.5 and then 26, before the range checks.
                        p2.setValue(ChipUtil.checkSetG35Range((int) (gain_50_min[ch] + 30.0)));
                        p3.setValue(ChipUtil.checkSetG95Range((int) (gain_80_max[ch] + 30.0)));
                    }
                }
                ToastUtil.logInfo("恢复出厂 阶段5...");
                runSdkInitStep4(currentSide);

                // 阶段6，其它WDRC参数
                Parameter p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_AGCOGain_param_id);
                // Every single parameter in this stage is set only when its lookup returns
                // non-null.
                if (p1 != null)
                    p1.setValue(3);
                for (int ch = 0; ch < 16; ch++) {
                    p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_output_limit_wdrc_id, ch);
                    if (p1 != null) {
                        // The output limit is the MPO entry minus 60; for example, an entry of 110
                        // gives 50 before the range check. The expansion values below are written
                        // only on channels that have this parameter.
                        p1.setValue(ChipUtil.checkSetMPORange(upperArray2[ch] - 60));
                        Parameter p2 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_ExpansionEnable_wdrc_id, ch);
                        p2.setValue(1);
                        p2 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_wdrc_expansionth_id, ch);
                        p2.setValue(5);
                    }
                }
                p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableWDRC_param_id);
                if (p1 != null)
                    p1.setValue(1);
                p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id);
                if (p1 != null)
                    p1.setValue(1);
                p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableFBC_param_id);
                if (p1 != null)
                    p1.setValue(1);
                p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_mic_font_end_mode);
                if (p1 != null) {
                    p1.setValue(5);
                }
                ToastUtil.logInfo("恢复出厂 阶段6...");
                runSdkInitStep4(currentSide);

                // 阶段7，其它系统参数
                Parameter item = ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap);
                if (item != null)
                    item.setValue(1);
                item = ChipUtil.getChipSystemParameter(model, R.string.sdk_x_mmi_enable_id);
                if (item != null)
                    item.setValue(0);

                // Runs before the stage 7 write, so any change it makes goes out with that write.
                ChipUtil.checkNeedRaiseBatteryThreshold(model);

                ToastUtil.logInfo("恢复出厂 阶段7...");
                // The only mode-5 write; it follows the system-parameter changes above.
                runSdkInitStep5(currentSide);

                // INR的5个参数
                if (ChipUtil.checkNeedUpdateINR(model)) {
                    ToastUtil.logInfo("需要更新INR的5个参数");
                    for (int ch = 0; ch < 16; ch++) {
                        // x_wdrc_inr_enable_id
                        p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_enable_id, ch);
                        p1.setValue(ChipConstant.INR_SECOND_PARAM.enable?1:0);
                        // x_wdrc_inr_onset_threshold_id
                        p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_onset_threshold_id, ch);
                        p1.setValue(ChipConstant.INR_SECOND_PARAM.onsetThreshold);
                        // x_wdrc_inr_offset_threshold_id
                        p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_offset_threshold_id, ch);
                        p1.setValue(ChipConstant.INR_SECOND_PARAM.offsetThreshold);
                        // x_wdrc_inr_impulse_reduction_ratio_id
                        p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_impulse_reduction_ratio_id, ch);
                        p1.setValue(ChipConstant.INR_SECOND_PARAM.impulseReductionRatio);
                        // x_wdrc_inr_absolute_threshold_id
                        p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_absolute_threshold_id, ch);
                        p1.setValue(ChipConstant.INR_SECOND_PARAM.absoluteThreshold);
                    }
                    runSdkInitStep4(currentSide);
                } else {
                    ToastUtil.logDebug("不需要更新INR的5个参数");
                }

                // The attack and release times come from INR_FIRST_PARAM and get a separate write
                // only when this check holds.
                if (ChipUtil.checkNeedUpdate4AgcoParam(model)) {
                    for (int ch = 0; ch < 16; ch++) {

                        // x_wdrc_limit_attack_time_id
                        p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_limit_attack_time_id, ch);
                        p1.setValue(ChipConstant.INR_FIRST_PARAM.agcoAttack);
                        // x_wdrc_limit_release_time_id
                        p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_limit_release_time_id, ch);
                        p1.setValue(ChipConstant.INR_FIRST_PARAM.agcoRelease);
                        // sdk_x_wdrc_primary_attack_time_id
                        p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_primary_attack_time_id, ch);
                        p1.setValue(ChipConstant.INR_FIRST_PARAM.compressorAttack);
                        // sdk_x_wdrc_primary_release_time_id
                        p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_primary_release_time_id, ch);
                        p1.setValue(ChipConstant.INR_FIRST_PARAM.compressorRelease);
                    }
                    runSdkInitStep4(currentSide);
                }

                // 降噪参数
                for (int ch = 0; ch < 49; ch++) {
                    p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_nr_max_depth_id, ch);
                    if (p1 == null) {
                        ToastUtil.logError("根据听阈产生验配处方写入X_NR_MaxDepth数据第%d次有为空的情况 ", ch);
                    } else {
                        p1.setValue(7);
                    }
                }

                //闭环相关参数要恢复
                p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_fbc_active_speed_param_id);
                p1.setValue(0);
                p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_fbc_active_time_param_id);
                p1.setValue(59);
                p1 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_fbc_gain_management_limit_param_id);
                p1.setValue(16);

                ToastUtil.logInfo("恢复出厂 阶段8...");
                // The extra wait after this last write takes the permit only once that write's
                // event arrives, so the side is fully written before isSideReady and the next
                // side.
                runSdkInitStep4(currentSide);
                waitForSignal();

                // 等上一步写入完成，再延时50毫秒
                StringUtil.sleep(50);

                BluetoothHelper.isSideReady(currentSide, 66);
                // Leaves the permit free so the next side's first step and the wait in subscribe
                // proceed at once.
                releaseSignal();

                ToastUtil.logInfo("恢复出厂 阶段9...");
            }
        } catch (ArkException e) {
            e.printStackTrace();
            // Stops all remaining stages and sides; writes already started are not undone here.
            throw new RuntimeException(e);
        }
    }
}
