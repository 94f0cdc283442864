/*
 * Groups INR adjustment data: first-stage rows, crossover frequencies and second-stage rows. The
 * constructor creates all three lists empty, not null.
 */
package cn.sellavia.app.android.entity;

import java.util.ArrayList;
import java.util.List;

// 调整inr
public class VOUserDebugInrParam {

    public List<VOUserDebugInrFirstParam> firstParamList;

    public List<Integer> crossoverFreqList;

    public List<VOUserDebugInrSecondParam> secondParams;

    public VOUserDebugInrParam() {
        firstParamList = new ArrayList<>();
        crossoverFreqList = new ArrayList<>();
        secondParams = new ArrayList<>();
    }
}
