/*
 * Exercises the hearing-aid link of TabActivity against the simulated aids in Aids and the server
 * behind AppRun. It covers scanning and connecting each ear, the device initialisation queue,
 * volume writes, a connect that times out, the Bluetooth permission flow, a lost link and the
 * error reports mailed to the server. Each test starts from Ears.home with its own phone number,
 * so mails and records can be filtered per test. The private helpers read dialogs by walking their
 * view trees for text. They answer the permission request by calling onRequestPermissionsResult
 * directly.
 */
package cn.sellavia.app.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.ScanDeviceDialog;
import cn.sellavia.app.android.dialog.ScanTimeoutDialog;
import cn.sellavia.app.android.service.BaseChipService;
import cn.sellavia.app.android.ui.user.Screens;
import cn.sellavia.app.android.ha.ChipProfileModel;

import app.bluetooth.BluetoothHelper;
import app.device.DeviceInitQueue;
import com.quarivik.ParameterSpace;

import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** The hearing-aid link from the main screen: scan, pick, connect, initialise, write, and a connect that times out. */
@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    @Test
    public void bothEarsConnectRightFirstInitialiseAndKeepAWrittenVolume() {
        TabActivity tab = Ears.home("13800000901");
        Ears.connect(tab, Aids.right());
        Ears.connect(tab, Aids.left()); // the left panel scans and connects while the right is connected
        // State 2 is what a connected aid reports in these tests; state 1 appears once an ear is
        // let go or disconnected.
        assertEquals(2, Aids.right().state);
        assertEquals(2, Aids.left().state);
        TextView volume = tab.findViewById(R.id.viewLeft).findViewById(R.id.tvVolume);
        assertEquals("50", volume.getText().toString());

        AtomicBoolean finished = new AtomicBoolean();
        // The queue is started by hand with a listener that only records onFinished, and five
        // seconds of settling must be enough for it to finish.
        new DeviceInitQueue(tab, new DeviceInitQueue.DeviceInitListener() {
            @Override public void onSideStarted(ChipProfileModel.Side side) { }
            @Override public void onFinished() { finished.set(true); }
            @Override public void onTimeout() { }
        }).start();
        AppRun.settle(5000);
        assertTrue(finished.get());
        ChipProfileModel model = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left);
        // The parameter space is chosen as offset 4 plus the chip's current memory, the same way
        // the calibration tests read it. 30 is the low-level gain the aid holds after
        // initialisation.
        assertEquals(Integer.valueOf(30), Aids.left().value(ParameterSpace.values()[4 + model.currentMemory], "X_WDRC_LowLevelGain[0]"));

        // One step up from the "50" shown at connect writes 68 to the aid and shows "55". A UI
        // step is therefore 5 on screen and 2 on the aid.
        tab.findViewById(R.id.viewLeft).findViewById(R.id.ivVolumeUp).performClick();
        AppRun.settle(2000);
        assertEquals(68, Aids.left().volume);
        assertEquals("55", volume.getText().toString());
    }

    @Test
    public void aConnectThatTimesOutOffersARetry() {
        TabActivity tab = Ears.home("13800000902");
        tab.findViewById(R.id.viewRight).findViewById(R.id.btnGo2Connect).performClick();
        AppRun.follow(tab);
        Aids.right().inRange = false; // listed by the scan, then out of reach when the app connects
        Dialog scan = ShadowDialog.getLatestDialog();
        cn.sellavia.app.android.ui.user.Screens.touch(scan.getWindow().getDecorView(), Aids.right().name);
        AppRun.settle(2000);
        // Moving the main looper 50 seconds forward runs the delayed timeout work. The result is a
        // disconnected toast, a ScanTimeoutDialog offering a retry, and the right panel's connect
        // button shown again.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        AppRun.settle(1000);
        assertEquals(tab.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScanTimeoutDialog);
        assertTrue(tab.findViewById(R.id.viewRight).findViewById(R.id.btnGo2Connect).isShown());
    }

    /** Answers the system's permission request the app made last, as the user would. */
    private static void answerPermissions(TabActivity tab, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(tab).getLastRequestedPermission();
        // The request must be exactly scan then connect. Comparing List.of over the array checks
        // order as well as members.
        assertEquals(List.of(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), List.of(asked.requestedPermissions));
        // Granting in the shadow application keeps later permission checks in line with the result
        // passed to the activity.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, one per requested permission.
        java.util.Arrays.fill(results, grant ? 0 : -1);
        // The activity's callback is called with the request code it used, because no system
        // permission dialog exists under Robolectric.
        tab.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        AppRun.follow(tab);
    }

    @Test
    public void theChipServiceStartsOnceTheBluetoothPermissionsAreGranted() {
        AppRun.storeLoggedInUser("13800000903");
        BluetoothAdapter.getDefaultAdapter().enable(); // Bluetooth on, permissions not yet granted
        TabActivity tab = (TabActivity) AppRun.start();
        Dialog why = ShadowDialog.getLatestDialog();
        // The first dialog at start explains why the permissions are needed. Its texts are joined
        // so the notice is found whichever view holds it.
        assertTrue(String.join("|", texts(why)).contains(tab.getString(R.string.sensitive_permission_notice)));
        agree(why, tab);
        answerPermissions(tab, false);
        // With the permissions denied, the chip service is not created and serviceInstance stays
        // null.
        assertNull(BaseChipService.serviceInstance);

        // Without the permissions, the connect tap shows a toast and requests them again, and
        // answerPermissions then grants them.
        tab.findViewById(R.id.viewLeft).findViewById(R.id.btnGo2Connect).performClick(); // asks again
        AppRun.settle(500);
        assertTrue(ShadowToast.showedToast(tab.getString(R.string.ble_can_work_notice)));
        answerPermissions(tab, true);
        assertNotNull(BaseChipService.serviceInstance);
        // After the service starts, the first event the aids record is the active event.
        assertTrue(Aids.events().get(0).startsWith("kActiveEvent"));

        tab.findViewById(R.id.viewLeft).findViewById(R.id.btnGo2Connect).performClick(); // event 227 arrived: the scan runs
        AppRun.follow(tab);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScanDeviceDialog);
    }

    @Test
    public void aLostLinkIsToldAndHomeShown() {
        TabActivity tab = Ears.home("13800000904");
        Ears.connect(tab, Aids.left());
        tab.findViewById(R.id.rbCalibration).performClick();
        AppRun.settle(3000);
        Aids.left().drop();
        AppRun.settle(2000);
        assertTrue(ShadowToast.showedToast(tab.getString(R.string.disconnected)));
        // When the link drops on another tab, the home tab is checked again and that ear's connect
        // button returns.
        assertTrue(((RadioButton) tab.findViewById(R.id.rbHome)).isChecked());
        assertTrue(tab.findViewById(R.id.viewLeft).findViewById(R.id.btnGo2Connect).isShown());
    }

    /** Taps Mic direction, which initialises each connected ear (detect, library, read). */
    private static void initialise(TabActivity tab) {
        tab.findViewById(R.id.tvMicDirection).performClick();
        AppRun.settle(6000);
    }

    /** The error mails the server got about this user (the report names the user's phone). */
    private static List<JsonObject> mails(String phone) {
        List<JsonObject> out = new java.util.ArrayList<>();
        // Reports are matched by the phone inside their content. Because every test uses its own
        // number, records left by other tests are skipped.
        for (JsonObject m : AppRun.server().records("mail")) if (m.get("content").getAsString().contains(phone)) out.add(m);
        return out;
    }

    private static String title(Dialog dialog) {
        // Assumes the title is the first visible non-empty text in the dialog's view tree.
        return texts(dialog).get(0);
    }

    @Test
    public void twoEarsOfDifferentTypesAreReportedAndMailedOnce() {
        TabActivity tab = Ears.home("13800000905");
        // Renaming the right aid gives the pair different types, which the initialisation then
        // detects.
        Aids.right().name = "Dion 5 (R)";
        Ears.connect(tab, Aids.left());
        Ears.connect(tab, Aids.right());
        initialise(tab);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof CommonDialog);
        assertEquals(tab.getString(R.string._2_side_device_type_different), title(error));
        assertTrue(String.join("|", texts(error)).contains("Dion 5 (R)"));
        assertEquals(1, Aids.right().state); // the second ear is let go
        AppRun.settle(1000);
        List<JsonObject> mails = mails("13800000905");
        assertEquals(1, mails.size());
        assertEquals(7160005, mails.get(0).get("type").getAsInt());

        Ears.connect(tab, Aids.right()); // the same pair again: shown, not mailed twice
        initialise(tab);
        AppRun.settle(1000);
        // The count stays at one, so showing the same mismatch again does not send a second
        // report.
        assertEquals(1, mails("13800000905").size());
    }

    @Test
    public void anAidWithNoLibraryAndOneThatLostItsFirmwareAreReported() {
        TabActivity tab = Ears.home("13800000906");
        // A library id the app has no library for makes initialisation show the exception dialog
        // and let the ear go (state 1).
        Aids.left().libraryId = 12345;
        Ears.connect(tab, Aids.left());
        initialise(tab);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(tab.getString(R.string.exception_question), title(error));
        assertEquals(1, Aids.left().state);
        AppRun.settle(1000);
        assertEquals(7160004, mails("13800000906").get(0).get("type").getAsInt());

        Aids.right().name = "7160SL"; // what an aid without firmware advertises
        tab.findViewById(R.id.viewRight).findViewById(R.id.btnGo2Connect).performClick();
        AppRun.follow(tab);
        error = ShadowDialog.getLatestDialog();
        assertEquals(tab.getString(R.string.may_be_lost_firmware), title(error));
        assertTrue(String.join("|", texts(error)).contains(Aids.right().address));
        List<JsonObject> mails = mails("13800000906");
        // The newest mail is checked rather than the first, because this test's earlier library
        // report is still in the list.
        assertEquals(7160001, mails.get(mails.size() - 1).get("type").getAsInt());
    }

    /**
     * Taps Agree on PermissionX's reason dialog. Under Robolectric that dialog reports itself not
     * showing (its show() is recorded, its window is not), so its button is found by text alone.
     */
    private static void agree(Dialog why, TabActivity tab) {
        List<android.view.View> buttons = new java.util.ArrayList<>();
        find(why.getWindow().getDecorView(), tab.getString(R.string.agree), buttons);
        // Takes the first match and expects at least one; with none, get(0) throws.
        buttons.get(0).performClick();
        AppRun.settle(500);
    }

    private static void find(android.view.View view, String text, List<android.view.View> out) {
        // Depth-first search that adds every TextView whose text equals the target, in tree order,
        // hidden ones included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) out.add(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), text, out);
        }
    }

    /**
     * Texts come back in tree order, so index 0 is the topmost one, which title relies on.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> out = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(android.view.View view, List<String> out) {
        // Visibility is checked per view: INVISIBLE or GONE views and empty texts are skipped, but
        // a visible child of a hidden parent is still collected.
        if (view instanceof TextView && view.getVisibility() == android.view.View.VISIBLE && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
