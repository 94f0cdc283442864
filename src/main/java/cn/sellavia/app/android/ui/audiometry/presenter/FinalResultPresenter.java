/*
 * Shows final levels for both ears, requests an uncomfortable-level chart, and drives a
 * once-per-second countdown. The countdown's Disposable is shared by startCountdown, its observer
 * and detachView, and it also acts as the "running" flag: a second start while one is live returns
 * at once. submitItems sends id 3, which handleResponse forwards to showFinalReport.
 */
package cn.sellavia.app.android.ui.audiometry.presenter;

import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ui.audiometry.mvp.view.FrequencyView;
import cn.sellavia.app.android.ui.audiometry.result.UncomfortableChartPresenter;

import app.labels.ThresholdLabels;
import app.resources.util.StringUtil;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FinalResultPresenter extends BasePresenter<FrequencyView, UncomfortableChartPresenter> {

    /**
     * Non-null from onSubscribe until disposeCountdown clears it, on completion, error or detach.
     */
    private Disposable disposable;

    public FinalResultPresenter(FrequencyView view) {
        this.view = view;
        this.model = new UncomfortableChartPresenter();
    }

    /**
     * disposable is disposed only when still active, and always set back to null, so
     * startCountdown can run again.
     */
    private void disposeCountdown(){
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    public void detachView() {
        super.detachView();

        // Stops the countdown so onNext no longer reaches the detached view.
        disposeCountdown();
    }

    @Override
    protected void handleResponse(int msgId, MdlBaseHttpResp resp) {
        // Only id 3 is handled, and there is no superclass call, so other ids are ignored.
        if(msgId == 3){
            ((FrequencyView)view).showFinalReport(resp);
        }
    }

    public void submitItems(List<MdlAudiometryItem> list){

        if(model != null){
            view.showLoading();
            model.buildUncomfortableChart(3, list, this);
        }
    }

    public void showFinalResult(VOAudiometryFinalResult result){

        // Index 0 is left and 1 is right. The level labels come from the fixed codes 12 and 22,
        // not from these values.
        int leftValue = result.averageList.get(0);

        int rightValue = result.averageList.get(1);

        String leftLevel = ThresholdLabels.getEarThresholdLabel(12);

        String rightLevel = ThresholdLabels.getEarThresholdLabel(22);

        // Each ear is shown only when above 0. For example, left 45 and right 0 gives "45dB\n"
        // plus the left label and "" for right. When both are 0, the view is not called.
        if(leftValue > 0 && rightValue > 0){

            String leftMsg = StringUtil.format("%ddB\n%s", leftValue, leftLevel);

            String rightMsg = StringUtil.format("%ddB\n%s", rightValue, rightLevel);

            view.showDeviceMessage(leftMsg, rightMsg);

        }else if(leftValue > 0){

            String leftMsg = StringUtil.format("%ddB\n%s", leftValue, leftLevel);

            view.showDeviceMessage(leftMsg, "");
        }else if(rightValue > 0){

            String rightMsg = StringUtil.format("%ddB\n%s", rightValue, rightLevel);

            view.showDeviceMessage("",rightMsg);
        }

    }

    /**
     * interval emits 0, 1, 2… starting immediately, map turns each into seconds minus elapsed, and
     * take(seconds + 1) stops after 0. For example, 3 gives 3, 2, 1, 0 and then onComplete. Work
     * runs on the io scheduler and is delivered on the main thread.
     */
    public void startCountdown(final int seconds) {
        if(disposable != null){
            return;
        }

        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long time) throws Exception {
                        return seconds - time.intValue();
                    }
                })
                .take(seconds + 1)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Assigned before the first emission, so the null guard blocks overlapping
                        // countdowns.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Integer time) {
                        ((FrequencyView)view).showFrequency(time);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the field lets a later startCountdown run again.
                        disposeCountdown();
                    }

                    @Override
                    public void onComplete() {
                        disposeCountdown();
                    }
                });
    }


}
