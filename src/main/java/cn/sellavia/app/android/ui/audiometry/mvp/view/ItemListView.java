/*
 * Declares the item-list, tone and test-result callbacks of AudiometryItemsView, without its raw
 * response callback.
 */
package cn.sellavia.app.android.ui.audiometry.mvp.view;

import cn.sellavia.app.android.entity.MdlAudiometryItem;

import com.briravio.guoguo.babylib.ui.mvp.MvpView;

import java.util.ArrayList;

public interface ItemListView extends MvpView {
    void showItemList(ArrayList<MdlAudiometryItem> itemList);

    void showTone(double toneVolume);

    void showTestResults(int currentEarPosition, int currentFrequencyPosition, ArrayList<MdlAudiometryItem> itemList);
}
