package com.briravio.guoguo.babylib.ui.mvp;

import io.reactivex.disposables.Disposable;

/**
 * Holds one subscription for a model so a presenter can cancel it from detachView.
 */
public class DisposableHolder {

    public Disposable disposable;

    /**
     * The reference is cleared only when isDisposed() returns false; otherwise it stays set.
     */
    public void dispose(){
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
