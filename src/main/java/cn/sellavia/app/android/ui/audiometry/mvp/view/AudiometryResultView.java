/*
 * Callbacks for the audiometry result screen, adding to FittingView the final result, an integer
 * progress value, device information strings, and save and error responses; hideLoading is
 * redeclared from FittingView.
 */
package cn.sellavia.app.android.ui.audiometry.mvp.view;

import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ui.common.factoryreset.FittingView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

public interface AudiometryResultView extends FittingView {

    void showFinalResult(MdlBaseHttpResp<VOAudiometryFinalResult> resp);

    void showProgress(int ret);

    void showDeviceInfo(String temp, String leftEarAdd, String rightEarAdd);

    @Override
    void hideLoading();

    void showSaveResult(MdlBaseHttpResp response);

    void showError(MdlBaseHttpResp response);
}
