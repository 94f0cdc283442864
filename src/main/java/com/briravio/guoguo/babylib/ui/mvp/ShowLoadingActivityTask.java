/*
 * Runnable posted by LoadingHelper that shows the loading dialog, with the shared loading text, on
 * the activity it was built with.
 */
package com.briravio.guoguo.babylib.ui.mvp;

import android.app.Activity;

import app.resources.R;
import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;

class ShowLoadingActivityTask implements Runnable {

    final Activity activity;

    ShowLoadingActivityTask(MvpView view, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtil.showLoadingDialog(activity, ResUtil.getString(R.string.loading));
    }
}
