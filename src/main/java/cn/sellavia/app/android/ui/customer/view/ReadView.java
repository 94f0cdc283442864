/*
 * The view side of the read flow, which receives the server reply through showReadResult.
 */
package cn.sellavia.app.android.ui.customer.view;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface ReadView extends MvpView {
    void showReadResult(MdlBaseHttpResp resp);
}
