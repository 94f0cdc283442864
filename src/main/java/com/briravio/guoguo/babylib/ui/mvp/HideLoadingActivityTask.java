/*
 * Runnable posted by LoadingHelper that dismisses the loading dialog of the activity it was built
 * with.
 */
package com.briravio.guoguo.babylib.ui.mvp;

import android.app.Activity;

import app.resources.util.ToastUtil;

class HideLoadingActivityTask implements Runnable {

    final Activity activity;

    HideLoadingActivityTask(MvpView view, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtil.dismissLoadingDialog(activity);
    }
}
