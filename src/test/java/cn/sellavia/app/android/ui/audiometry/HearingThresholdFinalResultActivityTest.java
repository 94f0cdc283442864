/*
 * Opens the threshold result screen directly with hand-built items, in the shape the threshold
 * test hands over, after first running the aids' initialisation queue. Both tests read the
 * screen's texts and chart and the test sheet and prescription posted to the server. They also
 * check the gain values written to each aid's current memory against prescriptions worked out by
 * hand. The two-ear test goes on to save the result image and follow the congratulation countdown
 * to the calibration tab. The one-ear test changes the user's sex and hearing-aid experience
 * first, which changes the prescription offset.
 */
package cn.sellavia.app.android.ui.audiometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CongratulationDialog;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;

import app.bluetooth.BluetoothHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarivik.ParameterSpace;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRun;
import standin.aids.Aids;

/** The threshold result: chart, diagnosis, re-test notice, test sheet, fitting written to the aids, prescription, on to calibration. */
@RunWith(RobolectricTestRunner.class)
public class HearingThresholdFinalResultActivityTest {

    /** The items the threshold test hands over (mode 11 left / 21 right, Hz, dB, first dB heard). */
    private static ArrayList<MdlAudiometryItem> items(int[][] rows) {
        ArrayList<MdlAudiometryItem> list = new ArrayList<>();
        // The row order in each array is mode, Hz, threshold dB, first dB heard, matching the
        // constructor's parameter order.
        for (int[] r : rows) list.add(new MdlAudiometryItem(r[0], r[1], r[2], r[3]));
        return list;
    }

    private static Activity openResult(TabActivity tab, ArrayList<MdlAudiometryItem> items) {
        // The aids are initialised before the result screen opens, as the real test screens do
        // first.
        Hearing.initialise(tab);
        Intent intent = new Intent(tab, HearingThresholdFinalResultActivity.class).putParcelableArrayListExtra("_CONTENT", items);
        Activity result = Robolectric.buildActivity(HearingThresholdFinalResultActivity.class, intent).setup().get();
        // openResult returns once a CongratulationDialog is showing, or after 30 settles of 1000
        // ms. The later checks depend on the server posts and aid writes that have happened by
        // then.
        for (int i = 0; i < 30 && !(ShadowDialog.getLatestDialog() instanceof CongratulationDialog); i++) AppRun.settle(1000);
        return result;
    }

    private static Integer aid(Aids.Aid aid, ChipProfileModel.Side side, String id) {
        // Reads a named parameter from the ParameterSpace constant at index 4 plus the side's
        // current memory, so the lookup follows the memory the chip profile says is active. A
        // missing value returns null and fails the Integer comparison.
        return aid.value(ParameterSpace.values()[4 + BluetoothHelper.getChipProfile(side).currentMemory], id);
    }

    private static String uploaded(JsonObject prescription, int side, String list, int channel) {
        // Index 0 of prescriptionDetailDTOs is the left ear and index 1 the right. A one-ear
        // prescription has only index 0.
        JsonObject detail = prescription.getAsJsonArray("prescriptionDetailDTOs").get(side).getAsJsonObject();
        // Picks a channel's entry from the named gain list and returns its value as text.
        return detail.getAsJsonArray(list).get(channel).getAsJsonObject().get("value").getAsString();
    }

