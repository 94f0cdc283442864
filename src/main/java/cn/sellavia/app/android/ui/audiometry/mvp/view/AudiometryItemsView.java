/*
 * Callbacks for a screen showing audiometry items: a raw HTTP response, the item list, a tone
 * volume, and test results addressed by ear position and frequency position.
 */
package cn.sellavia.app.android.ui.audiometry.mvp.view;

import cn.sellavia.app.android.entity.MdlAudiometryItem;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

import java.util.ArrayList;

public interface AudiometryItemsView extends MvpView {

    void showResponse(MdlBaseHttpResp response);

    void showItemList(ArrayList<MdlAudiometryItem> itemList);

    void showTone(double toneVolume);

    void showTestResults(int currentEarPosition, int currentFrequencyPosition, ArrayList<MdlAudiometryItem> itemList);
}
