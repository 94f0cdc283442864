/*
 * Adds query, modify and delete result callbacks, each taking an untyped MdlBaseHttpResp, to the
 * inherited factory-reset view callbacks.
 */
package cn.sellavia.app.android.ui.setting.view;

import cn.sellavia.app.android.ui.common.factoryreset.FactoryResetView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

public interface SettingResultView extends FactoryResetView {
    void onQueryResult(MdlBaseHttpResp resp);

    void onModifyResult(MdlBaseHttpResp resp);

    void onDeleteResult(MdlBaseHttpResp resp);
}
