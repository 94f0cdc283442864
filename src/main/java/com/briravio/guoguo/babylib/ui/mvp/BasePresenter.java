/*
 * Routes HTTP results from RequestCallback to a subclass's handleResponse according to the
 * response code, and releases the model's subscription when the screen goes away. The view must be
 * a Fragment or an Activity, and results that arrive after detachView or after the host activity
 * is destroyed are dropped. Code 0 and ordinary error codes both reach handleResponse, while 401
 * opens login instead. Transport errors become synthetic responses with codes 501, 502 or 503, so
 * subclasses handle every outcome in one place.
 */
package com.briravio.guoguo.babylib.ui.mvp;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.resources.R;
import app.resources.callback.RequestCallback;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.AppState;

public abstract class BasePresenter<MVP_V extends MvpView, MVP_M extends DisposableHolder> implements RequestCallback<MdlBaseHttpResp> {

    protected MVP_M model;
    protected MVP_V view;

    /**
     * The view counts as gone when it is null, when a Fragment has no activity, or when the
     * activity is destroyed. Any view that is not a Fragment is cast to Activity.
     */
    protected boolean isViewDetached() {
        if (view == null) {
            return true;
        }
        Activity activity;
        if (view instanceof Fragment) {
            activity = ((Fragment) view).getActivity();
        } else {
            activity = (Activity) view;
        }
        return activity == null || activity.isDestroyed();
    }

    /**
     * Callbacks that arrive after this stop at isViewDetached.
     */
    public void detachView(){
        if(view != null){
            view = null;
        }
        if(model != null){
            model.dispose();
        }
    }

    @Override
    public void onResponse(int id, MdlBaseHttpResp response) {
        // The loading dialog is left alone for null responses and for screens that are already
        // gone.
        if (response == null || isViewDetached()) {
            return;
        }
        view.hideLoading();
        switch (response.Code) {
            case 0:
                handleResponse(id, response);
                break;
            // A 401 never reaches handleResponse; the view's activity is handed to the login flow.
            case 401:
                ToastUtil.log("needLogin-----需要重新登录--------------");
                if (view instanceof Fragment) {
                    Activity activity = ((Fragment) view).getActivity();
                    StringUtil.toLogin(activity);
                } else if(view instanceof Activity){
                    StringUtil.toLogin((Activity) view);
                }
                break;
            // The server message is shown, and the subclass still gets the response so it sees the
            // failure.
            default:
                ToastUtil.showToast(response.Message);
                handleResponse(id, response);
        }
    }

    protected abstract void handleResponse(int id, MdlBaseHttpResp response);

    @Override
    public void onError2(int id, Throwable t) {
        ToastUtil.log("--出错了--:%s", t.getMessage());
        if (isViewDetached()) {
            return;
        }
        view.hideLoading();
        if(AppState.offlineControl) {
            ToastUtil.showToastRes(R.string.offline_control);
            return;
        }

        if (t.getMessage() != null && t.getMessage().startsWith("Canceled")) {
            handleResponse(id, new MdlBaseHttpResp<>(502));
            return;
        }

        if (isNetworkError(t.getMessage())) {
            ToastUtil.showToastRes(R.string.network_error);
            StringUtil.sleep(500L);
            handleResponse(id, new MdlBaseHttpResp<>(501));
        } else if (view != null) {
            ToastUtil.showToast(t.getMessage());
            handleResponse(id, new MdlBaseHttpResp<>(503));
        } else {
           try{
               throw new Exception(t);
           }catch (Exception e){
               e.printStackTrace();
           }
        }
    }

    // Recognises connection failures by the start of the error message
    private boolean isNetworkError(String message) {
        if(TextUtils.isEmpty(message)){
            return false;
        }

        if(message.startsWith("Unable to resolve host") || message.startsWith("timeout") || message.startsWith("Failed to connect to") || message.startsWith("failed to connect to")){
            return true;
        }
        return false;
    }
}
