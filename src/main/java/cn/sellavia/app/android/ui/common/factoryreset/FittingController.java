/*
 * Presenter that starts fitting writes through its writer model and hands the outcome to its view.
 * Both entry points use request code 16 and pass the presenter itself as the callback. Nothing
 * happens when no model is attached.
 */
package cn.sellavia.app.android.ui.common.factoryreset;

import android.util.SparseIntArray;

import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

public class FittingController<V0 extends FittingView, M0 extends FittingWriter> extends BasePresenter<V0, M0> {


    @Override
    protected void handleResponse(int requestCode, MdlBaseHttpResp resp) {
        // Only code-16 responses are handled. The chip's calibration fix times and scene index are
        // cleared before the view sees the result.
        if (requestCode == 16) {
            ChipUtil.clearCalibrationFixTimesAndSceneIndex();
            view.onFittingResult(resp);
        }
    }


    /**
     * 写入验配参数
     */
    public void fitWithResult(VOAudiometryFinalResult result) {
        if (model != null) {
            model.startFitting(16, result, this);
        }
    }



    public void fitWithHearingDB(SparseIntArray hearingDB, ChipProfileModel.Side deviceType) {
        if (model != null) {
            model.startFittingForSide(16, hearingDB, deviceType, this);
        }
    }
}
