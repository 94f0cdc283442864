/*
 * Callbacks that SetupPresenter drives: prescription data, write results and per-side boolean
 * arrays, plus hideLoading redeclared from MvpView.
 */
package cn.sellavia.app.android.ui.customer.view;

import cn.sellavia.app.android.entity.MdlPrescriptionResponse;
import cn.sellavia.app.android.ha.ChipProfileModel;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

import java.util.Map;

public interface SetupView extends MvpView {
    void showPrescription(MdlBaseHttpResp<MdlPrescriptionResponse> resp);

    void showWriteResult(MdlBaseHttpResp resp);

    @Override
    void hideLoading();

    /**
     * The map is keyed by ChipProfileModel.Side and holds one boolean array per side.
     */
    void showBatteryParams(MdlBaseHttpResp<Map<ChipProfileModel.Side, boolean[]>> mlResp);

}
