/*
 * Fetches audiometry data from TestSheetService and turns hearing-threshold rows into chart data.
 * queryAudiometry and queryAudiometryDetail send a parameter map to the service and report the
 * response or error to the RequestCallback under the caller's request code. buildChartResult
 * splits rows by mode into left and right ears, stores dB per frequency, averages a fixed
 * frequency subset and adds one labelled data set per ear. It does this work on an IO thread and
 * answers on the main thread.
 */
package cn.sellavia.app.android.ui.audiometry.result;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ha.ChipConstant;
import cn.sellavia.app.android.ui.common.factoryreset.FittingWriter;

import com.github.mikephil.charting.data.Entry;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import app.device.AppHelper;
import app.net.service.TestSheetService;
import app.resources.callback.RequestCallback;
import app.resources.util.ResUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudiometryResultPresenter extends FittingWriter {

    public void queryAudiometry(final int requestCode, final Map paramMap, final RequestCallback callback) {
        // Uses createPrescription; the response goes to the callback unchanged.
        TestSheetService.getInstance().createPrescription(paramMap, new Observer<MdlBaseHttpResp>() {

            @Override
            public void onNext(MdlBaseHttpResp mdlBaseHttpResp) {
                callback.onSuccess(requestCode, mdlBaseHttpResp);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestCode, e);
            }
        });
    }

    public void queryAudiometryDetail(final int requestCode, final Map paramMap, final RequestCallback callback) {
        // Same flow as queryAudiometry, but through createTestSheet.
        TestSheetService.getInstance().createTestSheet(paramMap, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onNext(MdlBaseHttpResp mdlBaseHttpResp) {
                callback.onSuccess(requestCode, mdlBaseHttpResp);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestCode, e);
            }
        });
    }

    public void buildChartResult(final int requestCode, final List<MdlAudiometryItem> rows, final RequestCallback callback) {
        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {
            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) {
                // Code 0 is set first, so null or empty rows still get a response with Code 0 and
                // no Data assigned.
                MdlBaseHttpResp response = new MdlBaseHttpResp<>();
                response.Code = 0;
                if (rows == null || rows.isEmpty()) {
                    emitter.onNext(response);
                    return;
                }

                VOAudiometryFinalResult voResult = new VOAudiometryFinalResult();
                List<Entry> leftRowList = new ArrayList<>();
                List<Entry> rightRowList = new ArrayList<>();

                // sumLeft and sumRight are ints declared in the loop header, so the averages below
                // use integer division.
                for (int m = 0, sumLeft = 0, sumRight = 0; m < rows.size(); m++) {
                    MdlAudiometryItem item = rows.get(m);
                    // x is the 1-based position of the frequency in CHART_DATA_X. A frequency not
                    // in that list gives indexOf -1, so x = 0, and the row is still plotted.
                    int x = ChipConstant.CHART_DATA_X.indexOf(item.frequency) + 1;
                    // Rows with other modes add nothing. A repeated frequency overwrites the map
                    // value, but the sum and the chart both take every copy.
                    if (item.mode == 11) {
                        voResult.leftHearingDB.put(item.frequency, item.db);
                        //均值
                        if (ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.contains(item.frequency)) {
                            sumLeft += item.db;
                        }
                        leftRowList.add(new Entry(x, item.db, ResUtil.getDrawable(R.drawable.ic_mode_left_hearing)));
                    } else if (item.mode == 21) {
                        voResult.rightHearingDB.put(item.frequency, item.db);
                        //均值
                        if (ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.contains(item.frequency)) {
                            sumRight += item.db;
                        }
                        rightRowList.add(new Entry(x, item.db, ResUtil.getDrawable(R.drawable.ic_mode_right_hearing)));
                    }

                    //放在最后一次处理
                    if (m == rows.size() - 1) {
                        voResult.averageList.add((int) (sumLeft / ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.size()));
                        voResult.averageList.add((int) (sumRight / ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.size()));
                    }
                }

                String leftLabel = ResUtil.getString(R.string.ear_left) +
                        ResUtil.getString(R.string.hearing_threshold);
                // Left is added before right, so chartDataList index 0 is the left ear even when
                // its entry list is empty.
                voResult.chartDataList.add(AppHelper.createDataSet(leftRowList, ResUtil.getColor(R.color.transparency_half_blue), leftLabel));

                String rightLabel = ResUtil.getString(R.string.ear_right) +
                        ResUtil.getString(R.string.hearing_threshold);
                voResult.chartDataList.add(AppHelper.createDataSet(rightRowList, ResUtil.getColor(R.color.transparency_half_red), rightLabel));

                response.Data = voResult;
                emitter.onNext(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onNext(MdlBaseHttpResp mdlBaseHttpResp) {
                        callback.onSuccess(requestCode, mdlBaseHttpResp);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
