/*
 * Covers connecting from the scan dialog along two paths. The first enters the tabs as the course
 * does with both ears chosen. The scan opens by itself, lists only left aids with name, address
 * and signal, and after 8 s with no new aid connects the strongest; a tip then offers the right
 * ear, and its button opens a second scan. The second takes every aid out of range, lets the 20 s
 * scan run out, and follows the restart offer through the disable request, the off broadcast and
 * the enable request.
 */
package cn.sellavia.app.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRun;
import standin.aids.Aids;

/** Picking an aid to connect: the scan list, the pick made by itself, the other ear offered, and a scan that finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class ScanDeviceDialogTest {

    @Test
    public void afterTheCourseTheStrongestAidIsPickedByItselfAndTheOtherEarIsOffered() {
        AppRun.storeLoggedInUser("13800000931");
        AppRun.bluetoothOn();
        // Bluetooth is on and BLE is reported as a system feature before the activity is built, so
        // its start-up sees both.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent fromCourse = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("_DATA", 2); // both ears chosen
        // The cast holds only if following the tab still yields a TabActivity.
        TabActivity tab = (TabActivity) AppRun.follow(Robolectric.buildActivity(TabActivity.class, fromCourse).setup().get());

        Dialog scan = ShadowDialog.getLatestDialog(); // the scan starts by itself once the service runs
        assertTrue(scan instanceof ScanDeviceDialog);
        String rows = String.join("|", texts(scan)); // a scan for the left ear lists left aids only
        // A row's name, address and signal are consecutive texts, so the joined string has them
        // side by side.
        assertTrue(rows, rows.contains(Aids.left().name + "|" + Aids.left().address + "|-55") && !rows.contains(Aids.right().name));

        AppRun.settle(9000); // 8 s with no new aid: the strongest (left, -55 dBm) is taken
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ConnectingDialog));
        // The left aid's state has moved to 2, while the right aid, not yet picked, stays at 1.
        assertEquals(2, Aids.left().state);
        assertEquals(1, Aids.right().state);

        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof ConnectedTipDialog);
        assertEquals(tab.getString(R.string.congratulation_tip_left_connected), ((TextView) tip.findViewById(R.id.tvMsg)).getText().toString());
        // Tapping the connect-right text opens a scan for the right ear, whose row is then touched
        // by the aid's name.
        Screens.tap(tip.getWindow().getDecorView(), tab.getString(R.string.connect_right));
        AppRun.follow(tab);
        Screens.touch(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Aids.right().name);
        AppRun.follow(tab);
        assertEquals(2, Aids.right().state);
        assertTrue(((android.widget.RadioButton) tab.findViewById(R.id.rbAudiometry)).isChecked()); // both ears after the course: on to the hearing test
    }

    @Test
    public void aScanThatFindsNoAidOffersToRestartBluetooth() {
        TabActivity tab = Ears.home("13800000932");
        // With no aid in range, the scan list stays empty for the whole run.
        for (Aids.Aid aid : Aids.aids()) aid.inRange = false;
        // The connect button inside the left ear's view starts the scan.
        tab.findViewById(R.id.viewLeft).findViewById(R.id.btnGo2Connect).performClick();
        AppRun.settle(22000); // the scan runs 20 s
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout instanceof ScanTimeoutDialog);

        Screens.tap(timeout.getWindow().getDecorView(), tab.getString(R.string.reboot_2_rescan_ble, 5));
        // The restart begins by asking the system to turn Bluetooth off, through an activity
        // started for a result.
        assertEquals("android.bluetooth.adapter.action.REQUEST_DISABLE", shadowOf(tab).getNextStartedActivityForResult().intent.getAction());
        // The broadcast stands for the adapter reaching STATE_OFF. Only after it does the app ask
        // to enable Bluetooth again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppRun.settle(500);
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", shadowOf(tab).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Gathers the text of every TextView in the dialog, depth first, each parent before its
     * children.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> out = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(android.view.View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
