package com.briravio.guoguo.babylib.ui.mvp;

/**
 * Implementations must be an Activity or a Fragment. BasePresenter and LoadingHelper cast to one
 * of these.
 */
public interface MvpView {

    void hideLoading();

    /**
     * showLoading and showError both show the loading dialog: views and presenters use either
     * name, and a view may override either one.
     */
    default void showLoading() {
        showError();
    }

    default void showError() {
        LoadingHelper.showLoading(this);
    }
}
