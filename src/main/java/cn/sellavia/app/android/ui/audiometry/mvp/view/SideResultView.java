/*
 * Callbacks for a per-side result screen extending FittingView: the side's final result, delete
 * and load responses, and result strings passed with a Side.
 */
package cn.sellavia.app.android.ui.audiometry.mvp.view;

import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ha.ChipProfileModel.Side;
import cn.sellavia.app.android.ui.common.factoryreset.FittingView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

public interface SideResultView extends FittingView {

    void showSideFinalResult(MdlBaseHttpResp<VOAudiometryFinalResult> resp);

    void showDeleteResult(MdlBaseHttpResp response);

    void showSideResult(Side mSide, String temp, String leftEarAdd);

    void showLoadResult(MdlBaseHttpResp response);
}
