/*
 * View callback that receives one untyped HTTP response result from a presenter.
 */
package cn.sellavia.app.android.ui.tab.mvp.view;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface ResultView extends MvpView {
    void onResult(MdlBaseHttpResp resp);
}
