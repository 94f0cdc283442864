/*
 * Writes a hearing-aid prescription to one or both connected Bluetooth sides and reports the
 * outcome through a RequestCallback. The start methods feed submitFitting, which runs the writes
 * on an io thread and delivers a single response on the main thread. For each side,
 * writeParametersToDevice computes gains from the hearing thresholds and sets chip parameters in
 * batches. It hands each batch to an asynchronous InitializeSDKParameters task. A one-permit
 * semaphore paces the batches: each stage takes the permit before launching its task. The permit
 * is returned when EventBus event 244 or 245 arrives during a run, or on dispose; a stage that
 * still finds no permit stops waiting after 20 seconds.
 */
package cn.sellavia.app.android.ui.common.factoryreset;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseIntArray;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ha.ChipConstant;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.service.BaseChipService;
import cn.sellavia.app.android.ui.MyApp;

import com.quarivik.ArkException;
import com.quarivik.Parameter;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import app.device.AppHelper;
import app.bluetooth.BluetoothHelper;
import app.resources.callback.RequestCallback;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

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

public class FittingWriter extends DisposableHolder {

    /**
     * Set at the start of submitFitting and cleared in onNext or onError. Events 244/245 return
     * the permit only while it is set.
     */
    private boolean fitRequestPending;

    /**
     * Has one permit with fair ordering. Holding it marks a launched batch as not yet confirmed,
     * so the next stage blocks until it is returned.
     */
    private Semaphore mSemaphore = new Semaphore(1, true);

