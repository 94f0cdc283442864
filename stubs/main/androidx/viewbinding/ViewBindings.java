/*
 * Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding, which no registry
 * here serves). PermissionX's generated dialog binding looks its views up through it.
 */
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Finds a view by id among the direct children of a root, or below them. */
public final class ViewBindings {
    private ViewBindings() {
    }

    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T view = group.getChildAt(i).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }
}
