/*
 * Checks the right aid's static audiometry screen in its two modes. In audiometry mode, each
 * frequency's slider sets a level in 5 dB steps from 25. Tapping that frequency's label starts a
 * tone in the aid, and tapping it again stops the tone. In write mode, the sliders feed a 16-band
 * G35 line on the screen. Writing puts each value plus 30 into the aid's current memory, posts one
 * target-audiogram test sheet and one prescription to the server, and closes the screen.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Static audiometry: a tone on a label plays in the aid; the target audiogram is fitted to the aid and posted. */
@RunWith(RobolectricTestRunner.class)
public class StaticAudiometryActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tonesPlayAndTheTargetAudiogramIsFittedAndPosted() {
        Activity a = Fitter.tool("13800001451", R.id.tvStaticAudiometry, Aids.right());
        assertEquals(StaticAudiometryActivity.class, a.getClass());
        assertTrue(AppRun.texts(a).contains("Static audiometry[Right]"));
        Aids.Aid aid = Aids.right();

        // audiometry mode: 1 kHz slider to 50 dB (25 + 5 a step), its label plays it in the aid (tulip tip calibration), again stops it
        Fitter.drag(a.findViewById(R.id.sb1KDB), 5);
        // Progress 5 gives 25 + 5 × 5 = 50 dB.
        assertEquals("1KHZ:【50dB】", text(a, R.id.tv1KDB));
        a.findViewById(R.id.tvClick1KHZ).performClick();
        AppRun.settle(500);
        // The aid records the tone it was sent, and its level is the calibrated one, not the
        // slider's 50 dB.
        assertEquals("1000 Hz -56 dB SPL", aid.tone);
        assertEquals("停止播放", text(a, R.id.tvClick1KHZ));
        a.findViewById(R.id.tvClick1KHZ).performClick();
        AppRun.settle(500);
        // The second tap clears the aid's tone and puts the make-voice caption back on the label.
        assertNull(aid.tone);
        assertEquals(a.getString(R.string.make_voice), text(a, R.id.tvClick1KHZ));

        // write mode: the G35 the sliders give is written to the aid, the audiogram and the prescription posted
        a.findViewById(R.id.rbWriteParam).performClick();
        assertTrue(a.findViewById(R.id.btnWriteParam).isShown());
        Fitter.drag(a.findViewById(R.id.sb500DB), 3);
        Fitter.drag(a.findViewById(R.id.sb2KDB), 7);
        // Takes the first line of the G35/G95 text, drops the "G35:" prefix and splits on commas,
        // so each entry is one band's shown gain.
        String[] shown = text(a, R.id.tvG35G95).split("\n")[0].replaceAll("^G35:\\s*", "").split(",");
        assertEquals(16, shown.length);
        a.findViewById(R.id.btnWriteParam).performClick();
        AppRun.settle(8000);

        int m = Fitter.memory(ChipProfileModel.Side.Right);
        for (int i = 0; i < 16; i++) {
            // The aid stores 30 above the shown value, so a shown 10 is written as 40.
            assertEquals("band " + i, Integer.valueOf(Integer.parseInt(shown[i].trim()) + 30), Fitter.current(aid, m, "X_WDRC_LowLevelGain[" + i + "]"));
        }
        List<JsonObject> sheets = AppRun.server().records("testSheet");
        assertEquals(1, sheets.size());
        assertEquals("目标听力图", sheets.get(0).get("testTypeEnum").getAsString());
        assertEquals("right", sheets.get(0).get("earType").getAsString());
        JsonArray details = sheets.get(0).getAsJsonArray("details");
        // The first three thresholds follow the dragged sliders: 500 Hz at 25 + 3 × 5 = 40, 1 kHz
        // at 50, and 2 kHz at 25 + 7 × 5 = 60. The last two were not dragged and stay at 25.
        int[] expected = {40, 50, 60, 25, 25};
        for (int i = 0; i < 5; i++) assertEquals(expected[i], details.get(i).getAsJsonObject().get("auditoryThreshold").getAsInt());
        List<JsonObject> prescriptions = AppRun.server().records("prescription");
        assertEquals(1, prescriptions.size());
        assertEquals("协助调试目标听力图验配", prescriptions.get(0).get("prescriptionType").getAsString());
        JsonArray gains = prescriptions.get(0).getAsJsonArray("prescriptionDetailDTOs").get(0).getAsJsonObject().getAsJsonArray("lowLevelGain");
        // The prescription carries the shown values, not the plus-30 values written to the aid.
        for (int i = 0; i < 16; i++) assertEquals(shown[i].trim(), gains.get(i).getAsJsonObject().get("value").getAsString());
        // A successful write also finishes the activity.
        assertTrue(a.isFinishing());
    }
}
