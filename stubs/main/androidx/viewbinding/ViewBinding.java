/*
 * Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, which no registry
 * here serves). PermissionX's default dialog names this one interface.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding of an inflated layout: its root view. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
