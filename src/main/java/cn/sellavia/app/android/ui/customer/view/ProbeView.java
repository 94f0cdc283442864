/*
 * The view side of the probe flow, which receives the server reply through showProbeResult.
 */
package cn.sellavia.app.android.ui.customer.view;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface ProbeView extends MvpView {
    void showProbeResult(MdlBaseHttpResp resp);
}
