package baselib.core.android.common.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to onSafeClick unless it follows the previous one within MIN_INTERVAL_MS.
 * Subclasses override onSafeClick, or under its other name onSingleClick.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;
    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public void onSafeClick(View v) {
        onSingleClick(v);
    }

    public void onSingleClick(View v) {
    }
}
