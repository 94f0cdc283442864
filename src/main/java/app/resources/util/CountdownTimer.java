package app.resources.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Repeating ticker on the main thread. start(initialDelayMs, periodMs, listener) calls onTick
 * first after initialDelayMs, then every periodMs, until cancel or stop. The value passed to
 * onTick is the time elapsed since start, in ms.
 */
public class CountdownTimer {

    public interface TickListener {
        void onTick(long value);
    }

    public interface Callback extends TickListener {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tickTask;

    public void start(long initialDelayMs, final long periodMs, final TickListener listener) {
        cancel();
        final long startTime = SystemClock.elapsedRealtime();
        tickTask = new Runnable() {
            @Override
            public void run() {
                if (tickTask != this) {
                    return;
                }
                handler.postDelayed(this, periodMs);
                listener.onTick(SystemClock.elapsedRealtime() - startTime);
            }
        };
        handler.postDelayed(tickTask, initialDelayMs);
    }

    public void cancel() {
        if (tickTask != null) {
            handler.removeCallbacks(tickTask);
            tickTask = null;
        }
    }

    public void stop() {
        cancel();
    }
}
