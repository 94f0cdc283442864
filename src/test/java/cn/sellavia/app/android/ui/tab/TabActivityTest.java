package cn.sellavia.app.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.ScanTimeoutDialog;
import cn.sellavia.app.android.ha.ChipProfileModel;

import app.bluetooth.BluetoothHelper;
import app.device.DeviceInitQueue;
import com.quarivik.ParameterSpace;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** The hearing-aid link from the main screen: scan, pick, connect, initialise, write, and a connect that times out. */
@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    @Test
    public void oneEarConnectsInitialisesAndKeepsAWrittenVolume() {
        TabActivity tab = Ears.home("13800000901");
        Ears.connect(tab, Aids.left());
        assertEquals(2, Aids.left().state);
        TextView volume = tab.findViewById(R.id.viewLeft).findViewById(R.id.tvVolume);
        assertEquals("50", volume.getText().toString());

        AtomicBoolean finished = new AtomicBoolean();
        new DeviceInitQueue(tab, new DeviceInitQueue.DeviceInitListener() {
            @Override public void onSideStarted(ChipProfileModel.Side side) { }
            @Override public void onFinished() { finished.set(true); }
            @Override public void onTimeout() { }
        }).start();
        AppRun.settle(5000);
        assertTrue(finished.get());
        ChipProfileModel model = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left);
        assertEquals(Integer.valueOf(30), Aids.left().value(ParameterSpace.values()[4 + model.currentMemory], "X_WDRC_LowLevelGain[0]"));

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
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        AppRun.settle(1000);
        assertEquals(tab.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScanTimeoutDialog);
        assertTrue(tab.findViewById(R.id.viewRight).findViewById(R.id.btnGo2Connect).isShown());
    }
}
