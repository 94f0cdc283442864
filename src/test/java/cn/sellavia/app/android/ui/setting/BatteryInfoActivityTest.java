/*
 * Runs the battery monitor with debug mode on: it checks that the settings row stays hidden, then
 * opens the screen directly with its Intent. Start polls the aid's level and voltage into tvShow
 * and battery.txt, Stop ends the polling, and the new-battery button raises the aid's battery
 * points and low-battery threshold. With both aids connected, the left side is raised at once and
 * the right side about three seconds later, after the click has returned.
 */
package cn.sellavia.app.android.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.resources.util.AnalyticsUtil;

import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;

import com.quarivik.ParameterSpace;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AppRun;
import standin.aids.Aids;

/**
 * The battery monitor. The shipped (release) build hides its settings row, debug mode or not; the
 * screen itself is run with the Intent that row starts, as a beta or debug build reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryInfoActivityTest {

    @Test
    public void pollsLevelAndVoltageIntoItsFileAndRaisesThresholdsForANewBattery() throws Exception {
        // Debug mode is turned on so the test can show that the row stays hidden even then.
        AnalyticsUtil.setDebugMode(true);
        TabActivity tab = Ears.home("13800001431");
        Ears.connect(tab, Aids.left());
        Activity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppRun.settle(5000); // the aid initialises first
        assertFalse(set.findViewById(R.id.tvBatteryInfo).isShown());

        Activity battery = Robolectric.buildActivity(BatteryInfoActivity.class, new Intent(set, BatteryInfoActivity.class)).setup().get();
        TextView shown = battery.findViewById(R.id.tvShow);
        // The monitor writes its readings to battery.txt in the app's external files directory.
        File file = new File(battery.getExternalFilesDir(null), "battery.txt");
        Aids.left().setBattery(70, 1.205);
        battery.findViewById(R.id.rbStart).performClick();
        AppRun.settle(500);
        // The fields are the aid's level, the voltage to three decimals and the level shown, which
        // at 1.205 V is 50 rather than the aid's 70.
        assertEquals("<>Battery<>70<>1.205<>50", shown.getText().toString());
        assertEquals(shown.getText().toString(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Aids.left().setBattery(20, 0.85); // below 0.89 V the aid's own level is shown
        AppRun.settle(5000);
        assertEquals("<>Battery<>20<>0.850<>20", shown.getText().toString());
        // The file equals only the newest reading, so each poll replaces its content instead of
        // appending.
        assertEquals(shown.getText().toString(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // After Stop, a later change on the aid is never shown even after six seconds.
        battery.findViewById(R.id.rbStop).performClick();
        Aids.left().setBattery(90, 1.25);
        AppRun.settle(6000);
        assertEquals("<>Battery<>20<>0.850<>20", shown.getText().toString());

        // Battery point A starts at 250, so the raise to 254 below can be told apart from the
        // default.
        assertEquals(Integer.valueOf(250), Aids.left().value(ParameterSpace.kSystemNvmMemory, "X_SYS_BatteryPointA"));
        battery.findViewById(R.id.btnNewBattery).performClick();
        AppRun.settle(3000);
        String[] ids = {"X_SYS_BatteryPointA", "X_SYS_BatteryPointB", "X_SYS_BatteryPointC", "X_SYS_BatteryPointD", "X_SYS_LowBatteryAlertThreshold"};
        int[] raised = {254, 248, 236, 220, 13}; // shown as 1270/1240/1180/1100 mV, low battery 1130 mV
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], Integer.valueOf(raised[i]), Aids.left().value(ParameterSpace.kSystemNvmMemory, ids[i]));
        }
    }

    @Test
    public void withBothAidsTheRightOneIsRaisedThreeSecondsLaterWithoutHoldingTheScreen() throws Exception {
        AnalyticsUtil.setDebugMode(true);
        TabActivity tab = Ears.home("13800001432");
        Ears.connect(tab, Aids.left());
        Ears.connect(tab, Aids.right());
        Robolectric.buildActivity(SettingActivity.class).setup();
        AppRun.settle(8000); // the aids initialise first
        // Opened without an Intent, since the screen itself does not need one.
        Activity battery = Robolectric.buildActivity(BatteryInfoActivity.class).setup().get();
        ChipProfileModel right = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right);
        battery.findViewById(R.id.btnNewBattery).performClick();
        // The click returns before the right side is touched; the screen keeps running meanwhile.
        assertEquals(250, ChipUtil.getChipSystemParameterValue(right, R.string.sdk_battery_pointA_id));
        // After 3.5 s both sides hold 254, which means the right side's delayed write has run.
        AppRun.settle(3500);
        assertEquals(Integer.valueOf(254), Aids.left().value(ParameterSpace.kSystemNvmMemory, "X_SYS_BatteryPointA"));
        assertEquals(Integer.valueOf(254), Aids.right().value(ParameterSpace.kSystemNvmMemory, "X_SYS_BatteryPointA"));
    }
}
