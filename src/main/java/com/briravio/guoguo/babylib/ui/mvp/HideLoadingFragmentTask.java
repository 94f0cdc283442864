/*
 * Runnable posted by LoadingHelper that dismisses the loading dialog, using the Fragment view's
 * context as it is when the task runs.
 */
package com.briravio.guoguo.babylib.ui.mvp;

import androidx.fragment.app.Fragment;

import app.resources.util.ToastUtil;

class HideLoadingFragmentTask implements Runnable {

    final MvpView view;

    HideLoadingFragmentTask(MvpView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ToastUtil.dismissLoadingDialog(((Fragment) view).getContext());
    }
}
