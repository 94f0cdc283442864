/*
 * Shows one ear's audiometry thresholds as a line chart, with an average-based diagnosis and a
 * countdown button. The constructor only stores its inputs. onCreate sizes the window, then
 * loadChartEntries fills entries and averageDb from the items matching mode, then setupViews reads
 * both to set the texts and chart and starts a 5-second countdown. The countdown's Disposable is
 * shared by startCountdown, disposeSubscription and onDetachedFromWindow. The dialog closes either
 * from the Go button, which first calls the listener, or when the countdown ends.
 */
package cn.sellavia.app.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.util.ResUtil;
import app.resources.listener.OnViewClickListener;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.ha.ChipConstant;
import cn.sellavia.app.android.ha.util.ChipUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import app.device.AppHelper;
import app.labels.ThresholdLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/*
    生成测听结果曲线图
 */
public class AudiometryResultDialog extends AlertDialog {

    /**
     * Assigned in setupViews before startCountdown runs, because every countdown tick writes its
     * text.
     */
    private Button goButton;
    private OnGoListener listener;
    /**
     * Non-null while a countdown subscription is live; it blocks a second start and is cleared by
     * disposeSubscription.
     */
    private Disposable disposable;
    /**
     * Filled by loadChartEntries, which appends and never clears.
     */
    private List<Entry> entries = new ArrayList<>();
    private int averageDb;             //平均dB
    private List<MdlAudiometryItem> items;
    /**
     * Selects which items are charted and which ear label is used; only the values 11 and 21
     * enable the diagnosis text.
     */
    private int mode;
    /**
     * Used only for the label appended to the countdown button text.
     */
    private int side;

    /*
        构造函数
    */
    public AudiometryResultDialog(@NonNull Context context, int mode, int side, List<MdlAudiometryItem> items, OnGoListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.items = items;
        this.mode = mode;
        this.side = side;
    }

    /*
         解析测听得出的数据
     */
    private void loadChartEntries() {
        int averageSum = 0;
        for (MdlAudiometryItem db : items) {
            if (db.mode == mode) {
                // The x position is the frequency's index in CHART_DATA_X plus one, so the first
                // listed frequency plots at x=1 and an unlisted one at x=0.
                int index = ChipConstant.CHART_DATA_X.indexOf(db.frequency) + 1;
                Entry entry = new Entry(index, db.db, ResUtil.getDrawable(R.drawable.ic_mode_left_hearing));
                entries.add(entry);
                //四个频率的db相加
                if (ChipConstant.FREQUENCY_LIST_OF_HEARING_AVERAGE.contains(db.frequency)) {
                    averageSum += db.db;
                }
            }
        }
        // The sum is always divided by 4, however many averaging frequencies matched, and integer
        // division truncates: 20+30+40+51=141 gives 35.
        averageDb = averageSum / 4;
    }

    /*
        配置测听结果曲线图
     */
    private void setupChart() {
        String earTagName = ThresholdLabels.getEarThresholdLabel(mode);
        LineChart chartData = findViewById(R.id.chartData);
        AppHelper.setupChart(chartData, ChipUtil.getChatXLabels(), 20, 120, true);
        LineDataSet dataSet = AppHelper.createDataSet(entries, ResUtil.getColor(R.color.blue), earTagName);
        chartData.setData(new LineData(dataSet));
    }

    /*
        配置结果界面
     */
    private void setupViews() {
        String earTagName = ThresholdLabels.getEarThresholdLabel(mode);
        TextView tvDiagnose = findViewById(R.id.tvDiagnose);
        // For every other mode the diagnosis view is hidden.
        if (mode == 11 || mode == 21) {
            String diagnoseMsg = ChipUtil.getDiagnoseMsg(earTagName, averageDb);
            if (!TextUtils.isEmpty(diagnoseMsg)) {
                tvDiagnose.setVisibility(View.VISIBLE);
                tvDiagnose.setText(diagnoseMsg);//诊断
            } else {
                tvDiagnose.setVisibility(View.GONE);
            }
        } else {
            tvDiagnose.setVisibility(View.GONE);
        }


        // This view is only ever made visible here; when the check fails it keeps its layout
        // visibility.
        if (ChipUtil.checkShowHearingDB(averageDb)) {
            TextView tvHearingThreshold = findViewById(R.id.tvHearingThreshold);
            tvHearingThreshold.setVisibility(View.VISIBLE);
            tvHearingThreshold.setText(averageDb + "dB" + "\n" + earTagName);//听力
        }

        goButton = findViewById(R.id.btnGo);
        goButton.setOnClickListener(new GoClickListener());
        setupChart();
        // The countdown shows 5 down to 0 and then closes the dialog.
        startCountdown(5);
    }


    private class GoClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.btnGo) {
                listener.onGo();//结果
                dismiss();//关闭对话框
            }
        }
    }

    /*
        显示计数时间
     */
    private void updateButtonText(int time) {
        // The formatted countdown string is followed by the label for side.
        String text = ResUtil.getString(R.string.auto_audiometry, time) + ThresholdLabels.getThresholdLabel(side);
        goButton.setText(text);
    }

    /*
        开启倒计时
     */
    private void startCountdown(final int startTime) {
        // Prevents a second interval from running if a subscription already exists.
        if (disposable != null) {
            return;
        }
        // Sets the start value at once; the first interval tick arrives at delay 0 and sets the
        // same value again.
        updateButtonText(startTime);
        //订阅
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) {
                        // Ticks 0,1,2,… map to 5,4,3,…; take(startTime + 1) stops after the value
                        // 0, which is six emissions for startTime 5.
                        return startTime - aLong.intValue();
                    }
                })
                .take(startTime + 1)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Storing the handle here lets the guard and disposeSubscription see it
                        // before the first tick arrives.
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Integer time) {
                        updateButtonText(time);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        disposeSubscription();
                    }

                    @Override
                    public void onComplete() {
                        disposeSubscription();
                        // When the countdown ends the dialog closes without calling listener.onGo,
                        // which only the Go button triggers.
                        dismiss();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(20, 0, 20, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // 设定内容布局
        setContentView(R.layout.dialog_audiometry_result);
        //解析测听得到的数据
        loadChartEntries();
        // Must run after loadChartEntries, since setupViews reads averageDb and setupChart reads
        // entries.
        setupViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so its ticks no longer update the button once the window is gone.
        disposeSubscription();
    }

    private void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    public interface OnGoListener {
        void onGo();
    }
}
