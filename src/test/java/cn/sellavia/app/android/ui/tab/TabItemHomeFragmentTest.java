/*
 * Tests the left ear panel of the Home tab against a connected simulated aid. It covers the volume
 * buttons, mute, disconnect, the battery icon and its low-battery warning, and the server binding
 * made on connect. It also checks the two toolbar links. Helpers look up views under viewLeft and
 * find the binding record by MAC address.
 */
package cn.sellavia.app.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.MineActivity;
import cn.sellavia.app.android.ui.UseCourseActivity;

import app.device.DeviceInitQueue;
import com.google.gson.JsonObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** The Home tab's per-ear panel (volume, mute, disconnect, battery, binding) and its toolbar links. */
@RunWith(RobolectricTestRunner.class)
public class TabItemHomeFragmentTest {

    private static View left(TabActivity tab, int id) {
        return tab.findViewById(R.id.viewLeft).findViewById(id);
    }

    private static String volume(TabActivity tab) {
        return ((TextView) left(tab, R.id.tvVolume)).getText().toString();
    }

    private static int battery(TabActivity tab) {
        // The drawable's source resource id is compared, so the icon level is checked without
        // comparing images.
        return shadowOf(((ImageView) left(tab, R.id.ivBattery)).getDrawable()).getCreatedFromResId();
    }

    /** The server's binding of that aid (one per aid: a new binding replaces the earlier one). */
    private static JsonObject binding(String mac) {
        // Returns the first record with that MAC and fails the test when none exists.
        for (JsonObject b : AppRun.server().records("binding")) if (mac.equals(b.get("mac").getAsString())) return b;
        throw new AssertionError("not bound: " + mac);
    }

    @Test
    public void anEarIsTurnedDownMutedDisconnectedAndBoundToTheUserOnce() {
        TabActivity tab = Ears.home("13800000911");
        Ears.connect(tab, Aids.left());
        assertEquals(R.drawable.ic_battery_level_4, battery(tab)); // the aid reports 80 %

        // One step down from the initial "50" writes 64 to the aid and shows "45".
        left(tab, R.id.ivVolumeDown).performClick();
        AppRun.settle(1000);
        assertEquals(64, Aids.left().volume);
        assertEquals("45", volume(tab));

        // Mute writes 46 to the aid and empties the label. A second tap restores 64 and "45".
        left(tab, R.id.tvMute).performClick();
        AppRun.settle(1000);
        assertEquals(46, Aids.left().volume);
        assertEquals("", volume(tab));
        left(tab, R.id.tvMute).performClick();
        AppRun.settle(1000);
        assertEquals(64, Aids.left().volume);
        assertEquals("45", volume(tab));

        JsonObject bound = binding(Aids.left().address);
        assertEquals(app.device.PreferenceStore.getUserInfo().uid, bound.get("userId").getAsString());
        // The binding id is kept so the reconnect below can be checked against it.
        String bindingId = bound.get("id").getAsString();

        left(tab, R.id.tvDisconnect).performClick();
        AppRun.settle(2000);
        assertEquals(1, Aids.left().state);
        assertTrue(left(tab, R.id.btnGo2Connect).isShown());

        Ears.connect(tab, Aids.left()); // the same aid again: not bound a second time
        assertEquals(2, Aids.left().state);
        assertEquals(bindingId, binding(Aids.left().address).get("id").getAsString());

        tab.findViewById(R.id.toolbarLeft).performClick();
        assertEquals(MineActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.toolbarRight).performClick();
        Intent course = shadowOf(tab).getNextStartedActivity();
        assertEquals(UseCourseActivity.class.getName(), course.getComponent().getClassName());
        // Opened from the toolbar, the course screen gets no _FROM_LOGIN extra.
        assertFalse(course.hasExtra("_FROM_LOGIN"));
    }

    @Test
    public void volumeStepsStayWithinTheAidsRangeAndTheBatteryIconFollowsItsReadings() {
        TabActivity tab = Ears.home("13800000912");
        Aids.left().volume = 47; // between two UI steps: shown as the lower one
        Ears.connect(tab, Aids.left());
        assertEquals("5", volume(tab));
        // Two steps down from 47 end at 46 and show "0" rather than going below it.
        left(tab, R.id.ivVolumeDown).performClick();
        left(tab, R.id.ivVolumeDown).performClick();
        AppRun.settle(1000);
        assertEquals(46, Aids.left().volume);
        assertEquals("0", volume(tab));

        // The initialisation is run before the battery changes below, and its listener ignores
        // every callback.
        new DeviceInitQueue(tab, new DeviceInitQueue.DeviceInitListener() {
            @Override public void onSideStarted(ChipProfileModel.Side side) { }
            @Override public void onFinished() { }
            @Override public void onTimeout() { }
        }).start();
        AppRun.settle(5000);

        // A level of 15 brings the lowest icon and the low-battery toast. The toast count is then
        // kept so repeats can be detected.
        Aids.left().setBattery(15, 1.10);
        AppRun.settle(1000);
        assertEquals(R.drawable.ic_battery_level_1, battery(tab));
        assertTrue(ShadowToast.showedToast(tab.getString(R.string.low_battery_no_wireless_notice)));
        int toasts = ShadowToast.shownToastCount();

        Aids.left().setBattery(0, 1.205); // no level reported: estimated from the voltage, 50 %
        AppRun.settle(1000);
        assertEquals(R.drawable.ic_battery_level_3, battery(tab));
        Aids.left().setBattery(12, 1.10); // low again within 5 minutes: no second warning
        AppRun.settle(1000);
        assertEquals(R.drawable.ic_battery_level_1, battery(tab));
        // The count has not changed, so no second warning was shown.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
