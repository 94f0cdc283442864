/*
 * Starts factory resets as request type 26 through the model: both ears, both ears with kernel
 * flags, or one side. A type-26 response clears calibration fix times and scene index, then goes
 * to the view.
 */
package cn.sellavia.app.android.ui.common.factoryreset;

import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

public class FactoryResetPresenter<V extends FactoryResetView, M extends FactoryResetModel> extends BasePresenter<V, M> {
    @Override
    protected void handleResponse(int requestType, MdlBaseHttpResp resp) {
        if (requestType == 26) {
            ChipUtil.clearCalibrationFixTimesAndSceneIndex();
            view.onFactoryResetResult(resp);
        }
    }

    public void startFactoryReset() {
        // With no model attached, nothing is requested and no callback follows.
        if (model != null)
            model.requestFactoryReset(26, this);
    }

    public void startFactoryResetWithFlags(boolean setKernelFeatureOne, boolean setKernelFeatureTwo) {
        if (model != null)
            model.requestFactoryResetWithFlags(26, setKernelFeatureOne, setKernelFeatureTwo, this);
    }

    public void startFactoryResetForSide(ChipProfileModel.Side side) {
        if (model != null)
            model.requestFactoryResetForSide(26, side, this);
    }
}
