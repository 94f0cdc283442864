/*
 * View contract that receives the response once a fitting write finishes.
 */
package cn.sellavia.app.android.ui.common.factoryreset;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface FittingView extends MvpView {

    void onFittingResult(MdlBaseHttpResp resp);

}
