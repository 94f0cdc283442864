package cn.sellavia.app.android.ui.audiometry;

import android.app.Activity;
import android.content.Intent;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.tab.TabActivity;

import app.device.DeviceInitQueue;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a listener does in a hearing test: waits for the tone at the level chosen, then taps the button. */
final class Hearing {
    private static long lastTap;

    private Hearing() {
    }

    /**
     * The tone level (dB SPL) the aid plays for a hearing level, per the calibration table of a "Dion 3" aid:
     * 500 Hz: dB-108 (+10 with the tulip tip), 1000: dB-111 (+5), 2000: dB-108, 4000: dB-100, 6000: dB-94.
     */
    static int spl(int hz, int db, boolean tulips) {
        switch (hz) {
            case 500: return db - 108 + (tulips ? 10 : 0);
            case 1000: return db - 111 + (tulips ? 5 : 0);
            case 2000: return db - 108;
            case 4000: return db - 100;
            default: return db - 94;
        }
    }

    /** Waits (main looper time) until the aid plays hz at db, then taps the screen's button as a person would (taps 1.9 s apart). */
    static void tapAt(Activity test, Aids.Aid aid, int hz, int db, boolean tulips) {
        String want = hz + " Hz " + spl(hz, db, tulips) + " dB SPL";
        for (int i = 0; i < 900 && !want.equals(aid.tone); i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(aid.tones.toString(), want, aid.tone);
        long wait = lastTap + 1900 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTap = System.currentTimeMillis();
        test.findViewById(R.id.btnIHeard).performClick();
    }

    /** Runs the main looper while the given real time passes (the app's RxJava countdowns tick in real time). */
    static void waitReal(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) AppRun.settle(100);
    }

    /** Initialises the connected aids as the test screens do first (DeviceInitQueue). */
    static void initialise(Activity activity) {
        boolean[] done = new boolean[1];
        new DeviceInitQueue(activity, new DeviceInitQueue.DeviceInitListener() {
            @Override public void onSideStarted(ChipProfileModel.Side side) { }
            @Override public void onFinished() { done[0] = true; }
            @Override public void onTimeout() { }
        }).start();
        for (int i = 0; i < 20 && !done[0]; i++) AppRun.settle(1000);
        assertEquals(true, done[0]);
    }

    /** The intent the screen started for the tab screen goes to the running one (singleTask), as the system delivers it. */
    static TabActivity backToTab(Activity from, TabActivity tab) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(tab, next);
        AppRun.settle(1000);
        return tab;
    }
}
