package common.lib.ui.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to onSingleClick unless it follows the previous one within MIN_INTERVAL_MS.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;
    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
