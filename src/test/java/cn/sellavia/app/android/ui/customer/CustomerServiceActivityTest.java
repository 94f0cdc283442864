/*
 * Exercises CustomerServiceActivity under Robolectric: dialling the hotline, the question-result
 * notice, the lock on every option while the aids initialise, and writing a remote prescription
 * into the aids. Helpers open the screen in different states: open stores only a logged-in user,
 * serviceWithLeftEar connects the left aid and settles until initialisation is over, and
 * openWhileTheAidsAnswerSlowly keeps the initialisation tasks pending in a list. prescribe posts a
 * prescription built from the aids' current parameters, and updateFitting taps the update row,
 * confirms the notice and settles. The tests then compare aid values with server records counted
 * before the update.
 */
package cn.sellavia.app.android.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.DifferentProductDialog;
import cn.sellavia.app.android.entity.VODeviceParam4Upload;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;

import app.bluetooth.BluetoothHelper;
import app.net.service.TestSheetService;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.google.gson.JsonObject;
import com.quarivik.ParameterSpace;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** Customer service: the hotline, the "handle question result" row, the wait while the aids initialise and the fitting update. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {

    @Test
    public void hotlineOpensTheDialer() {
        Activity service = open("13800001511");
        assertTrue(AppRun.texts(service).contains(service.getString(R.string.custom_server_phone, "400-123-4567")));
        // Both rows must start the same dial Intent; getNextStartedActivity consumes each Intent,
        // so every pass checks the one its own click started.
        for (int id : new int[]{R.id.tvCustomerServicePhone, R.id.tvCustomerServiceContact}) {
            service.findViewById(id).performClick();
            Intent dial = shadowOf(service).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:400-123-4567", dial.getDataString());
        }
    }

    @Test
    public void handleQuestionResultShowsItsNotice() {
        Activity service = open("13800001512");
        service.findViewById(R.id.tvHandleQuestionResult).performClick();
        // The row only raises a fixed toast, and the test checks its exact text.
        assertEquals("待开发^_^", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyOptionAndBackWaitWhileTheAidInitialises() {
        Ears.connect(Ears.home("13800001513"), Aids.left());
        // Collects the initialisation work that the override in openWhileTheAidsAnswerSlowly
        // diverts, so the test decides when it runs.
        List<Runnable> slow = new ArrayList<>();
        Activity service = openWhileTheAidsAnswerSlowly(slow);
        assertBlocked(service);
        // Both the toolbar back and the hardware back key are tried; each must only repeat the
        // wait toast and leave the screen open.
        service.findViewById(R.id.toolbarLeft).performClick();
        service.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(service.getString(R.string.initializing_device_and_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(service.isFinishing());

        // The collected tasks run on the real AsyncTask pool only after the executor override was
        // cleared, and settle gives them time to finish.
        slow.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        AppRun.settle(5000); // the initialisation finishes
        service.findViewById(R.id.tvCustomerServicePhone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(service).getNextStartedActivity().getAction());
        // Once initialisation is done the toolbar back finishes the screen instead of showing the
        // toast.
        service.findViewById(R.id.toolbarLeft).performClick();
        assertTrue(service.isFinishing());
    }

    @Test
    public void aDroppedLinkOrAConnectTimeoutEndsTheWait() {
        TabActivity tab = Ears.home("13800001514");
        Ears.connect(tab, Aids.left());
        Activity first = openWhileTheAidsAnswerSlowly(new ArrayList<>());
        assertBlocked(first);
        Aids.left().drop(); // SDKEventManager posts 226
        // Gives the posted disconnect event time to reach the screen before the row is tapped.
        AppRun.settle(1000);
        first.findViewById(R.id.tvReportQuestion).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The fresh list is discarded, so these tasks never run and only the event posted next can
        // end the second wait.
        Ears.connect(tab, Aids.right());
        Activity second = openWhileTheAidsAnswerSlowly(new ArrayList<>());
        assertBlocked(second);
        post(229, Aids.left()); // as ChipService posts when a connect times out
        second.findViewById(R.id.tvExperienceMark).performClick();
        assertEquals(ExperienceRatingActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateFittingWritesWhatTheLastPrescriptionChangesAndPostsTheAids() {
        Activity service = serviceWithLeftEar("13800001515");
        prescribe(rx -> {
            left(rx).lowLevelGains.get(3).value = "5";                 // aid 30 - 30 = 0
            left(rx).batteryDTO.lowBatteryAlertThreshold = "1150";     // aid 13 * 10 + 1000 = 1130
            left(rx).volume = 60;                                      // aid 66 shows as 50
        });
        // Counted first so the check below sees only this update's post.
        int before = AppRun.server().records("prescription").size();
        updateFitting(service);
        assertTrue(ShadowToast.showedToast(service.getString(R.string.update_fittin_parameters_success)));
        // The memory space is picked by ordinal, 4 plus the left profile's current memory.
        ParameterSpace memory = ParameterSpace.values()[4 + BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).currentMemory];
        // The prescription's gain of 5 lands as 30 + 5 = 35, while index 2, left as the aid had
        // it, stays 30.
        assertEquals(Integer.valueOf(35), Aids.left().value(memory, "X_WDRC_LowLevelGain[3]"));
        assertEquals(Integer.valueOf(30), Aids.left().value(memory, "X_WDRC_LowLevelGain[2]"));
        // The threshold 1150 is written as (1150 - 1000) / 10 = 15, the inverse of the mapping
        // noted above.
        assertEquals(Integer.valueOf(15), Aids.left().value(ParameterSpace.kSystemNvmMemory, "X_SYS_LowBatteryAlertThreshold"));
        assertEquals(70, Aids.left().volume);
        List<JsonObject> posted = AppRun.server().records("prescription");
        assertEquals(before + 1, posted.size());
        // The record is posted with the fixed update label as its prescriptionType.
        assertEquals("更新验配参数", posted.get(before).get("prescriptionType").getAsString());
        // The posted detail carries the prescription's own values (5, 1150, 60), not the raw
        // numbers written to the aid.
        JsonObject detail = posted.get(before).getAsJsonArray("prescriptionDetailDTOs").get(0).getAsJsonObject();
        assertEquals("5", detail.getAsJsonArray("lowLevelGain").get(3).getAsJsonObject().get("value").getAsString());
        assertEquals("1150", detail.getAsJsonObject("batteryDTO").get("lowBatteryAlertThreshold").getAsString());
        assertEquals(60, detail.get("volume").getAsInt());
    }

    @Test
    public void noPrescriptionOrNothingToChangeSaysSo() {
        Activity service = serviceWithLeftEar("13800001516");
        // With no prescription stored yet, the update only reports that nothing needs updating.
        updateFitting(service);
        assertEquals(service.getString(R.string.not_need_update_param), ShadowToast.getTextOfLatestToast());
        // A prescription equal to what the aids hold still leaves nothing to write.
        prescribe(rx -> { });
        int before = AppRun.server().records("prescription").size();
        // Cleared so the second assertion sees a toast from this update and not the earlier one.
        ShadowToast.reset();
        updateFitting(service);
        assertEquals(service.getString(R.string.not_need_update_param), ShadowToast.getTextOfLatestToast());
        // No record is posted and the aid's volume stays at its initial 66.
        assertEquals(before, AppRun.server().records("prescription").size());
        assertEquals(66, Aids.left().volume);
    }

    @Test
    public void anotherProductOrPrescriptionVersionIsNotWritten() {
        Activity service = serviceWithLeftEar("13800001517");
        // The aids' own SDK version is read so one case can keep it and the other can swap v1 and
        // v2.
        String version = (String) ReadDeviceParamUtil.setupUploadParam("Fitting").get("sdkVersion");
        String otherVersion = version.equals("v1") ? "v2" : "v1";
        int before = AppRun.server().records("prescription").size();
        // Each row gives a product type, an SDK version and the product label the dialog must
        // show.
        String[][] cases = {{"DionHX", version, service.getString(R.string.product_type_dionhx)}, {"Dion", otherVersion, service.getString(R.string.product_type_dion)}};
        for (String[] c : cases) {
            prescribe(rx -> {
                rx.put("productType", c[0]);
                rx.put("sdkVersion", c[1]);
                left(rx).lowLevelGains.get(0).value = "9";
            });
            updateFitting(service);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof DifferentProductDialog && dialog.isShowing());
            // The dialog text is the product label followed by the version line formatted with
            // that row's version.
            assertEquals(c[2] + service.getString(R.string.prescription_version, c[1]), ((TextView) dialog.findViewById(R.id.tvRemoteProductType)).getText().toString());
            dialog.findViewById(R.id.btnIKnow).performClick();
        }
        ParameterSpace memory = ParameterSpace.values()[4 + BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).currentMemory];
        // Gain 0 is still 30 although each prescription set it to 9, so neither case wrote to the
        // aid.
        assertEquals(Integer.valueOf(30), Aids.left().value(memory, "X_WDRC_LowLevelGain[0]"));
        // Each prescribe call posts one record, so the count grows by cases.length and the refused
        // updates post nothing.
        assertEquals(before + cases.length, AppRun.server().records("prescription").size());
    }

    /** A stored patient whose left aid is connected and initialised, on customer service. */
    private static Activity serviceWithLeftEar(String phone) {
        Ears.connect(Ears.home(phone), Aids.left());
        Activity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        // Five seconds lets the left aid's initialisation finish so the options are no longer
        // locked.
        AppRun.settle(5000);
        return service;
    }

    /** An audiologist's prescription, posted as the app posts one: what the aids hold, with the given changes. */
    private static void prescribe(Consumer<Map<String, Object>> changes) {
        // The map starts from what the aids hold, so an empty change list leaves nothing to
        // update.
        Map<String, Object> rx = ReadDeviceParamUtil.setupUploadParam("Fitting");
        changes.accept(rx);
        // The TestObserver discards the result; the settle after it lets the post reach the server
        // before the test reads it.
        TestSheetService.getInstance().createPrescription(rx, new TestObserver<>());
        AppRun.settle(1000);
    }

    @SuppressWarnings("unchecked")
    private static VODeviceParam4Upload left(Map<String, Object> rx) {
        // Takes the first entry of details as the left ear, the only aid these tests connect
        // before calling it.
        return ((List<VODeviceParam4Upload>) rx.get("details")).get(0);
    }

    /** "Update fitting parameters", then Confirm on the remote-help notice. */
    private static void updateFitting(Activity service) {
        service.findViewById(R.id.tvUpdateFittinParameters).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        // Checks that the dialog is the remote-help notice before confirming it.
        assertEquals(service.getString(R.string.remote_help_notice), ((TextView) notice.findViewById(R.id.tvTitle)).getText().toString());
        notice.findViewById(R.id.tv_confirm).performClick();
        // Six seconds covers the writes to the aid and the post that may follow.
        AppRun.settle(6000);
    }

    /** Customer service opened as Mine opens it, while the aids are slow to answer: each step of their initialisation waits in slow. */
    private static Activity openWhileTheAidsAnswerSlowly(List<Runnable> slow) {
        // Every AsyncTask started during setup is added to slow instead of run; the finally clears
        // the override even if setup throws, so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(slow::add);
        try {
            return Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    private static void post(int type, Aids.Aid aid) {
        // Delivers an event of the given type for the aid's Bluetooth device, looked up by address
        // on the default adapter.
        EventBusHelper.registerBus(new MdlEventBus(type, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aid.address)));
    }

    /** Each option only asks the user to wait, and opens nothing. */
    private static void assertBlocked(Activity service) {
        for (int id : new int[]{R.id.tvCustomerServicePhone, R.id.tvCustomerServiceContact, R.id.tvUpdateFittinParameters,
                R.id.tvReportQuestion, R.id.tvHandleQuestionResult, R.id.tvExperienceMark}) {
            // Reset on each pass so the toast checked comes from this click; the null check shows
            // the click started no activity.
            ShadowToast.reset();
            service.findViewById(id).performClick();
            assertEquals(service.getString(R.string.initializing_device_and_wait), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(service).getNextStartedActivity());
        }
    }

    /** The screen with the Intent Mine's customer-service link uses, for a stored logged-in user. */
    static Activity open(String phone) {
        // No aid is connected, so the screen has nothing to wait for.
        AppRun.storeLoggedInUser(phone);
        return Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
    }
}