    @Test
    public void bothEarsResultIsPostedFittedAndLeadsToCalibration() throws Exception {
        TabActivity tab = Ears.home("13800013301");
        Ears.connect(tab, Aids.left());
        Ears.connect(tab, Aids.right());
        // These are the same ten items the threshold test hands over in its own test.
        Activity result = openResult(tab, items(new int[][]{{11, 2000, 30, 60}, {11, 4000, 45, 60}, {11, 6000, 55, 65}, {11, 1000, 35, 60},
                {11, 500, 25, 60}, {21, 2000, 65, 70}, {21, 4000, 70, 60}, {21, 6000, 70, 60}, {21, 1000, 40, 60}, {21, 500, 35, 60}}));

        // Averages over 500-4000 Hz: left (25+35+30+45)/4 = 33, right (35+40+65+70)/4 = 52.
        String left = result.getString(R.string.ear_left) + result.getString(R.string.hearing_threshold);
        String right = result.getString(R.string.ear_right) + result.getString(R.string.hearing_threshold);
        List<String> texts = AppRun.texts(result);
        assertTrue(texts.toString(), texts.contains(result.getString(R.string.both_audiometry_result)));
        assertTrue(texts.toString(), texts.contains(result.getString(R.string.respectfully) + left + ":" + result.getString(R.string.audiometry_diagnose_status_1)
                + "\n" + result.getString(R.string.respectfully) + right + ":" + result.getString(R.string.audiometry_diagnose_status_3)));
        // Only the right ear's 52 dB average appears as a dB label.
        assertTrue(texts.toString(), texts.contains("52dB\n" + right)); // 33 dB (40 or less) is not shown
        // The two items whose first level is above 60 are left 6000 Hz at 65 and right 2000 Hz at
        // 70. That count of 2 fills the re-test notice.
        assertTrue(texts.contains(result.getString(R.string.re_audiometry_notice, 2))); // two items first 60, then 70
        LineChart chart = result.findViewById(R.id.chartData);
        assertEquals(2, chart.getData().getDataSets().size());
        List<String> line = new ArrayList<>(); // chart x: 250, 500, 1000 ... Hz at 1, 2, 3 ...
        // Data set 0 is the left ear's threshold line, labelled with the left hearing-threshold
        // text.
        com.github.mikephil.charting.data.LineDataSet set = (com.github.mikephil.charting.data.LineDataSet) chart.getData().getDataSets().get(0);
        for (int i = 0; i < set.getEntryCount(); i++) line.add((int) set.getEntryForIndex(i).getX() + "=" + (int) set.getEntryForIndex(i).getY());
        // The entries are sorted by frequency, not in handover order. 500 Hz sits at x 2 with 25,
        // and 6000 Hz at x 6 with 55.
        assertEquals(left + List.of("2=25", "3=35", "4=30", "5=45", "6=55"), set.getLabel() + line);

        JsonObject sheet = AppRun.server().records("testSheet").get(0);
        assertEquals("传统_听阈", sheet.get("testTypeEnum").getAsString());
        assertEquals("both", sheet.get("earType").getAsString());
        List<String> details = new ArrayList<>();
        for (com.google.gson.JsonElement d : sheet.getAsJsonArray("details")) {
            JsonObject o = d.getAsJsonObject();
            details.add(o.get("leftRight").getAsString() + o.get("frequency").getAsInt() + "=" + o.get("auditoryThreshold").getAsInt());
        }
        // The test sheet lists each ear's details in rising frequency, left ear first, using each
        // item's threshold and not its first level.
        assertEquals(List.of("Left500=25", "Left1000=35", "Left2000=30", "Left4000=45", "Left6000=55",
                "Right500=35", "Right1000=40", "Right2000=65", "Right4000=70", "Right6000=70"), details);

        // The 6-frequency prescription (ChipUtil): per channel ratio*threshold + base + offset (-2 not male, -3 no aid
        // worn before, -3 both ears), +18 on channels 0-2, -15 on 13-15, Dion 3 compensation +3; written +30, truncated.
        // Left ch0: threshold (27+25)/2 = 26 -> 0.25*26-15-8+18+5+3 = 9.5 -> 39; lower 9.5-21 -> 18.
        // Left ch5 (2000 Hz 30): 0.51*30-9-8-5+3 = -3.7 -> 26; lower -22.7 -> 7. Left ch9 (4000 Hz 45): 0.43*45-8-8+3+3 = 9.35 -> 39.
        // Right ch0: (36+35)/2 = 35.5 -> 11.875 -> 41. Right ch9 (70): 0.43*70-8-8+3+3 = 20.1 -> 50.
        int[][] want = {{0, 39, 18}, {5, 26, 7}, {9, 39, 20}};
        for (int[] w : want) {
            assertEquals(Integer.valueOf(w[1]), aid(Aids.left(), ChipProfileModel.Side.Left, "X_WDRC_LowLevelGain[" + w[0] + "]"));
            assertEquals(Integer.valueOf(w[2]), aid(Aids.left(), ChipProfileModel.Side.Left, "X_WDRC_HighLevelGain[" + w[0] + "]"));
        }
        // The right ear uses the same formula: channel 0's written value is 11.875 + 30, truncated
        // to 41.
        assertEquals(Integer.valueOf(41), aid(Aids.right(), ChipProfileModel.Side.Right, "X_WDRC_LowLevelGain[0]"));
        assertEquals(Integer.valueOf(50), aid(Aids.right(), ChipProfileModel.Side.Right, "X_WDRC_LowLevelGain[9]"));
        JsonObject prescription = AppRun.server().records("prescription").get(0);
        assertEquals("测听参数自动验配_听阈", prescription.get("prescriptionType").getAsString());
        // The uploaded 9 is the read-back 39 less 30.
        assertEquals("9", uploaded(prescription, 0, "lowLevelGain", 0)); // read back from the aid, less 30
        // The uploaded -23 is the read-back 7 less 30. It is not -22.7 truncated, which would give
        // -22.
        assertEquals("-23", uploaded(prescription, 0, "highLevelGain", 5));
        // The uploaded 20 is the right aid's read-back 50 less 30.
        assertEquals("20", uploaded(prescription, 1, "lowLevelGain", 9));

        // Save the result image (storage permission), then Next: the countdown leads to the calibration tab.
        shadowOf(result.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        result.findViewById(R.id.btnSaveResultImage).performClick();
        AppRun.settle(1000);
        java.io.File[] saved = result.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);

        Dialog congratulation = ShadowDialog.getLatestDialog();
        assertEquals(result.getString(R.string.congratulation_tip_both_hearing), ((TextView) congratulation.findViewById(R.id.tvMsg)).getText().toString());
        congratulation.findViewById(R.id.tvNext).performClick();
        // The countdown runs on real time, so the looper is pumped while wall-clock time passes.
        // After about 1.5 s the label should show 4.
        Hearing.waitReal(1500);
        // Only the first ten characters of the formatted countdown text are compared, which keeps
        // the check to the start of the label.
        assertTrue(AppRun.texts(result).toString(), AppRun.texts(result).toString().contains(result.getString(R.string.auto_go_2_calibration, 4).substring(0, 10)));
        Hearing.waitReal(5000);
        // The intent is peeked rather than taken, so backToTab can still take it and deliver it to
        // the running tab screen.
        Intent next = shadowOf(result).peekNextStartedActivity();
        // The two averages, left 33 and right 52, travel to the calibration step under "_DATA".
        assertEquals(List.of(33, 52), next.getIntegerArrayListExtra("_DATA"));
        Hearing.backToTab(result, tab);
        // Delivering the intent to the existing tab screen switches it to the calibration tab.
        assertTrue(((RadioButton) tab.findViewById(R.id.rbCalibration)).isChecked());
    }

