/*
 * Connects the left aid from the Home tab and checks which captions the connected panel shows. The
 * volume and disconnect captions appear, while factory reset, device detail and the QC test
 * content are absent from the screen's texts.
 */
package cn.sellavia.app.android.ui.tab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.sellavia.app.android.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRun;
import standin.aids.Aids;

/** The shipped build's connected-ear panel: volume, mute and disconnect, without the factory (QC) extras. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectedFragmentTest {

    @Test
    public void theShippedPanelHidesTheFactoryExtras() {
        TabActivity tab = Ears.home("13800001231");
        Ears.connect(tab, Aids.left());
        // Gives the connected panel time to appear before its texts are collected.
        AppRun.settle(3000);
        List<String> shown = AppRun.texts(tab);
        assertTrue(shown.contains(tab.getString(R.string.left_volume)));
        assertTrue(shown.contains(tab.getString(R.string.disconnect_device)));
        assertFalse(shown.contains(tab.getString(R.string.reset_factory)));
        assertFalse(shown.contains(tab.getString(R.string.device_detail)));
        assertFalse(shown.contains(tab.getString(R.string.qc_test_content)));
    }
}
