/*
 * Adds result callbacks for send, code and update requests to FittingView; the code result carries
 * a String payload, and showLoading is redeclared from the parent.
 */
package cn.sellavia.app.android.ui.setting.view;

import cn.sellavia.app.android.ui.common.factoryreset.FittingView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

public interface SettingDeviceView extends FittingView {
    @Override
    void showLoading();

    void onSendResult(MdlBaseHttpResp resp);

    void onCodeResult(MdlBaseHttpResp<String> resp);

    void onUpdateResult(MdlBaseHttpResp resp);
}
