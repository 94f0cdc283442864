/*
 * Screen contract used by presenters; showLoading defaults to the shared loading dialog.
 */
package com.briravio.guoguo.babylib.ui.mvp;

public interface MvpView {

    void hideLoading();

    default void showLoading() {
        LoadingHelper.showLoading(this);
    }
}
