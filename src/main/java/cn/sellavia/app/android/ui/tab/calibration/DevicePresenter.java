/*
 * Drives two requests for the device screen. One toggles sound processing on one side through
 * DeviceSwitchRequest, and the other binds a device address to the logged-in user on the server.
 * Both requests use this presenter as their callback, so results come back through onResponse,
 * which sends the user to login on code 401 and hands every other code to handleResponse. In
 * handleResponse the request code picks the view method. Before sending, bindDevice checks the
 * preference store and skips addresses that are already bound or that carry a failure tag equal to
 * the current date tag.
 */
package cn.sellavia.app.android.ui.tab.calibration;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.device.AppHelper;
import app.device.PreferenceStore;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.common.factoryreset.FactoryResetPresenter;
import cn.sellavia.app.android.ui.tab.request.DeviceSwitchRequest;
import cn.sellavia.app.android.ui.tab.mvp.view.DoSwitchView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 设备开关与绑定的业务处理
 */
public class DevicePresenter extends FactoryResetPresenter<DoSwitchView, DeviceSwitchRequest> {

    public DevicePresenter(DoSwitchView view) {
        this.view = view;
        model = new DeviceSwitchRequest();
    }

    @Override
    public void onResponse(int requestCode, MdlBaseHttpResp resp) {
        // A null response or a detached view ends handling before hideLoading, so no view method
        // is called.
        if (resp == null || isViewDetached()) {
            return;
        }
        view.hideLoading();
        // Code 0 and every code other than 401 take the same path. Only 401 skips handleResponse
        // and opens the login screen, from the hosting Fragment's activity or from the Activity
        // itself.
        if (resp.Code == 0) {
            handleResponse(requestCode, resp);
        } else if (resp.Code == 401) {//.你需要重新登录
            ToastUtil.logInfo("needLogin-----需要重新登录--------------");
            if (view instanceof Fragment) {
                StringUtil.toLogin(((Fragment) view).getActivity());
            } else if (view instanceof Activity) {
                StringUtil.toLogin(((Activity) view));
            }
        } else {
            handleResponse(requestCode, resp);
        }
    }

    @Override
    protected void handleResponse(int requestCode, MdlBaseHttpResp resp) {
        super.handleResponse(requestCode, resp);
        // Code 2 is the bind request sent by bindDevice, and code 4 is the switch request sent by
        // setSwitch.
        switch (requestCode) {
            case 2:
                view.onSwitchSaved(resp);
                break;
            case 4:
                ((DoSwitchView) view).onSwitchLoaded(resp);
                break;
        }
    }

    /**
     * Request code 4 is fixed here so the result reaches onSwitchLoaded; flag true turns the
     * DeviceSwitchRequest features on and false turns them off.
     */
    public void setSwitch(ChipProfileModel.Side side, boolean flag) {
        if (model == null) {
            return;
        }
        //.需要设置下
        ((DeviceSwitchRequest) model).setSwitch(4, side, flag, this);
    }

    /**
     * 绑定设备,需要单独进行处理，不用跟其他网络业务绑定。绑定失败了，下次再来
     */
    public void bindDevice(String address) {
        if (model == null) {
            return;
        }
        //.地址即使为空，也需要进行报告，去看看是哪里的问题。
        if (TextUtils.equals("retail", "qc")) {
            ToastUtil.logDebug("--质检模式下，不绑定设备--");
            return;
        }
        //.地址其实不能为空，应该报告错误
        if (TextUtils.isEmpty(address)) {
            AppHelper.reportError("需要绑定设备时，address为空");
            return;
        }
        //.如果绑定过了就不需要去绑定了。
        Set<String> set = PreferenceStore.getStringSet("_BONDED_ADDRESS");
        boolean contains = set.contains(address);
        if (contains) {
            ToastUtil.logDebug("--这个设备【%s】当前用户已经绑定过了，不需要再次绑定--", address);
            return;
        }
        //.本周已经绑定失败了，跳过
        String failedTag = "_BONDED_FAILED_ADDRESS_" + address;
        String beforeTag = PreferenceStore.getString(failedTag);
        String currentTag = AppHelper.dateTag();
        if (!TextUtils.isEmpty(beforeTag) && TextUtils.equals(beforeTag, currentTag)) {
            ToastUtil.logDebug("--这个设备【%s】本周绑定失败了，本周内就不给尝试的机会了--", address);
            return;
        }
        //.需要绑定
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PreferenceStore.getUserInfo().uid);
        map.put("mac", address);
        // Sent with request code 2, so the server reply reaches view.onSwitchSaved.
        model.uploadParams(2, map, this);
    }

}