    @Test
    public void oneEarOfAnExperiencedManIsFittedAsTheRulesSay() {
        TabActivity tab = Ears.home("13800013302");
        // The stored user is changed to male with previous hearing-aid experience and saved before
        // the aid connects. This makes the combined offset 0 in the prescription.
        cn.sellavia.app.android.entity.MdlUserInfo user = cn.sellavia.app.android.ui.MyApp.instance.getUserInfo();
        user.sex = tab.getString(R.string.backend_man);
        user.haseWearingHAExperience = true;
        app.device.PreferenceStore.saveUserInfo(user);
        Ears.connect(tab, Aids.left());
        // With 60 dB at every frequency the average is 60, which gives the status 3 diagnosis and
        // a "60dB" label.
        Activity result = openResult(tab, items(new int[][]{{11, 2000, 60, 60}, {11, 4000, 60, 60}, {11, 6000, 60, 60}, {11, 1000, 60, 60}, {11, 500, 60, 60}}));

        String left = result.getString(R.string.ear_left) + result.getString(R.string.hearing_threshold);
        List<String> texts = AppRun.texts(result);
        assertTrue(texts.toString(), texts.containsAll(List.of(result.getString(R.string.left_audiometry_result), "60dB\n" + left,
                result.getString(R.string.respectfully) + left + ":" + result.getString(R.string.audiometry_diagnose_status_3))));
        // With only the left aid connected, the test sheet is posted with earType "left".
        assertEquals("left", AppRun.server().records("testSheet").get(0).get("earType").getAsString());
        // ChipUtil's own example: channel 0, threshold 60, experienced man, one ear: 0.25*60-15+0 = 0, +18, Dion 3 +5 +3 = 26,
        // lower 26-21 = 5; written +30. Channel 9 (4000 Hz): 0.43*60-8+0+3+3 = 23.8 -> 53, lower 4.8 -> 34.
        assertEquals(Integer.valueOf(56), aid(Aids.left(), ChipProfileModel.Side.Left, "X_WDRC_LowLevelGain[0]"));
        assertEquals(Integer.valueOf(35), aid(Aids.left(), ChipProfileModel.Side.Left, "X_WDRC_HighLevelGain[0]"));
        assertEquals(Integer.valueOf(53), aid(Aids.left(), ChipProfileModel.Side.Left, "X_WDRC_LowLevelGain[9]"));
        assertEquals(Integer.valueOf(34), aid(Aids.left(), ChipProfileModel.Side.Left, "X_WDRC_HighLevelGain[9]"));
        JsonObject prescription = AppRun.server().records("prescription").get(0);
        // A one-ear prescription carries a single detail entry.
        assertEquals(1, prescription.getAsJsonArray("prescriptionDetailDTOs").size());
        // The uploaded 26 is the read-back 56 less 30.
        assertEquals("26", uploaded(prescription, 0, "lowLevelGain", 0));
        // The congratulation text is the left-ear variant.
        assertEquals(result.getString(R.string.congratulation_tip_left_hearing),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
    }
}
