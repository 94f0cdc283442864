/*
 * Final class holding one static bindView method, which takes a ChartView and has an empty body.
 */
package cn.sellavia.app.android.ui.tab.mvp.view;

public final class SwitchHelper {

    public static void bindView(ChartView view){
    }

}
