/*
 * Builds chart data for uncomfortable-level rows off the main thread and hands it back to a
 * RequestCallback. Rows with mode 12 feed the left ear and rows with mode 22 feed the right. Each
 * ear gets a per-frequency dB map, an average over a fixed frequency subset and one labelled data
 * set, all packed in a VOAudiometryFinalResult inside a response with Code 0.
 */
package cn.sellavia.app.android.ui.audiometry.result;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ha.ChipConstant;

import com.github.mikephil.charting.data.Entry;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;

import app.device.AppHelper;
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

public class UncomfortableChartPresenter extends DisposableHolder {

    public void buildUncomfortableChart(final int requestCode, final List<MdlAudiometryItem> rows, final RequestCallback callback) {
        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {
            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) {
                MdlBaseHttpResp response = new MdlBaseHttpResp<>();
                response.Code = 0;
                // Null or empty input still answers with Code 0, leaving Data unset.
                if (rows == null || rows.isEmpty()) {
                    emitter.onNext(response);
                    return;
                }

                VOAudiometryFinalResult voResult = new VOAudiometryFinalResult();
                //左耳
                List<Entry> leftRowList = new ArrayList<>();
                //右耳
                List<Entry> rightRowList = new ArrayList<>();
                float sumLeft = 0, sumRight = 0;
                for (int m = 0; m < rows.size(); m++) {
                    MdlAudiometryItem item = rows.get(m);
                    // A frequency absent from CHART_DATA_X gives x = 0 and is still plotted,
                    // unlike the skip in TestRecordPresenter.
                    int x = ChipConstant.CHART_DATA_X.indexOf(item.frequency) + 1;
                    // Other modes are ignored. A repeated frequency overwrites its map value, but
                    // the sum and the chart take every copy.
                    if (item.mode == 12) {
                        //原始数据
                        voResult.leftUncomfortableDB.put(item.frequency, item.db);
                        //均值
                        if (ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.contains(item.frequency)) {
                            sumLeft += item.db;
                        }
                        //图表
                        leftRowList.add(new Entry(x, item.db, ResUtil.getDrawable(R.drawable.ic_mode_left_uncomfortable)));
                    } else if (item.mode == 22) {
                        //原始数据
                        voResult.rightUncomfortableDB.put(item.frequency, item.db);
                        //均值
                        if (ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.contains(item.frequency)) {
                            sumRight += item.db;
                        }
                        //图表
                        rightRowList.add(new Entry(x, item.db, ResUtil.getDrawable(R.drawable.ic_mode_right_uncomfortable)));
                    }
                }

                // Index 0 is the left average and index 1 the right. Each sum is divided by the
                // averaging list size, not by the rows found, so left values 60 and 70 with four
                // averaging frequencies give 130 / 4 = 32.5, cast to 32.
                voResult.averageList.add((int) (sumLeft / ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.size()));
                voResult.averageList.add((int) (sumRight / ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.size()));

                String leftLabel = ResUtil.getString(R.string.ear_left) +
                        ResUtil.getString(R.string.uncomfortable_threshold);
                // The left set is added before the right, so chartDataList index 0 is always the
                // left ear, empty or not.
                voResult.chartDataList.add(AppHelper.createDataSet(leftRowList, ResUtil.getColor(R.color.transparency_half_blue), leftLabel));

                String rightLabel = ResUtil.getString(R.string.ear_right) +
                        ResUtil.getString(R.string.uncomfortable_threshold);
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
                        // The subscription is kept in the inherited DisposableHolder field for
                        // later disposal.
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
