package cn.sellavia.app.android.ui.tab;

import android.app.Activity;
import android.app.Dialog;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.ScanDeviceDialog;
import cn.sellavia.app.android.ui.user.Screens;

import org.robolectric.shadows.ShadowDialog;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a user does to connect hearing aids from the Home tab: Connect, then the aid's row in the scan list. */
public final class Ears {
    private Ears() {
    }

    /** A stored logged-in patient with Bluetooth on starts the app; returns the tab screen. */
    public static TabActivity home(String phone) {
        AppRun.storeLoggedInUser(phone);
        AppRun.bluetoothOn();
        Activity tab = AppRun.start();
        assertEquals(TabActivity.class, tab.getClass());
        return (TabActivity) tab;
    }

    /** Taps the side's Connect button and picks the aid from the scan list, then lets the link come up. */
    public static void connect(TabActivity tab, Aids.Aid aid) {
        int panel = aid == Aids.left() ? R.id.viewLeft : R.id.viewRight;
        tab.findViewById(panel).findViewById(R.id.btnGo2Connect).performClick();
        AppRun.follow(tab);
        Dialog scan = ShadowDialog.getLatestDialog();
        assertTrue(scan instanceof ScanDeviceDialog);
        Screens.touch(scan.getWindow().getDecorView(), aid.name);
        AppRun.follow(tab);
        AppRun.settle(3000);
    }
}
