/*
 * Sends fitting data in two ways: saveGainLimits and saveGainSettings pass a parameter map to
 * TestSheetService, while writePrescription turns seek-bar positions into hearing levels and
 * computes low and high gain lists from them. Every path reports through a RequestCallback tagged
 * with the request code. Each stores its Disposable in the inherited disposable field, so the
 * latest request overwrites the earlier handle. writePrescription works on an io thread and calls
 * back on the main thread; the save methods leave threading to TestSheetService.
 */
package cn.sellavia.app.android.ui.setting.chip;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.net.service.TestSheetService;

import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.service.BaseChipService;
import cn.sellavia.app.android.ui.common.factoryreset.FittingWriter;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

import app.resources.callback.RequestCallback;

import java.util.Map;

public class ChipPrescriptionSender extends FittingWriter {

    /**
     * Hands params to createPrescription; the response or error goes to callback with requestCode
     * unchanged.
     */
    public void saveGainLimits(final int requestCode, Map params, final RequestCallback callback) {
        TestSheetService.getInstance().createPrescription(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onNext(MdlBaseHttpResp value) {
                callback.onSuccess(requestCode, value);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestCode, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same relay as saveGainLimits, but through createTestSheet.
     */
    public void saveGainSettings(final int requestCode, Map params, final RequestCallback callback) {
        TestSheetService.getInstance().createTestSheet(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onNext(MdlBaseHttpResp value) {
                callback.onSuccess(requestCode, value);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestCode, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds a text summary of prescribed gains for one side from seek bars keyed by frequency. A
     * null profile model ends the work without emitting, and errors are only printed, so in both
     * cases callback is never called.
     */
    public void writePrescription(final int requestCode, final SparseArray<AppCompatSeekBar> seekBarList, final ChipProfileModel.Side side, final RequestCallback callback) {
        Observable.create(
                new ObservableOnSubscribe<MdlBaseHttpResp>() {
                    @Override
                    public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) {
                        MdlBaseHttpResp result = new MdlBaseHttpResp();
                        result.Code = 0;
                        int[] values = ChipUtil.FREQUENCY_LIST_2;
                        int VALUES_LENGTH = values.length;
                        SparseIntArray realTimeParam = new SparseIntArray();
                        for (int i = 0; i < VALUES_LENGTH; i++) {
                            int freq = values[i];
                            // Frequencies with no seek bar are left out of realTimeParam rather
                            // than given a default.
                            SeekBar seekBar = seekBarList.get(freq);
                            if (null != seekBar) {
                                // Each progress step adds 5 above a floor of 25: progress 0 gives
                                // 25, progress 7 gives 60.
                                int targetHearing = seekBar.getProgress() * 5 + 25;
                                realTimeParam.put(freq, targetHearing);
                            }
                        }
                        //缺少首个频点时由后两个频点估算
                        if (realTimeParam.indexOfKey(ChipUtil.FREQUENCY_LIST_2[0]) == -1) {
                            // SparseIntArray.get yields 0 for an absent key, so a missing second
                            // or third frequency counts as 0. With 40 and 60 the estimate is
                            // 0.75*40 + 0.25*60 = 45, and any fraction is cut off by the int cast.
                            int oneKHearing = (int) (0.75 * realTimeParam.get(ChipUtil.FREQUENCY_LIST_2[1]) + 0.25 * realTimeParam.get(ChipUtil.FREQUENCY_LIST_2[2]));
                            realTimeParam.put(ChipUtil.FREQUENCY_LIST_2[0], oneKHearing);
                        }
                        ToastUtil.info("hearing 实时参数:%s", realTimeParam.toString());
                        ChipProfileModel Model = BaseChipService.serviceInstance.getProfileModel(side);
                        if (Model == null) {
                            ToastUtil.info("StaticAudiometryModel---model is Null");
                            return;
                        }
                        double[][] prescriptionData;
                        //区分时机配机模型
                        if (ChipUtil.checkCurrentIs6HZ(side)) {
                            // Both prescription routines must return low gains in row 0 and high
                            // gains in row 1, as read just below.
                            prescriptionData = ChipUtil.getPrescriptionArrayGain_6Freq(Model.name, realTimeParam);
                        } else {
                            prescriptionData = ChipUtil.getPrescriptionArray(Model.name, realTimeParam);
                        }
                        double[] gainListLow = prescriptionData[0];
                        double[] gainListHigh = prescriptionData[1];

                        // The low list's length bounds the loop for both lists, so the high list
                        // needs at least as many entries.
                        int length = gainListLow.length;
                        StringBuilder builderLow = new StringBuilder();
                        StringBuilder builderHigh = new StringBuilder();
                        for (int i = 0; i < length; i++) {
                            // Each gain is shifted by +30, truncated, passed through the range
                            // check and shifted back. For example, 12.7 becomes 42, and if the
                            // check leaves 42 unchanged, 12 is appended.
                            builderLow.append(ChipUtil.checkSetG35Range((int) (gainListLow[i] + 30.0)) - 30);
                            builderLow.append(",");

                            builderHigh.append(ChipUtil.checkSetG95Range((int) (gainListHigh[i] + 30.0)) - 30);
                            builderHigh.append(",");
                        }
                        // Drops the trailing comma; with empty gain lists deleteCharAt(-1) throws,
                        // and the exception lands in onError.
                        builderLow.deleteCharAt(builderLow.length() - 1);
                        builderHigh.deleteCharAt(builderHigh.length() - 1);
                        // Data reads as G35: followed by the low list, a newline, G95: followed by
                        // the high list, a newline, then AGCO: 3, whose value is always 3.
                        result.Data = StringUtil.format("G35: %s\nG95: %s\nAGCO: %s",
                                builderLow.toString(), builderHigh.toString(), 3);
                        emitter.onNext(result);
                    }
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onNext(MdlBaseHttpResp value) {
                        callback.onSuccess(requestCode, value);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only printed; callback.onFailure is not called from this
                        // observer.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
