/*
 * Runs the mic-direction flow on the Home tab against two simulated aids and reads back what each
 * aid stores. With no ear connected, the click only toasts. After both ears connect, each of the
 * three buttons is clicked in turn, and both aids are checked for the mode and swap pair it
 * writes. Reopening then shows a new dialog whose selection comes from the values last written.
 */
package cn.sellavia.app.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;

import com.quarivik.ParameterSpace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** Mic direction from the Home tab: the ears are initialised, then front/all/back is written to each connected aid. */
@RunWith(RobolectricTestRunner.class)
public class MicDirectionDialogTest {

    /** The aid's mic mode (current memory) and mic swap (system memory), as "mode/swap". */
    private static String direction(Aids.Aid aid) {
        // values()[4 + aid.memory] picks the enum constant by ordinal, so the lookup depends on
        // the order of ParameterSpace's constants. The swap is always read from system memory.
        return aid.value(ParameterSpace.values()[4 + aid.memory], "X_FE_MicMode") + "/"
                + aid.value(ParameterSpace.kSystemNvmMemory, "X_FE_MicSwap");
    }

    @Test
    public void eachDirectionIsWrittenToBothEars() {
        TabActivity tab = Ears.home("13800000921");
        tab.findViewById(R.id.tvMicDirection).performClick(); // no ear yet
        AppRun.settle(500);
        assertTrue(ShadowToast.showedToast(tab.getString(R.string.device_no_connected)));
        // Only a MicDirectionDialog counts, since a dialog left from earlier steps could be the
        // latest.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MicDirectionDialog);

        Ears.connect(tab, Aids.left());
        Ears.connect(tab, Aids.right());
        tab.findViewById(R.id.tvMicDirection).performClick();
        // The 6 s let the ears initialise and their values be read before the dialog is checked.
        AppRun.settle(6000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MicDirectionDialog && dialog.isShowing());
        assertFalse(dialog.findViewById(R.id.tvMicFront).isSelected()); // the aids hold mode 3 without swap: none of the three

        int[] buttons = {R.id.tvMicFront, R.id.tvMicBack, R.id.tvMicAll};
        // Front writes mode 5 with swap, back writes mode 5 without swap, and all writes mode 3
        // with swap. The aids start at 3/0, which matches none of them.
        String[] written = {"5/1", "5/0", "3/1"};
        for (int i = 0; i < buttons.length; i++) {
            dialog.findViewById(buttons[i]).performClick();
            // 3 s per click covers the writes to both aids before they are read back.
            AppRun.settle(3000);
            assertEquals(written[i], direction(Aids.left()));
            assertEquals(written[i], direction(Aids.right()));
            assertTrue(dialog.findViewById(buttons[i]).isSelected());
            assertEquals(tab.getString(R.string.handle_success), ShadowToast.getTextOfLatestToast());
        }

        dialog.findViewById(R.id.ivClose).performClick();
        tab.findViewById(R.id.tvMicDirection).performClick(); // opened again: shows what the aid now holds
        AppRun.settle(3000);
        Dialog again = ShadowDialog.getLatestDialog();
        // This is a new instance rather than the closed one, so its selection is read afresh; all
        // was the last button clicked.
        assertTrue(again != dialog && again.isShowing());
        assertTrue(again.findViewById(R.id.tvMicAll).isSelected());
    }
}
