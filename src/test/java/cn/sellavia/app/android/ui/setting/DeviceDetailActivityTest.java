/*
 * A Robolectric test that connects aids one at a time through the Home tab and reopens the
 * device-detail screen from Settings after each connection. It then checks the pane for every
 * connected side. checkPane reads the pane's text rows and decodes the pixels of its QR image with
 * ZXing, so the image must hold a real rendered code. NATIVE graphics mode is what makes
 * Robolectric draw real bitmap pixels for that decode.
 */
package cn.sellavia.app.android.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppRun;
import standin.aids.Aids;

/** Device details from the settings: one pane per connected ear with its MAC, name, firmware and the MAC's QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceDetailActivityTest {

    @Test
    public void showsOnePanePerConnectedAidWithItsMacAsQrCode() throws Exception {
        // The phone number only names this test's user; each test in the package uses its own.
        TabActivity tab = Ears.home("13800001421");
        Ears.connect(tab, Aids.left());
        Activity detail = openFromSettings();
        checkPane(detail.findViewById(R.id.viewLeft), Aids.left());
        // With only the left aid connected, the right pane holds no MAC row, so the lookup inside
        // it returns null.
        assertNull(detail.findViewById(R.id.viewRight).findViewById(R.id.tvMac));

        Ears.connect(tab, Aids.right());
        // A fresh detail screen is opened after the second connection; the earlier instance is not
        // checked again.
        detail = openFromSettings();
        checkPane(detail.findViewById(R.id.viewLeft), Aids.left());
        checkPane(detail.findViewById(R.id.viewRight), Aids.right());
    }

    /** Settings (which initialises the connected aids first), then its device-details row. */
    private static Activity openFromSettings() {
        Activity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Lets Settings finish initialising the connected aids before its row is tapped; a shorter
        // wait would tap the row while initialisation still runs.
        AppRun.settle(8000);
        set.findViewById(R.id.tvDeviceDetail).performClick();
        // follow hands back the activity that Settings started, and the next line pins its class.
        Activity detail = AppRun.follow(set);
        assertEquals(DeviceDetailActivity.class, detail.getClass());
        return detail;
    }

    private static void checkPane(View pane, Aids.Aid aid) throws Exception {
        assertEquals(aid.address, text(pane, R.id.tvMac));
        assertEquals(aid.name, text(pane, R.id.tvName));
        // The firmware id is shown as upper-case hex with a 0x prefix; for example, a libraryId of
        // 255 must read "0xFF".
        assertEquals(String.format("0x%X", aid.libraryId), text(pane, R.id.tvFirmwareID));
        assertEquals(aid.firmware, text(pane, R.id.tvFirmwareVersion));
        Bitmap qr = ((BitmapDrawable) ((ImageView) pane.findViewById(R.id.ivMacQrCode)).getDrawable()).getBitmap();
        // Pixels are read row by row as ARGB ints, with the stride equal to the width, so the
        // array covers the whole image.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // decode throws if no QR code is found, which fails the test as surely as a wrong MAC
        // would.
        assertEquals(aid.address, new QRCodeReader().decode(image).getText());
    }

    private static String text(View pane, int id) {
        // Throws NullPointerException when the pane has no view with this id.
        return ((TextView) pane.findViewById(id)).getText().toString();
    }
}