    /**
     * Waits up to 20 seconds for the permit. The result of tryAcquire is not checked, so after a
     * timeout or an interrupt the caller carries on without holding it.
     */
    private void acquire() {
        try {
            mSemaphore.tryAcquire(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a permit only when none is free, so repeated events or a dispose never raise the count
     * above one. It is synchronized so that two callers cannot both pass the check and release
     * twice.
     */
    private synchronized void release() {
        ToastUtil.info("释放信号量。。。");
        if (mSemaphore.availablePermits() == 0) {
            mSemaphore.release();
        }
    }

    /**
     * 写入出厂设置的参数
     *
     * @param seq            听阈
     * @param bleProfileType 左右耳
     */
    private void applyHearingThreshold(SparseIntArray seq, ChipProfileModel.Side bleProfileType) {
        // Passing null for both flags makes the 6-frequency branch read sex and hearing-aid
        // experience from the stored user info.
        writeParametersToDevice(seq, bleProfileType, null, null);
    }


    /**
     * Runs on submitFitting's io thread and blocks between stages. If the side is not connected or
     * has no profile model, it returns without writing anything, and submitFitting still reports
     * code 0.
     */
    private void writeParametersToDevice(SparseIntArray thresholds, ChipProfileModel.Side side, Boolean isWearingHAExperience, Boolean isMale) {
        ToastUtil.info("目标[%s]听阈:%s", side, thresholds.toString());
        if (!BluetoothHelper.isSideConnected(side)) {
            ToastUtil.error("setupWriteData2DeviceParam side:【%s】不可用", side);
            return;
        }
        ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
        if (model == null) {
            ToastUtil.info("setupWriteData2DeviceParam---model is Null");
            return;
        }
        double[][] gains;
        // Sized 16 to match the 16-channel loops. It is filled from the MPO table that matches the
        // chip's frequency mode.
        int[] mpos = new int[16];
        // The 6-frequency prescription also depends on sex and prior hearing-aid use. An explicit
        // argument takes precedence over the user-info value.
        if (ChipUtil.checkCurrentIs6HZ(side)) {
            MdlUserInfo userInfo = MyApp.instance.getUserInfo();
            if (isMale == null)
                isMale = TextUtils.equals(userInfo.sex, ResUtil.getString(R.string.backend_man));//性别
            if (isWearingHAExperience == null)
                isWearingHAExperience = userInfo.haseWearingHAExperience;
            gains = ChipUtil.getPrescriptionArrayGain_6Freq(model.name, thresholds, isWearingHAExperience, isMale);
            System.arraycopy(ChipConstant.MPO_6_HZ, 0, mpos, 0, ChipConstant.MPO_6_HZ.length);
        } else {
            gains = ChipUtil.getPrescriptionArray(model.name, thresholds);
            System.arraycopy(ChipConstant.MPO_4_HZ, 0, mpos, 0, ChipConstant.MPO_4_HZ.length);
        }
        // Row 0 feeds the low-gain WDRC parameters and row 1 the high-gain ones, each indexed by
        // channel 0 to 15.
        double[] Gain35 = gains[0];
        double[] Gain95 = gains[1];
        ToastUtil.info("最终写入设备G35:%s G95:%s", AppHelper.formatArray(Gain35), AppHelper.formatArray(Gain95));
        try {
            /*重置 增减增益35；95始终调为30*/
            for (int i = 0; i < 16; i++) {
                Parameter pG35 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i);
                Parameter pG95 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i);
                if (pG35 != null && pG95 != null) {
                    pG35.setValue(ChipUtil.checkSetG35Range(30));
                    pG95.setValue(ChipUtil.checkSetG95Range(30));
                }
            }
            // Waits for the permit held by the previous batch, then launches a task that pushes
            // the values set so far. Each later requestSignalStageTwo call repeats this handshake.
            requestSignalStageTwo(side);

            int[] r35 = new int[16];
            int[] r95 = new int[16];
            // The threshold tables follow the same frequency-mode check as the prescription, and
            // exactly 16 entries are copied from each.
            if (ChipUtil.checkCurrentIs6HZ(side)) {
                System.arraycopy(ChipConstant.LOWER_THRESHOLD_6_HZ, 0, r35, 0, 16);
                System.arraycopy(ChipConstant.UPPER_THRESHOLD_6_HZ, 0, r95, 0, 16);
            } else {
                System.arraycopy(ChipConstant.LOWER_THRESHOLD_4_HZ, 0, r35, 0, 16);
                System.arraycopy(ChipConstant.UPPER_THRESHOLD_4_HZ, 0, r95, 0, 16);
            }
            for (int i = 0; i < 16; i++) {
                Parameter pThreshold35 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_level_threshold_id, i);
                Parameter pThreshold95 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_level_threshold_id, i);
                // Each table value is lowered by 20 before range clamping; for example, 55 becomes
                // 35.
                pThreshold35.setValue(ChipUtil.checkSetLowerThresholdRange(r35[i] - 20));
                pThreshold95.setValue(ChipUtil.checkSetUpperThresholdRange(r95[i] - 20));
            }

            ToastUtil.info("恢复出厂 阶段2...");
            requestSignalStageTwo(side);

            for (int i = 0; i < 16; i++) {
                Parameter pG35 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i);
                Parameter pG95 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i);
                if (pG35 != null && pG95 != null) {
                    // Adds the 30 offset and truncates toward zero before clamping. A prescribed
                    // 12.7 becomes 42.7 and is written as 42; a prescribed -3.4 becomes 26.6 and
                    // is written as 26.
                    pG35.setValue(ChipUtil.checkSetG35Range((int) (Gain35[i] + 30)));
                    pG95.setValue(ChipUtil.checkSetG95Range((int) (Gain95[i] + 30)));
                }
            }
            requestSignalStageTwo(side);


            for (int i = 0; i < 16; i++) {
                Parameter pmpo = ChipUtil.getChipCurrentParameter(model, R.string.sdk_output_limit_wdrc_id, i);
                Parameter pAttackRate5 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_ExpansionEnable_wdrc_id, i);
                Parameter pReleaseTime512 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_wdrc_expansionth_id, i);
                if (pmpo != null && pAttackRate5 != null && pReleaseTime512 != null) {
                    // MPO is written as the table value minus 60 and then range-clamped; for
                    // example, 100 becomes 40. The other two parameters get the fixed values 1 and
                    // 5.
                    pmpo.setValue(ChipUtil.checkSetMPORange(mpos[i] - 60));
                    pAttackRate5.setValue(1);
                    pReleaseTime512.setValue(5);
                }
            }
            requestSignalStageTwo(side);

            // AGCO Gain
            Parameter pAGCOGain = ChipUtil.getChipCurrentParameter(model, R.string.sdk_AGCOGain_param_id);
            // The per-channel loops are done; the AGCO gain and noise-reduction settings here
            // apply to the whole device and share one push.
            if (pAGCOGain != null) {
                pAGCOGain.setValue(3);
            }

            Parameter pNoiseDepth = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id);
            pNoiseDepth.setValue(1);

            requestSignalStageTwo(side);

            // Mic FE Level 设置为5
            Parameter pMicFELevel = ChipUtil.getChipCurrentParameter(model, R.string.sdk_mic_font_end_mode);
            if (pMicFELevel != null) {
                pMicFELevel.setValue(5);
            }

            Parameter pDebugMuxCtl = ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap);
            if (pDebugMuxCtl != null) {
                pDebugMuxCtl.setValue(1);
            }
            ChipUtil.checkNeedRaiseBatteryThreshold(model);

            // The mic front-end level, the system-level mic swap and the battery threshold check
            // go out with stage code 5 instead of 4.
            requestSignalStageOne(side);
            // Each of the two optional batches runs only when its chip check asks for it. Only
            // then does it add an extra push and wait.
            if (ChipUtil.checkNeedUpdateINR(model)) {
                ToastUtil.info("需要更新INR的5个参数");
                //INR第二组参数
                for (int i = 0; i < 16; i++) {
                    Parameter xinovation = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_enable_id, i);
                    Parameter xonset = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_onset_threshold_id, i);
                    Parameter xoffset = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_offset_threshold_id, i);
                    Parameter ximpulseReductionRatio = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_impulse_reduction_ratio_id, i);
                    Parameter xinrAbsoluteThreshold = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_inr_absolute_threshold_id, i);
                    xinovation.setValue(ChipConstant.INR_SECOND_PARAM.enable ? 1 : 0);
                    xonset.setValue(ChipConstant.INR_SECOND_PARAM.onsetThreshold);
                    xoffset.setValue(ChipConstant.INR_SECOND_PARAM.offsetThreshold);
                    ximpulseReductionRatio.setValue(ChipConstant.INR_SECOND_PARAM.impulseReductionRatio);
                    xinrAbsoluteThreshold.setValue(ChipConstant.INR_SECOND_PARAM.absoluteThreshold);
                }
                requestSignalStageTwo(side);
            } else {
                ToastUtil.warn("不需要更新INR的5个参数");
            }

            if (ChipUtil.checkNeedUpdate4AgcoParam(model)) {
                //AGCO 第一组参数
                for (int i = 0; i < 16; i++) {
                    Parameter xagcoAttack = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_limit_attack_time_id, i);
                    Parameter xagcoRelease = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_limit_release_time_id, i);
                    Parameter xcompressorAttackTime = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_primary_attack_time_id, i);
                    Parameter xcompressorReleaseTime = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_wdrc_primary_release_time_id, i);
                    xagcoAttack.setValue(ChipConstant.INR_FIRST_PARAM.agcoAttack);
                    xagcoRelease.setValue(ChipConstant.INR_FIRST_PARAM.agcoRelease);
                    xcompressorAttackTime.setValue(ChipConstant.INR_FIRST_PARAM.compressorAttack);
                    xcompressorReleaseTime.setValue(ChipConstant.INR_FIRST_PARAM.compressorRelease);
                }
                requestSignalStageTwo(side);
            } else {
                ToastUtil.warn("不需要更新4Agco参数");
            }

            // NR maximum depth spans 49 indices rather than 16. Missing indices are logged and
            // skipped.
            for (int i = 0; i < 49; i++) {
                Parameter pNRMaxDepth = ChipUtil.getChipCurrentParameter(model, R.string.sdk_nr_max_depth_id, i);
                if (pNRMaxDepth != null) {
                    pNRMaxDepth.setValue(7);
                } else {
                    ToastUtil.error("根据听阈产生验配处方写入X_NR_MaxDepth数据第%d次有为空的情况 ", i);
                }
            }
            //Fbc
            Parameter pActiveSpeed = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_fbc_active_speed_param_id);
            pActiveSpeed.setValue(0);
            Parameter pActiveTime = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_fbc_active_time_param_id);
            pActiveTime.setValue(59);
            Parameter pSceneFBCrisque = ChipUtil.getChipCurrentParameter(model, R.string.sdk_x_fbc_gain_management_limit_param_id);
            pSceneFBCrisque.setValue(16);
            // The FBC values go out with the last push. The following acquire waits for that
            // task's event before the check with 0x42, and release then frees the permit for the
            // next side.
            requestSignalStageTwo(side);
            acquire();
            StringUtil.sleep(50);
            BluetoothHelper.isSideReady(side, 0x42);
            release();
        } catch (ArkException e) {
            // The ArkException is reported to Bugly and rethrown unchecked. Because it is thrown
            // inside Observable.create's subscribe, RxJava routes it to onError and on to
            // callback.onFailure.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes the permit, waiting for the prior batch, then pauses 50 ms. It then starts a
     * stage-code-4 InitializeSDKParameters task on the shared thread-pool executor and returns
     * without waiting for it.
     */
    private void requestSignalStageTwo(ChipProfileModel.Side side) {
        ToastUtil.info("请求信号量11-2。。。");
        acquire();
        ToastUtil.info("得到信号量11-2。。。");
        StringUtil.sleep(50);
        InitializeSDKParameters task2 = new InitializeSDKParameters(side, 4);
        task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * A null side means both ears are chosen by connection state and audiometry averages. A given
     * side is used only if it is connected. The request code is passed through to the callback
     * unchanged.
     */
    private void submitFitting(int requestCode, VOAudiometryFinalResult result,
                               ChipProfileModel.Side side, RequestCallback callback) {
        fitRequestPending = true;
        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {
            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp> e) {
                MdlBaseHttpResp resp = new MdlBaseHttpResp();
                // 0 stays as the success code unless one of the -10 paths below replaces it.
                resp.Code = 0;
                // Reports that nothing was written, so onNext runs the callback and removes the
                // EventBus registration.
                if (BluetoothHelper.isServiceNull()) {
                    ToastUtil.info("蓝牙没工作，还怎么干活");
                    resp.Code = -10;
                    e.onNext(resp);
                    return;
                }
                List<ChipProfileModel.Side> sideList = new ArrayList<>();
                if (side == null) {
                    // With no side given, left needs isLeftConnected and a positive average at index
                    // 0. Right needs isRightConnected and a positive average at index 1.
                    if (BluetoothHelper.isLeftConnected() && result.averageList.get(0) > 0) {
                        sideList.add(ChipProfileModel.Side.Left);
                    }
                    if (BluetoothHelper.isRightConnected() && result.averageList.get(1) > 0) {
                        sideList.add(ChipProfileModel.Side.Right);
                    }
                } else {
                    if (BluetoothHelper.isSideConnected(side)) {
                        sideList.add(side);
                    }
                }
                // Code -10 also covers a requested side that is not connected, or both averages
                // being 0 or below.
                if (sideList.isEmpty()) {
                    resp.Code = -10;
                    e.onNext(resp);
                    return;
                }
                // Sides are written one after another on the same io thread, with left before
                // right.
                for (ChipProfileModel.Side type : sideList) {
                    if (type == ChipProfileModel.Side.Left)
                        applyHearingThreshold(result.leftHearingDB, ChipProfileModel.Side.Left);
                    else if (type == ChipProfileModel.Side.Right)
                        applyHearingThreshold(result.rightHearingDB, ChipProfileModel.Side.Right);
                }
                ToastUtil.info("请求信号量UFM31。。。");
                // Waits for the last side's final batch to be confirmed before reporting, then
                // frees the permit for the next run.
                acquire();
                ToastUtil.info("得到信号量UFM32。。。");
                e.onNext(resp);
                release();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MdlBaseHttpResp>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                // The subscribeOn and observeOn operators pass onSubscribe through before the
                // emitter code is scheduled. So the EventBus registration is in place before the
                // first batch waits on an event.
                EventBusHelper.registerSafely(FittingWriter.this);
            }

            @Override
            public void onNext(MdlBaseHttpResp resp) {
                ToastUtil.info("走了onNext.2...");
                // Runs on the main thread. Clearing the flag here means a late 244/245 event no
                // longer returns the permit.
                fitRequestPending = false;
                EventBusHelper.unregisterSafely(FittingWriter.this);
                ToastUtil.info("走了onNext.3...");
                callback.onResult(requestCode, resp);
            }

            @Override
            public void onError(Throwable e) {
                fitRequestPending = false;
                // Failure follows the same cleanup as success before the callback, so the writer
                // stops listening for batch events.
                EventBusHelper.unregisterSafely(FittingWriter.this);
                callback.onFailure(requestCode, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void requestSignalStageOne(ChipProfileModel.Side side) {
        ToastUtil.info("请求信号量11-1。。。");
        acquire();
        ToastUtil.info("得到信号量11-1。。。");
        StringUtil.sleep(50);
        InitializeSDKParameters task = new InitializeSDKParameters(side, 5);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Besides the holder's cleanup, returns the permit, so that a run left holding it does not
        // make the next acquire wait for the full timeout.
        release();
    }

    public void startFitting(int requestCode, VOAudiometryFinalResult result, RequestCallback callback) {
        submitFitting(requestCode, result, null, callback);
    }

    public void startFittingForSide(int requestCode, SparseIntArray sparseIntArray,
                                    ChipProfileModel.Side side, RequestCallback callback) {
        // Builds a result holding only this side's thresholds. For a Left or Right side,
        // submitFitting never reads its averageList.
        VOAudiometryFinalResult result = new VOAudiometryFinalResult();
        if (side == ChipProfileModel.Side.Left) {
            result.leftHearingDB = sparseIntArray;
        } else if (side == ChipProfileModel.Side.Right) {
            result.rightHearingDB = sparseIntArray;
        }
        submitFitting(requestCode, result, side, callback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus mdlEventBus) {
        // Events 244 and 245 act as batch confirmations. Outside a run they are ignored.
        if ((mdlEventBus.eventType == 244) || mdlEventBus.eventType == 245) {
            if (fitRequestPending) {
                release();
            }
        }
    }
}
