package app.resources.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The one process-wide Handler on the main Looper. get, getHandler and getInstance all return it.
 * Besides post/postDelayed, callers send messages whose obj is a Runnable (with a what code they
 * later pass to removeMessages); handleMessage runs that Runnable.
 */
public class MainHandler extends Handler {

    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static Handler get() {
        return INSTANCE;
    }

    public static Handler getHandler() {
        return INSTANCE;
    }

    public static Handler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
