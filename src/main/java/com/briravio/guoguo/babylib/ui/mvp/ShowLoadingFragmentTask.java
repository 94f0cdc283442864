/*
 * Runnable posted by LoadingHelper that shows the loading dialog on the Fragment view's activity,
 * which is looked up only when the task runs.
 */
package com.briravio.guoguo.babylib.ui.mvp;

import androidx.fragment.app.Fragment;

import app.resources.R;
import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;

class ShowLoadingFragmentTask implements Runnable {

    final MvpView view;

    ShowLoadingFragmentTask(MvpView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ToastUtil.showLoadingDialog(((Fragment) view).getActivity(), ResUtil.getString(R.string.loading));
    }
}
