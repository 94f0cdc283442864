/*
 * Returns false for any listener passed, matching the interface's default answer.
 */
package com.briravio.guoguo.babylib.dialogs;

public final class CommonDialogHelper {
    public static boolean shouldDismiss(CommonDialog.OnCommonDialogListener listener) {
        return false;
    }
}
