/*
 * Relays five requests to network services and reports each response or error to a RequestCallback
 * tagged with the caller's request code. Each method passes its arguments straight to one call on
 * UserService, UploadService or TestSheetService, using an identical anonymous Observer. All
 * observers write to the inherited disposable field, so it holds the handle of whichever request
 * subscribed most recently.
 */
package cn.sellavia.app.android.ui.setting.chip;

import app.net.service.TestSheetService;
import app.net.service.UploadService;
import app.net.service.UserService;

import cn.sellavia.app.android.ui.common.factoryreset.FactoryResetModel;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import app.resources.callback.RequestCallback;

import java.util.Map;

public class SettingRequester extends FactoryResetModel {

    /**
     * Sends params through UserService.logoff and relays the result without checking it.
     */
    public void postSettings(final int requestCode, Map params, final RequestCallback callback) {
        UserService.getInstance().logoff(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onNext(MdlBaseHttpResp value) {
                callback.onSuccess(requestCode, value);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                // onComplete does nothing here or in the other observers, so onNext and onError
                // are the only points where callback hears back.
                callback.onFailure(requestCode, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends params through UploadService.sendSimpleMail.
     */
    public void postProfile(final int requestCode, Map params, final RequestCallback callback) {
        UploadService.getInstance().sendSimpleMail(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onNext(MdlBaseHttpResp value) {
                callback.onSuccess(requestCode, value);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestCode, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends params through a second UserService call, distinct from the one postSettings uses.
     */
    public void updateSettings(final int requestCode, Map params, final RequestCallback callback) {
        UserService.getInstance().deleteWeChatBinding(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onNext(MdlBaseHttpResp value) {
                callback.onSuccess(requestCode, value);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestCode, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Uses the same createPrescription call as ChipPrescriptionSender.saveGainLimits and relays
     * the result the same way.
     */
    public void queryCustomSettings(final int requestCode, Map params, final RequestCallback callback) {
        TestSheetService.getInstance().createPrescription(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onNext(MdlBaseHttpResp value) {
                callback.onSuccess(requestCode, value);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestCode, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Passes key, not a map, to UploadService.uploadFile; the callback gets the response under
     * requestCode.
     */
    public void querySettingByKey(final int requestCode, String key, final RequestCallback callback) {
        UploadService.getInstance().uploadFile(key, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onNext(MdlBaseHttpResp value) {
                callback.onSuccess(requestCode, value);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestCode, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
