/*
 * Presents audiometry results. It turns per-ear threshold and discomfort maps into upload records,
 * sends three kinds of requests through the model, and routes each response to the view by the
 * integer code passed with the request. It also builds the per-ear diagnosis text for the result
 * screen and runs a one-second countdown. Which ears are reported, and which dB ceiling applies,
 * come from the Bluetooth connection and chip profiles at call time. The countdown subscription is
 * the only state held: starting is refused while one exists, and it is cleared on completion,
 * error or detach.
 */
package cn.sellavia.app.android.ui.audiometry.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.entity.VOAudiometryResultItem;
import cn.sellavia.app.android.entity.VOProfileCollectionUser;
import cn.sellavia.app.android.ha.ChipConstant;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.audiometry.result.AudiometryResultPresenter;
import cn.sellavia.app.android.ui.audiometry.mvp.view.AudiometryResultView;
import cn.sellavia.app.android.ui.common.factoryreset.FittingController;

import app.bluetooth.BluetoothHelper;
import app.labels.SideLabels;
import app.labels.ThresholdLabels;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HearingResultPresenter extends FittingController<AudiometryResultView, AudiometryResultPresenter> {
    /**
     * Set in onSubscribe and nulled by disposeCountdown. startCountdown treats a non-null value as
     * "running", so it must be nulled when a countdown ends or no new one can start.
     */
    private Disposable countdownDisposable;

    public HearingResultPresenter(AudiometryResultView view) {
        this.view = view;
        this.model = new AudiometryResultPresenter();
    }

    /**
     * The subscription is disposed only when still active, and the field is always nulled.
     */
    private void disposeCountdown() {
        if (this.countdownDisposable != null && !this.countdownDisposable.isDisposed()) {
            this.countdownDisposable.dispose();
        }
        this.countdownDisposable = null;
    }

    /**
     * Builds one record per frequency key of the chosen ear's hearing map, in the map's ascending
     * key order. Frequencies present only in the discomfort map are not reported.
     */
    private List<VOAudiometryResultItem> buildResultItems(ChipProfileModel.Side side, VOAudiometryFinalResult result) {
        List<VOAudiometryResultItem> resultItems = new ArrayList<>();
        SparseIntArray hearingValues;
        SparseIntArray uncomfortableValues;
        if (side == ChipProfileModel.Side.Left) {
            hearingValues = result.leftHearingDB;
            uncomfortableValues = result.leftUncomfortableDB;
        } else {
            hearingValues = result.rightHearingDB;
            uncomfortableValues = result.rightUncomfortableDB;
        }

        int count = hearingValues.size();

        for(int i = 0; i < count; ++i) {
            int key = hearingValues.keyAt(i);
            VOAudiometryResultItem item = new VOAudiometryResultItem();
            item.auditoryThreshold = hearingValues.get(key);
            // A missing key reads as 0 here, which triggers the default lookup below.
            int value = uncomfortableValues.get(key);
            if (value == 0) {
                Integer mValue;
                // Falls back to the chip's default discomfort level for this frequency. If the
                // dictionary has none, value stays 0.
                if ((mValue = ChipConstant.DEFAULT_UNCOMFORTABLE_DICT.get(key)) != null) {
                    value = mValue;
                }
            }

            // Returns the stored level whenever the key exists, even one stored as 0, and the
            // looked-up default only when the key is absent. For example, with no entry at 2000,
            // the record gets DEFAULT_UNCOMFORTABLE_DICT's value for 2000, or 0 if it has none.
            item.uncomfortableLevel = uncomfortableValues.get(key, value);
            item.leftRight = SideLabels.getSideLabel(side);
            item.frequency = key;
            resultItems.add(item);
        }
        return resultItems;
    }

    @Override
    public void detachView() {
        super.detachView();
        // Runs after the view is detached, so later ticks no longer reach showProgress.
        this.disposeCountdown();
    }

    @Override
    protected void handleResponse(int code, MdlBaseHttpResp response) {
        super.handleResponse(code, response);
        // These are the request codes passed to the model below: 1 from uploadHearingParams, 2
        // from uploadResult and 3 from uploadItems.
        switch (code) {
            case 1:
                ToastUtil.show((Context) this.view);
                view.showSaveResult(response);
                break;
            case 2:
                view.showError(response);
                break;
            case 3:
                view.showFinalResult(response);
        }

    }

    /**
     * 上传耳机内部的参数
     */
    public void uploadHearingParams() {
        // Without a model nothing is sent and no loading indicator is shown.
        if (model == null) {
            return;
        }
        view.showLoading();

        Map<String, Object> param = ReadDeviceParamUtil.setupUploadParam("测听参数自动验配_听阈");
        // No parameter map means nothing to upload, so the loading indicator shown above must be
        // hidden here.
        if (param == null) {
            view.hideLoading();
            return;
        }
        model.queryAudiometry(1, param, this);
    }

    public void uploadResult(VOAudiometryFinalResult result, VOProfileCollectionUser patient) {
        if (model == null) {
            return;
        }
        view.showLoading();

        // The signed-in user's id is always sent as patientId. A separate patient, when given, is
        // added as patientDTO with selfFlag 0; otherwise selfFlag is 1.
        Map<String, Object> param = new HashMap<>();
        param.put("patientId", MyApp.instance.getUserInfo().uid);
        param.put("testTime", StringUtil.formatDate(new Date()));
        param.put("testTypeEnum", "传统_听阈");
        param.put("productType", "Dion");

        // Left presence is taken from isLeftConnected() and right presence from isRightConnected(). With both
        // present, left items precede right items in details.
        boolean hasLeftChip = BluetoothHelper.isLeftConnected();
        boolean hasRightChip = BluetoothHelper.isRightConnected();
        List<VOAudiometryResultItem> dataList = new ArrayList<>();
        String earType = "";
        if (hasLeftChip && hasRightChip) {
            earType = SideLabels.earBothBackend;
            dataList.addAll(buildResultItems(ChipProfileModel.Side.Left, result));
            dataList.addAll(buildResultItems(ChipProfileModel.Side.Right, result));
        } else if (hasLeftChip) {
            earType = SideLabels.earLeftBackend;
            dataList.addAll(buildResultItems(ChipProfileModel.Side.Left, result));
        } else if (hasRightChip) {
            earType = SideLabels.earRightBackend;
            dataList.addAll(buildResultItems(ChipProfileModel.Side.Right, result));
        }

        // An empty ear type means neither side was connected. No request is sent, and the loading
        // state is undone.
        if (!TextUtils.isEmpty(earType)) {
            param.put("earType", earType);
            param.put("details", dataList);
            if (patient != null) {
                param.put("patientDTO", patient);
                param.put("selfFlag", 0);
            } else {
                param.put("selfFlag", 1);
            }

            model.queryAudiometryDetail(2, param, this);
        } else {
            view.hideLoading();
            ToastUtil.info("什么鬼，该上传数据了，却断掉了！！！");
        }
    }

    public void uploadItems(List<MdlAudiometryItem> datas) {
        if (this.model != null) {
            this.view.showLoading();
            this.model.buildChartResult(3, datas, this);
        }
    }

    /**
     * Entry 0 of averageList is read as the left average and entry 1 as the right; 0 or less means
     * that ear has no result. If an ear with a result has no chip profile, the method returns
     * without updating the view.
     */
    public void showDiagnosis(VOAudiometryFinalResult result) {
        int leftAverageDB = result.averageList.get(0);
        int rightAverageDB = result.averageList.get(1);
        String leftThreshold = ThresholdLabels.getEarThresholdLabel(11);
        String rightThreshold = ThresholdLabels.getEarThresholdLabel(21);
        String bilateralTitle = "";
        String leftFormat = "";
        String rightFormat = "";
        // Ceiling for the greater_or_equal prefix: 95 when the chip's productID is 0, otherwise
        // 105.
        int maxLimitDB;
        // With both ears present, the title joins both diagnosis messages on two lines. The
        // per-side texts set here are replaced in the blocks below, so only the title keeps them.
        if (leftAverageDB > 0 && rightAverageDB > 0) {
            leftFormat = ChipUtil.getDiagnoseMsg(leftThreshold, leftAverageDB);
            rightFormat = ChipUtil.getDiagnoseMsg(rightThreshold, rightAverageDB);
            bilateralTitle = StringUtil.format("%s\n%s", leftFormat, rightFormat);
        }

        if (leftAverageDB > 0) {
            ChipProfileModel leftProfile = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left);
            if (leftProfile == null) {
                return;
            }

            maxLimitDB = leftProfile.productID == 0 ? 95 : 105;
            // With only the left ear present, the title is the left ear's single diagnosis
            // message.
            if (rightAverageDB <= 0) {
                bilateralTitle = ChipUtil.getDiagnoseMsg(leftThreshold, leftAverageDB);
            }
            // If checkShowHearingDB rejects the average, the left text is empty. For example, with
            // productID 0 and an average of 100: 100 >= 95, so the text is the greater_or_equal
            // string, 100dB, a new line and the left label. An average of 80 gives just 80dB and
            // the label.
            if (ChipUtil.checkShowHearingDB(leftAverageDB)) {
                if (leftAverageDB >= maxLimitDB) {
                    leftFormat = StringUtil.format("%s%ddB\n%s", ResUtil.getString(R.string.greater_or_equal), leftAverageDB, leftThreshold);
                } else {
                    leftFormat = StringUtil.format("%ddB\n%s", leftAverageDB, leftThreshold);
                }
            } else {
                leftFormat = "";
            }
        }

        if (rightAverageDB > 0) {
            ChipProfileModel rightProfile = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right);
            if (rightProfile == null) {
                return;
            }

            // Same rules as the left ear, using the right chip's productID.
            maxLimitDB = rightProfile.productID == 0 ? 95 : 105;
            if (leftAverageDB <= 0) {
                bilateralTitle = ChipUtil.getDiagnoseMsg(rightThreshold, rightAverageDB);
            }
            if (ChipUtil.checkShowHearingDB(rightAverageDB)) {
                if (rightAverageDB >= maxLimitDB) {
                    rightFormat = StringUtil.format("%s%ddB\n%s", ResUtil.getString(R.string.greater_or_equal), rightAverageDB, rightThreshold);
                } else {
                    rightFormat = StringUtil.format("%ddB\n%s", rightAverageDB, rightThreshold);
                }
            } else {
                rightFormat = "";
            }
        }

        // When neither average is above 0, all three strings passed here are empty.
        view.showDeviceInfo(bilateralTitle, leftFormat, rightFormat);
    }

    /**
     * Counts down from seconds to 0, one value per second, starting immediately. A call while a
     * countdown is running is ignored.
     */
    public void startCountdown(final int seconds) {
        if (this.countdownDisposable != null) {
            return;
        }

        // take(seconds + 1) keeps ticks 0 through seconds. With seconds 3 the view gets 3, 2, 1, 0
        // and then onComplete runs. observeOn delivers each value on the main thread.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) {
                        // Tick n (0, 1, 2, ...) becomes seconds minus n.
                        return seconds - aLong.intValue();
                    }
                })
                .take(seconds + 1)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onComplete() {
                        // Clearing the field on completion lets a later startCountdown run again.
                        HearingResultPresenter.this.disposeCountdown();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        view.showProgress(integer);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so detachView and the terminal callbacks can cancel the interval.
                        countdownDisposable = disposable;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        HearingResultPresenter.this.disposeCountdown();
                    }
                });
    }
}
