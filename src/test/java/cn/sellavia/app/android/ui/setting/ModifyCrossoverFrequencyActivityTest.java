/*
 * Opens the crossover-frequency editor through Fitter as a fitter with the left aid connected. The
 * test taps slot 3, picks a frequency from the popup and checks three things: the index written
 * into the aid's current memory, the redrawn row and the closed popup. The popup is reached
 * through the activity's private popupWindow field.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The crossover-frequency editor: a slot's frequency picked from the popup goes to the aid. */
@RunWith(RobolectricTestRunner.class)
public class ModifyCrossoverFrequencyActivityTest {

    @Test
    public void aSlotTakesTheFrequencyPickedFromThePopup() {
        Activity a = Fitter.tool("13800001431", R.id.tvCrossoverFreq, Aids.left());
        assertEquals(ModifyCrossoverFrequencyActivity.class, a.getClass());
        RecyclerView list = a.findViewById(R.id.crossoverFrequencyRecyclerView);
        View slot = list.getLayoutManager().findViewByPosition(3 + 1); // slot 3 sits under the list header
        assertEquals("3", ((TextView) slot.findViewById(R.id.tvFreqIndex)).getText().toString());
        assertEquals("1125", ((TextView) slot.findViewById(R.id.tvHZ)).getText().toString()); // the aid's index 4

        slot.performClick();
        // The popup is read by reflection from the private field popupWindow, so renaming that
        // field breaks this test.
        ListPopupWindow popup = ReflectionHelpers.getField(a, "popupWindow");
        assertTrue(popup.isShowing());
        ListView choices = popup.getListView();
        // The popup lists 44 frequencies.
        assertEquals(44, choices.getCount());
        assertTrue(choices.getItemAtPosition(9).toString().contains("2625")); // Pos(10)
        // Item position 9 is the tenth entry, labelled 2625 Hz; the assertion below expects the
        // stored index 10, one more than the position.
        choices.performItemClick(null, 9, 9);
        AppRun.settle(1500);

        // Fitter.memory reads which memory the left chip is in, so the value is looked up in that
        // memory's parameter space.
        assertEquals(Integer.valueOf(10), Fitter.current(Aids.left(), Fitter.memory(ChipProfileModel.Side.Left), "X_WDRC_CrossoverFrequency[3]"));
        // The row is looked up again after the write instead of reusing the earlier view.
        slot = list.getLayoutManager().findViewByPosition(3 + 1);
        assertEquals("2625", ((TextView) slot.findViewById(R.id.tvHZ)).getText().toString());
        assertTrue(!popup.isShowing());
    }
}
