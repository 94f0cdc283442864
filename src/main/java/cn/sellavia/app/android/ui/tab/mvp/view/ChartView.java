/*
 * Callback contract a presenter drives to give a chart view its line data sets, raw chart
 * responses and loading-state signals.
 */
package cn.sellavia.app.android.ui.tab.mvp.view;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

import java.util.List;

public interface ChartView extends MvpView {

    void showChart(List<ILineDataSet> dataSets);

    void onChartData(MdlBaseHttpResp resp);

    @Override
    void showLoading();
}
