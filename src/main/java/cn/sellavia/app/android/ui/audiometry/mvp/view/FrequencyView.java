/*
 * Callbacks for a frequency screen: an integer frequency, the final report response, and two
 * device message strings.
 */
package cn.sellavia.app.android.ui.audiometry.mvp.view;

import cn.sellavia.app.android.entity.VOAudiometryFinalResult;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface FrequencyView extends MvpView {
    void showFrequency(int frequency);

    void showFinalReport(MdlBaseHttpResp<VOAudiometryFinalResult> finalResult);

    void showDeviceMessage(String Aac, String Bat);
}
