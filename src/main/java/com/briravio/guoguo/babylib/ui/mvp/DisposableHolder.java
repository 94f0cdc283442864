package com.briravio.guoguo.babylib.ui.mvp;

import e.a.n.b;

/**
 * Holds one subscription for a model so a presenter can cancel it from detachView.
 */
public class DisposableHolder {

    public b disposable;

    /**
     * The reference is cleared only when f() returns false; otherwise it stays set.
     */
    public void dispose(){
        if(disposable != null && !disposable.f()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
