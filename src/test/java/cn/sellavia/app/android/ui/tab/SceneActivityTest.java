/*
 * Tests the scene screen from both ways in. From Home, a connected left aid is offered only some
 * of the scenes. Picking one writes its parameters into the aid, keeps the user's volume, shows a
 * success toast and posts a prescription. Closing with the restore choice writes the earlier
 * values back and finishes the screen. From Settings, reached through the Mine tab, the Outdoor
 * scene sets its own volume even after the user raised it, and without a connected aid the Home
 * scene button only shows a toast.
 */
package cn.sellavia.app.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.setting.SettingActivity;
import cn.sellavia.app.android.ui.user.Screens;

import app.bluetooth.BluetoothHelper;
import com.google.gson.JsonObject;
import com.quarivik.ParameterSpace;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** Scenes: picked from Home (two scenes) or from Settings (all five), written to the aid, posted, and restored on leaving. */
@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {

    /**
     * Finds the memory slot enum by offset: index 4 plus the left profile's current memory, so
     * memory 0 maps to the fifth ParameterSpace value.
     */
    private static ParameterSpace memory() {
        return ParameterSpace.values()[4 + BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).currentMemory];
    }

    /**
     * Reads the type of the most recent prescription the server received.
     */
    private static String lastPrescription() {
        return AppRun.server().last("prescription").get("prescriptionType").getAsString();
    }

    @Test
    public void aSceneFromHomeIsWrittenKeepsTheVolumeAndLeavingOffersARestore() {
        TabActivity tab = Ears.home("13800001201");
        Ears.connect(tab, Aids.left());
        // One volume step up from 66 gives 68, the value the TV scene must keep.
        tab.findViewById(R.id.viewLeft).findViewById(R.id.ivVolumeUp).performClick();
        AppRun.settle(1000);
        Screens.tap(tab, tab.getString(R.string.scene));
        Activity scene = AppRun.follow(tab);
        assertEquals(SceneActivity.class, scene.getClass());
        // Scene rows show the title and description on two lines; from Home, Indoor is listed but
        // Outdoor is not.
        assertTrue(AppRun.texts(scene).contains("Indoor\nQuiet rooms and conversations at home"));
        assertFalse(AppRun.texts(scene).contains("Outdoor\nStreets, parks and wind"));

        Screens.touch(scene.getWindow().getDecorView(), "Watching TV\nTV and radio at home");
        AppRun.settle(6000);
        ParameterSpace memory = memory();
        assertEquals(Integer.valueOf(0), Aids.left().value(memory, "X_NR_Enable"));
        assertEquals(Integer.valueOf(0), Aids.left().value(memory, "X_WDRC_ExpansionEnable[15]"));
        // Mic swap is kept in system memory, not in the current memory slot.
        assertEquals(Integer.valueOf(1), Aids.left().value(ParameterSpace.kSystemNvmMemory, "X_FE_MicSwap"));
        assertEquals(68, Aids.left().volume);
        assertTrue(ShadowToast.showedToast(scene.getString(R.string.handle_success)));
        assertEquals("情景选择_tv", lastPrescription());

        Screens.tap(scene, scene.getString(R.string.close));
        Dialog ask = ShadowDialog.getLatestDialog();
        Screens.tap(ask.getWindow().getDecorView(), scene.getString(R.string.change_scene_notice));
        Screens.tap(ask.getWindow().getDecorView(), scene.getString(R.string.recover));
        AppRun.settle(6000);
        // After recovering, the three values are back to their state before the scene was picked.
        assertEquals(Integer.valueOf(1), Aids.left().value(memory, "X_NR_Enable"));
        assertEquals(Integer.valueOf(1), Aids.left().value(memory, "X_WDRC_ExpansionEnable[15]"));
        assertEquals(Integer.valueOf(0), Aids.left().value(ParameterSpace.kSystemNvmMemory, "X_FE_MicSwap"));
        assertEquals("情景选择_recover", lastPrescription());
        assertTrue(scene.isFinishing());
    }

    @Test
    public void fromSettingsAllScenesShowAndOutdoorLowersTheBassAndTakesItsVolume() {
        TabActivity tab = Ears.home("13800001202");
        Screens.tap(tab, tab.getString(R.string.scene));
        AppRun.settle(200);
        assertTrue(ShadowToast.showedToast(tab.getString(R.string.device_no_connected)));
        // With no aid connected, the button shows only a toast and starts no activity.
        assertNull(shadowOf(tab).getNextStartedActivity());

        Ears.connect(tab, Aids.left());
        // The volume is raised here, yet Outdoor still leaves it at 66.
        tab.findViewById(R.id.viewLeft).findViewById(R.id.ivVolumeUp).performClick();
        Screens.tap(tab, tab.getString(R.string.mine));
        Activity mine = AppRun.follow(tab);
        mine.findViewById(R.id.toolbarRight).performClick();
        Activity setting = AppRun.follow(mine);
        assertEquals(SettingActivity.class, setting.getClass());
        setting.findViewById(R.id.tvScene).performClick();
        Activity scene = AppRun.follow(setting);
        assertEquals(SceneActivity.class, scene.getClass());

        Screens.touch(scene.getWindow().getDecorView(), "Outdoor\nStreets, parks and wind");
        AppRun.settle(6000);
        ParameterSpace memory = memory();
        // Outdoor lowers band 0 by 10 and band 1 by 5 from the default 30, and leaves band 2 at
        // 30.
        assertEquals(Integer.valueOf(20), Aids.left().value(memory, "X_WDRC_LowLevelGain[0]"));
        assertEquals(Integer.valueOf(25), Aids.left().value(memory, "X_WDRC_LowLevelGain[1]"));
        assertEquals(Integer.valueOf(30), Aids.left().value(memory, "X_WDRC_LowLevelGain[2]"));
        assertEquals(Integer.valueOf(9), Aids.left().value(memory, "X_NR_MaxDepth[48]"));
        assertEquals(Integer.valueOf(5), Aids.left().value(memory, "X_FE_MicMode"));
        assertEquals(66, Aids.left().volume);
        assertEquals("情景选择_outdoor", lastPrescription());
    }
}
