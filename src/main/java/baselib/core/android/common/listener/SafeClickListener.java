package baselib.core.android.common.listener;

import android.view.View;

import common.lib.ui.base.listener.SingleClickListener;

/**
 * A SingleClickListener whose callers override onSafeClick, or under its other name onSingleClick.
 */
public abstract class SafeClickListener extends SingleClickListener {

    public void onSafeClick(View v) {
    }

    @Override
    public void onSingleClick(View v) {
        onSafeClick(v);
    }
}
