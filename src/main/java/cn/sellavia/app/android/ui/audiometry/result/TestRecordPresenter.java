/*
 * Runs test-record requests against TestSheetService and builds chart data from rows that carry
 * both a hearing threshold and an uncomfortable level per ear. The two request methods pass the
 * map to the service and forward the result with the request code. buildTestRecordChart sorts rows
 * by a left/right string, fills per-frequency maps for both measures, computes four averages and
 * assembles up to four data sets. It works on an IO thread and answers on the main thread.
 */
package cn.sellavia.app.android.ui.audiometry.result;

import android.text.TextUtils;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlTestRecordItem;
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

public class TestRecordPresenter extends FittingWriter {

    public void queryTestRecordSummary(final int requestCode, final Map paramMap, final RequestCallback callback) {
        // queryTestRecordSummary calls deleteTestSheet with the given map and reports its response
        // like the other request methods.
        TestSheetService.getInstance().deleteTestSheet(paramMap, new Observer<MdlBaseHttpResp>() {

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

    public void buildTestRecordChart(final int requestCode, final List<MdlTestRecordItem> rows, final RequestCallback callback) {
        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {
            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) {
                MdlBaseHttpResp response = new MdlBaseHttpResp<>();
                response.Code = 0;
                // Null or empty rows yield a response with Code 0 and no Data assigned.
                if (rows == null || rows.isEmpty()) {
                    emitter.onNext(response);
                    return;
                }

                VOAudiometryFinalResult voResult = new VOAudiometryFinalResult();
                List<Entry> leftRowList = new ArrayList<>();
                List<Entry> rightRowList = new ArrayList<>();
                List<Entry> leftUncomfortableList = new ArrayList<>();
                List<Entry> rightUncomfortableList = new ArrayList<>();
                // Float sums keep fractional input until the final int casts, which truncate
                // toward zero.
                float sumLeft = 0, sumRight = 0, sumLeftUncomfortable = 0, sumRightUncomfortable = 0;
                for (int m = 0; m < rows.size(); m++) {
                    MdlTestRecordItem item = rows.get(m);
                    // x is the 1-based index of the frequency in CHART_DATA_X; for example, the
                    // third listed frequency plots at x = 3.
                    int x = ChipConstant.CHART_DATA_X.indexOf(item.frequency) + 1;
                    // Frequencies missing from CHART_DATA_X give x = 0 and are skipped entirely,
                    // so they reach neither the maps, the averages nor the chart.
                    if (x < 1) {
                        continue;
                    }

                    // The side is compared with the app's left and right string resources; rows
                    // matching neither are ignored.
                    if (TextUtils.equals(item.leftRight, ResUtil.getString(R.string.left))) {
                        // Each matched row adds to both the threshold series and the uncomfortable
                        // series. A repeated frequency overwrites the map value but adds a second
                        // chart entry and counts twice in the sums.
                        voResult.leftHearingDB.put(item.frequency, item.auditoryThreshold);
                        leftRowList.add(new Entry(x, item.auditoryThreshold, ResUtil.getDrawable(R.drawable.ic_mode_left_hearing)));
                        voResult.leftUncomfortableDB.put(item.frequency, item.uncomfortableLevel);
                        leftUncomfortableList.add(new Entry(x, item.uncomfortableLevel, ResUtil.getDrawable(R.drawable.ic_mode_left_uncomfortable)));
                        //均值
                        if (ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.contains(item.frequency)) {
                            sumLeft += item.auditoryThreshold;
                            sumLeftUncomfortable += item.uncomfortableLevel;
                        }
                    } else if (TextUtils.equals(item.leftRight, ResUtil.getString(R.string.right))) {
                        voResult.rightHearingDB.put(item.frequency, item.auditoryThreshold);
                        rightRowList.add(new Entry(x, item.auditoryThreshold, ResUtil.getDrawable(R.drawable.ic_mode_right_hearing)));
                        voResult.rightUncomfortableDB.put(item.frequency, item.uncomfortableLevel);
                        rightUncomfortableList.add(new Entry(x, item.uncomfortableLevel, ResUtil.getDrawable(R.drawable.ic_mode_right_uncomfortable)));

                        //均值
                        if (ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.contains(item.frequency)) {
                            sumRight += item.auditoryThreshold;
                            sumRightUncomfortable += item.uncomfortableLevel;
                        }
                    }
                }
                // averageList holds four values in this order: left threshold, right threshold,
                // left uncomfortable, right uncomfortable. Each sum is divided by the averaging
                // list size: with four averaging frequencies and left thresholds 25, 30, 35 and
                // 40, 130 / 4 = 32.5 is cast to 32.
                voResult.averageList.add((int) (sumLeft / ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.size()));
                voResult.averageList.add((int) (sumRight / ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.size()));
                voResult.averageList.add((int) (sumLeftUncomfortable / ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.size()));
                voResult.averageList.add((int) (sumRightUncomfortable / ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.size()));

                String leftLabel = ResUtil.getString(R.string.ear_left) +
                        ResUtil.getString(R.string.hearing_threshold);
                // Both threshold data sets are always added, left first, even if an ear had no
                // rows.
                voResult.chartDataList.add(AppHelper.createDataSet(leftRowList, ResUtil.getColor(R.color.transparency_half_blue), leftLabel));

                String rightLabel = ResUtil.getString(R.string.ear_right) +
                        ResUtil.getString(R.string.hearing_threshold);
                voResult.chartDataList.add(AppHelper.createDataSet(rightRowList, ResUtil.getColor(R.color.transparency_half_red), rightLabel));

                //不舒适阈
                if (sumLeftUncomfortable != 0.0F) {
                    String leftUncomfortableLabel = ResUtil.getString(R.string.ear_left) +
                            ResUtil.getString(R.string.uncomfortable_threshold);
                    voResult.chartDataList.add(AppHelper.createDataSet(leftUncomfortableList, ResUtil.getColor(R.color.transparency_half_blue), leftUncomfortableLabel));
                }
                if (sumRightUncomfortable != 0.0F) {
                    String rightUncomfortableLabel = ResUtil.getString(R.string.ear_right) +
                            ResUtil.getString(R.string.uncomfortable_threshold);
                    voResult.chartDataList.add(AppHelper.createDataSet(rightUncomfortableList, ResUtil.getColor(R.color.transparency_half_red), rightUncomfortableLabel));
                }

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
                        // Only the most recent subscription stays in the inherited disposable
                        // field.
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void queryTestRecord(final int requestCode, final Map paramMap, final RequestCallback callback) {

        // queryTestRecord uses createPrescription, the same call as
        // AudiometryResultPresenter.queryAudiometry.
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

}
