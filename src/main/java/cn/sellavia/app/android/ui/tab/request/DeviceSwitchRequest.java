/*
 * Runs the device feature switch and the device binding call, and reports each result to a
 * RequestCallback under the caller's request code. setSwitch does its chip work on an IO thread
 * and builds a local response instead of calling a server. It delivers that response on the main
 * thread and holds the isRequesting flag and an event bus registration for the whole request.
 * uploadParams forwards a parameter map to the product binding service. Both methods keep their
 * subscription in the inherited disposable field.
 */
package cn.sellavia.app.android.ui.tab.request;

import app.bluetooth.BluetoothHelper;
import app.net.service.ProductService;
import app.resources.callback.RequestCallback;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.VODoSwitch;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.common.factoryreset.FactoryResetModel;

import com.quarivik.Parameter;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 请求类，处理业务请求
 */
public class DeviceSwitchRequest extends FactoryResetModel {

    public void setSwitch(final int requestCode, final ChipProfileModel.Side side, final boolean flag,
                          final RequestCallback callback) {
        // Cleared in onNext or onError, so it stays true until a response or error has been delivered.
        isRequesting = true;
        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {

            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) throws Exception {
                // The success result is code 0 with a VODoSwitch that echoes the side and the
                // requested state; no network call is made.
                MdlBaseHttpResp resp = new MdlBaseHttpResp<>();
                resp.Code = 0;
                VODoSwitch vodSwitch = new VODoSwitch();
                vodSwitch.side = side;
                vodSwitch.on = flag;
                resp.Data = vodSwitch;
                ChipProfileModel model = BluetoothHelper.getChipProfile(side);
                if (model == null) {
                    //.没有
                    ToastUtil.showToast(R.string.device_no_connected);
                    // With no connected profile, the reply carries code -10 and the opposite of
                    // the requested state, so asking for on gives on false.
                    resp.Code = -10;
                    vodSwitch.on = !flag;
                    emitter.onNext(resp);
                    return;
                }
                //反馈消除
                Parameter parameter;
                parameter = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableFBC_param_id);
                // Feedback cancellation, expansion on all 16 channels and noise reduction all
                // follow flag: true writes 1 and false writes 0.
                parameter.setValue((!flag) ? 0 : 1);
                //扩频
                for (int m = 0; m < 16; m++) {
                    parameter = ChipUtil.getChipCurrentParameter(model, R.string.sdk_ExpansionEnable_wdrc_id, m);
                    parameter.setValue((!flag) ? 0 : 1);
                }
                //降噪
                parameter = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id);
                parameter.setValue((!flag) ? 0 : 1);
                // The reply is emitted only after waitForSignal returns, and releaseSignal runs
                // after emission. An exception thrown here, such as an ArkException from a
                // parameter lookup, goes to onError instead.
                runSdkInitStep4(side);
                waitForSignal();
                emitter.onNext(resp);
                releaseSignal();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<MdlBaseHttpResp>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering here happens before the work is scheduled on the IO thread,
                        // so this object stays on the bus while the switch is in progress.
                        disposable = d;
                        EventBusHelper.registerSafely(DeviceSwitchRequest.this);
                    }

                    @Override
                    public void onNext(MdlBaseHttpResp resp) {
                        ToastUtil.logInfo("走了onNext....");
                        isRequesting = false;
                        EventBusHelper.unregisterSafely(DeviceSwitchRequest.this);
                        callback.onResponse(requestCode, resp);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The flag and the bus registration are reset, and the callback gets the
                        // error with the same request code.
                        isRequesting = false;
                        EventBusHelper.unregisterSafely(DeviceSwitchRequest.this);
                        callback.onError(requestCode, e);
                    }
                });
    }

    public void uploadParams(final int requestCode, Map map, final RequestCallback callback) {
        // The map is passed unchanged to bindProduct, and the reply or error goes to the callback
        // with the given request code.
        ProductService.getInstance().bindProduct(map, new Observer<MdlBaseHttpResp>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp resp) {
                callback.onResponse(requestCode, resp);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                callback.onError(requestCode, e);
            }

        });

    }


}
