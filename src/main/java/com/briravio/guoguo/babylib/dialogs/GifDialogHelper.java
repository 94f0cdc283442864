package com.briravio.guoguo.babylib.dialogs;

public final class GifDialogHelper {
    /**
     * Always returns false, whatever listener is passed.
     */
    public static boolean shouldDismiss(GifDialog.GifDialogListener listener) {
        return false;
    }
}
