/*
 * Connects the left aid on the Home tab and checks that neither the scene button nor the
 * mic-direction button reaches a SpotCheck202503 screen. It then builds the two spot-check
 * activities directly with Robolectric. The firmware-info screen must show its model and version
 * text. Dragging the check screen's bar to position 1, then 2, must write the gains into the left
 * aid's current memory.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;
import android.content.Intent;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.SceneActivity;
import cn.sellavia.app.android.ui.tab.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 2025-03 spot-check screens belong to the spot_check flavour: the shipped build's Home tab leads elsewhere; opened directly they work. */
@RunWith(RobolectricTestRunner.class)
public class SpotCheck202503ActivityTest {

    @Test
    public void theShippedHomeTabDoesNotReachThemButTheyStartWhenOpened() {
        TabActivity tab = Ears.home("13800001481");
        Ears.connect(tab, Aids.left());
        tab.findViewById(R.id.tvScene).performClick();
        // The started activity is read from the application's shadow, not the tab's own record.
        Intent next = shadowOf(tab.getApplication()).getNextStartedActivity();
        assertEquals(SceneActivity.class.getName(), next.getComponent().getClassName());
        tab.findViewById(R.id.tvMicDirection).performClick();
        AppRun.settle(2000);
        Intent mic = shadowOf(tab.getApplication()).getNextStartedActivity();
        // Passes when nothing started, or when the started screen's class name lacks
        // SpotCheck202503.
        assertTrue(mic == null || !mic.getComponent().getClassName().contains("SpotCheck202503"));
        assertNotEquals("电声性能测试", ((android.widget.TextView) tab.findViewById(R.id.tvMicDirection)).getText().toString());

        Activity info = Robolectric.buildActivity(SpotCheck202503FirmwareInfoActivity.class, new Intent(tab, SpotCheck202503FirmwareInfoActivity.class)).setup().get();
        String shown = ((android.widget.TextView) info.findViewById(R.id.tvInfo)).getText().toString();
        // The shown text doubles as the failure message.
        assertTrue(shown, shown.startsWith("助听器型号：Dion 3") && shown.contains("1.15.67"));

        Activity check = Robolectric.buildActivity(SpotCheck202503Activity.class, new Intent(tab, SpotCheck202503Activity.class)).setup().get();
        // The memory is read once, before the drags, and both value checks below use it.
        int m = Fitter.memory(ChipProfileModel.Side.Left);
        Fitter.drag(check.findViewById(R.id.sbBar), 1);
        AppRun.settle(5000);
        // Position 1 writes a gain of 26.
        assertEquals(Integer.valueOf(26), Fitter.current(Aids.left(), m, "X_AGCO_Gain")); // test gain
        Fitter.drag(check.findViewById(R.id.sbBar), 2);
        // The settle after position 2 is longer than after position 1.
        AppRun.settle(8000);
        assertEquals(Integer.valueOf(38), Fitter.current(Aids.left(), m, "X_AGCO_Gain")); // full gain
        // Position 2 also writes X_WDRC_Enable as 0, along with a gain of 38.
        assertEquals(Integer.valueOf(0), Fitter.current(Aids.left(), m, "X_WDRC_Enable"));
    }
}
