/*
 * Receives the factory reset result, whose Data is the requested side or null for both ears.
 */
package cn.sellavia.app.android.ui.common.factoryreset;

import cn.sellavia.app.android.ha.ChipProfileModel;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface FactoryResetView extends MvpView {

    void onFactoryResetResult(MdlBaseHttpResp<ChipProfileModel.Side> resp);

}
