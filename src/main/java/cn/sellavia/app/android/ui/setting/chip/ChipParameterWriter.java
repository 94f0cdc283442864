/*
 * Writes hearing-chip parameters to each connected side on an io thread and reports the outcome on
 * the main thread. Each public apply method passes its request code to sendParameters. That code
 * selects one of three write routines, which run inside an RxJava Observable. Each routine fetches
 * the side's ChipProfileModel, sets indexed Parameter values in groups and calls runSdkInitStep4
 * after each group. The emitter then takes the inherited signal, emits a result with Code 0 and
 * releases the signal. isRequesting is set on entry and event-bus registration is made on
 * subscription; onNext or onError undoes both.
 */
package cn.sellavia.app.android.ui.setting.chip;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipConstant;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.common.factoryreset.FactoryResetModel;

import app.bluetooth.BluetoothHelper;

import app.resources.util.ToastUtil;

import app.resources.callback.RequestCallback;

import com.quarivik.ArkException;
import com.quarivik.Parameter;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ChipParameterWriter extends FactoryResetModel {

    /**
     * For each side, lifts all 16 low and high gains to 30, writes fixed thresholds, writes every
     * crossover entry one at a time and then puts the saved gains back. Wrapping ArkException
     * makes a failure surface as a RuntimeException thrown from the Observable's subscribe, which
     * RxJava delivers to onError in sendParameters.
     */
    private void writeCrossoverFrequencies() {
        // With no Bluetooth service the method only shows a toast, and sendParameters still goes
        // on to emit a success result.
        if (BluetoothHelper.isServiceNull()) {
            ToastUtil.info("蓝牙没工作，还怎么go2WriteAllCrossover");
            return;
        }
        // Left is targeted when isLeftConnected() is true and Right when isRightConnected() is true; if neither
        // holds, nothing is written.
        List<ChipProfileModel.Side> targets = new ArrayList<>();
        if (BluetoothHelper.isLeftConnected()) {
            targets.add(ChipProfileModel.Side.Left);
        }
        if (BluetoothHelper.isRightConnected()){
            targets.add(ChipProfileModel.Side.Right);
        }

        // An ArkException ends the whole loop and fails the request: later sides are skipped, and
        // if it comes after the gains were set to 30, the saved gains are not written back.
        try {
            for (ChipProfileModel.Side side : targets) {
                ChipProfileModel model = BluetoothHelper.getChipProfile(side);
                // A side whose profile is null gets an error toast and is skipped; the other side
                // is still written.
                if (model == null) {
                    ToastUtil.error("model为空，怎么修改CrossoverFrequency2");
                    continue;
                }

                //记录原始增益
                int[] originalLowGain = new int[16];
                int[] originalHiGain = new int[49];
                for (int i = 0; i < 16; i++) {
                    Parameter lowGain = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i);
                    Parameter hiGain = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i);
                    // Each original value is read before setValue overwrites it, so the restore
                    // loop below gets back what the parameter held on entry.
                    originalLowGain[i] = lowGain.getValue();
                    originalHiGain[i] = hiGain.getValue();
                    //设置增益
                    lowGain.setValue(ChipUtil.checkSetG35Range(30));
                    hiGain.setValue(ChipUtil.checkSetG95Range(30));
                }
                runSdkInitStep4(side);

                //设置阈值
                int[] lowThreshold = new int[]{35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35};
                int[] highThreshold = new int[]{95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95};
                for (int i = 0; i < 16; i++) {
                    Parameter lowLevel = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_level_threshold_id, i);
                    Parameter hiLevel = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_level_threshold_id, i);

                    lowLevel.setValue(ChipUtil.checkSetLowerThresholdRange(lowThreshold[i] - 20));
                    hiLevel.setValue(ChipUtil.checkSetUpperThresholdRange(highThreshold[i] - 20));
                }
                runSdkInitStep4(side);

                //从后往前逐个写入分频值
                int[] crossoverIndexes = ChipConstant._6_HZ_CROSSOVER_FREQ_INDEX;
                int length = crossoverIndexes.length;
                // Parameter index i receives crossoverIndexes[i]. With n entries the loop writes
                // index n-1 first and index 0 last, with one runSdkInitStep4 call per entry.
                for (int i = length - 1; i >= 0; i--) {
                    // The signal is held only while one entry is fetched and set. The finally
                    // block releases it even when either call throws, so runSdkInitStep4 and the
                    // next iteration run without it.
                    waitForSignal();
                    try {
                        Parameter lowerFrequency = ChipUtil.getChipCurrentParameter(model, R.string.sdk_crossover_frequency_param_id, i);
                        int crossoverIndex = crossoverIndexes[i];
                        lowerFrequency.setValue(crossoverIndex);
                    } finally {
                        releaseSignal();
                    }

                    runSdkInitStep4(side);
                }

                //还原增益
                for (int i = 0; i < 16; i++) {
                    // The saved values go back under the same indexes they were read from,
                    // followed by one more runSdkInitStep4 for the side.
                    Parameter lowGain = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i);
                    Parameter hiGain = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i);
                    //设置增益
                    lowGain.setValue(originalLowGain[i]);
                    hiGain.setValue(originalHiGain[i]);
                }
                runSdkInitStep4(side);
            }
        } catch (ArkException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the 16 output-limit parameters of each connected side from ChipConstant.MPO_6_HZ,
     * shifted down by 60 and passed through checkSetMPORange; a table value of 100 reaches the
     * check as 40. Bluetooth, side and null-model handling match writeCrossoverFrequencies, and
     * one runSdkInitStep4 follows the 16 writes.
     */
    private void writeMpoLimits() {
        if (BluetoothHelper.isServiceNull()) {
            ToastUtil.info("蓝牙没工作，还怎么go2WriteAllCrossover");
            return;
        }
        List<ChipProfileModel.Side> targets = new ArrayList<>();
        if (BluetoothHelper.isLeftConnected()) {
            targets.add(ChipProfileModel.Side.Left);
        }
        if (BluetoothHelper.isRightConnected()){
            targets.add(ChipProfileModel.Side.Right);
        }

        try {
            for (ChipProfileModel.Side side : targets) {
                ChipProfileModel model = BluetoothHelper.getChipProfile(side);
                if (model == null) {
                    ToastUtil.error("model为空，怎么修改CrossoverFrequency2");
                    continue;
                }

                for (int i = 0; i < 16; i++) {
                    Parameter mpo = ChipUtil.getChipCurrentParameter(model, R.string.sdk_output_limit_wdrc_id, i);
                    mpo.setValue(ChipUtil.checkSetMPORange(ChipConstant.MPO_6_HZ[i] - 60));
                }
                runSdkInitStep4(side);
            }
        } catch (ArkException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets all 16 low and high gains to 30, then writes thresholds from the two 6_HZ tables minus
     * 20. Unlike writeCrossoverFrequencies, the gains are not saved first and stay at 30
     * afterwards.
     */
    private void writeLevelThresholds() {
        if (BluetoothHelper.isServiceNull()) {
            ToastUtil.info("蓝牙没工作，还怎么go2WriteAllCrossover");
            return;
        }
        List<ChipProfileModel.Side> targets = new ArrayList<>();
        if (BluetoothHelper.isLeftConnected()) {
            targets.add(ChipProfileModel.Side.Left);
        }
        if (BluetoothHelper.isRightConnected()){
            targets.add(ChipProfileModel.Side.Right);
        }

        try {
            for (ChipProfileModel.Side side : targets) {
                ChipProfileModel model = BluetoothHelper.getChipProfile(side);
                if (model == null) {
                    ToastUtil.error("model为空，怎么修改CrossoverFrequency2");
                    continue;
                }

                //设置增益
                for (int i = 0; i < 16; i++) {
                    Parameter lowGain = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i);
                    Parameter hiGain = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i);
                    lowGain.setValue(ChipUtil.checkSetG35Range(30));
                    hiGain.setValue(ChipUtil.checkSetG95Range(30));
                }
                runSdkInitStep4(side);

                //设置阈值
                for (int i = 0; i < 16; i++) {
                    Parameter lowThreshold = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_level_threshold_id, i);
                    Parameter highThreshold = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_level_threshold_id, i);
                    lowThreshold.setValue(ChipUtil.checkSetLowerThresholdRange(ChipConstant.LOWER_THRESHOLD_6_HZ[i] - 20));
                    highThreshold.setValue(ChipUtil.checkSetUpperThresholdRange(ChipConstant.UPPER_THRESHOLD_6_HZ[i] - 20));
                }
                runSdkInitStep4(side);
            }
        } catch (ArkException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Mode 2 writes crossovers, 4 writes output limits and 5 writes thresholds. Any other mode
     * writes nothing but still reports success with Code 0.
     */
    private void sendParameters(final int mode, final RequestCallback callback) {
        // Set synchronously before subscription, so it is already true while the write runs on the
        // io thread.
        isRequesting = true;
        Observable.create(
                new ObservableOnSubscribe<MdlBaseHttpResp>() {
                    @Override
                    public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) {
                        MdlBaseHttpResp result = new MdlBaseHttpResp();
                        // Code stays 0 on every path that reaches onNext; failures arrive only
                        // through onError.
                        result.Code = 0;

                        switch (mode) {
                            case 2:
                                writeCrossoverFrequencies();
                                break;
                            case 4:
                                writeMpoLimits();
                                break;
                            case 5:
                                writeLevelThresholds();
                                break;
                        }

                        ToastUtil.info("请求信号量UFM21。。。");
                        // The signal is taken only after the chosen write has returned, and it is
                        // released once the result has been handed to emitter.onNext. Because of
                        // observeOn, the callback itself runs later on the main thread.
                        waitForSignal();
                        ToastUtil.info("得到信号量UFM22。。。");

                        // The emitter never calls onComplete, so onNext is the only success signal
                        // the observer receives.
                        emitter.onNext(result);

                        releaseSignal();
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onNext(MdlBaseHttpResp value) {
                        ToastUtil.info("走了onNext....");
                        // isRequesting is cleared here and in onError.
                        isRequesting = false;
                        EventBusHelper.unregisterSafely(ChipParameterWriter.this);
                        callback.onSuccess(mode, value);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stores the Disposable in the inherited field, replacing any earlier one;
                        // the registration made here pairs with the unregister in onNext and
                        // onError.
                        disposable = d;
                        EventBusHelper.registerSafely(ChipParameterWriter.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        isRequesting = false;
                        EventBusHelper.unregisterSafely(ChipParameterWriter.this);
                        // Reached for any exception thrown by a write routine, including the
                        // RuntimeException wrapping an ArkException.
                        callback.onFailure(mode, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * requestCode doubles as the mode, so this method writes crossovers only when passed 2; with 4
     * or 5 it does the output-limit or threshold write instead.
     */
    public void applyCrossover(int requestCode, RequestCallback callback) {
        sendParameters(requestCode, callback);
    }

    public void applyOutputLimit(int requestCode, RequestCallback callback) {
        sendParameters(requestCode, callback);
    }

    public void applyThresholds(int requestCode, RequestCallback callback) {
        sendParameters(requestCode, callback);
    }

}
