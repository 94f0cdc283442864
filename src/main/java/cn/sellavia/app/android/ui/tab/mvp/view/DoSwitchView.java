/*
 * Extends the factory-reset view contract with callbacks for when a switch setting is saved and
 * when typed switch data arrives.
 */
package cn.sellavia.app.android.ui.tab.mvp.view;

import cn.sellavia.app.android.entity.VODoSwitch;
import cn.sellavia.app.android.ui.common.factoryreset.FactoryResetView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

public interface DoSwitchView extends FactoryResetView {
    void onSwitchSaved(MdlBaseHttpResp resp);

    void onSwitchLoaded(MdlBaseHttpResp<VODoSwitch> resp);
}
