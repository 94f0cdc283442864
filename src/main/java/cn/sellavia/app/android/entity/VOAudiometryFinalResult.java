/*
 * Result holder for an audiometry run. It has chart line sets, a list of averages, and four
 * int-to-int maps split by left or right ear and by hearing or uncomfortable values. Every
 * container starts empty, never null.
 */
package cn.sellavia.app.android.entity;

import android.util.SparseIntArray;

import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class VOAudiometryFinalResult {
    public List<LineDataSet> chartDataList = new ArrayList<>();
    public List<Integer> averageList = new ArrayList<>();

    /**
     * SparseIntArray.get returns 0 for a missing key unless a default is passed, so an absent key
     * looks like a stored 0.
     */
    public SparseIntArray leftHearingDB = new SparseIntArray();
    public SparseIntArray rightHearingDB = new SparseIntArray();
    public SparseIntArray leftUncomfortableDB = new SparseIntArray();
    public SparseIntArray rightUncomfortableDB = new SparseIntArray();

    public VOAudiometryFinalResult() {
    }

    @Override
    public String toString() {
        return "VOAudiometryFinalResult{" +
                "chartDataList=" + chartDataList +
                ", averageList=" + averageList +
                ", leftHearingDB=" + leftHearingDB +
                ", rightHearingDB=" + rightHearingDB +
                ", leftUncomfortableDB=" + leftUncomfortableDB +
                ", rightUncomfortableDB=" + rightUncomfortableDB +
                '}';
    }
}
