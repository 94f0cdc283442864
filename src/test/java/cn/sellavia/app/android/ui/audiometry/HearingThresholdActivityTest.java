package cn.sellavia.app.android.ui.audiometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.AudiometryResultDialog;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.Screens;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRun;
import standin.aids.Aids;

/** The pure-tone threshold test: tones played in each aid rising by 5 dB, "I heard" taps, per-ear result, the other ear. */
@RunWith(RobolectricTestRunner.class)
public class HearingThresholdActivityTest {
    /**
     * The order in which each ear is tested, and the row order of the tap tables. 1000 Hz is
     * tested twice, and only the second 1000 Hz pass reaches the items handed to the result
     * screen.
     */
    static final int[] FREQUENCIES = {1000, 2000, 4000, 6000, 1000, 500};

    @Test
    public void bothEarsAreTestedAtTheLevelsTapped() {
        TabActivity tab = Ears.home("13800013201");
        Ears.connect(tab, Aids.left());
        Ears.connect(tab, Aids.right());
        tab.findViewById(R.id.rbAudiometry).performClick();
        AppRun.settle(500);
        tab.findViewById(R.id.btnGo2Audiometry).performClick();
        Activity select = AppRun.follow(tab);
        select.findViewById(R.id.btnGo2Audiometry).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), select.getString(R.string.confirm));
        Activity test = AppRun.follow(select);
        assertEquals(HearingThresholdActivity.class, test.getClass());
        assertTrue(AppRun.texts(test).contains(test.getString(R.string.left_audiometry)));
        // Entering the test screen puts the left aid into modeling mode and mutes both aids. The
        // right aid's tone list stays empty until the right ear's turn.
        assertTrue(Aids.left().modeling && Aids.left().muted && Aids.right().muted);

        // Per frequency: the tap on the rising sweep from 60 dB, then the tap on the second, lower sweep.
        int[][] left = {{60, 40}, {60, 30}, {60, 45}, {65, 55}, {60, 35}, {60, 25}};
        // Each row holds the first and second tap. The second tap may be above the first, as at
        // 4000 Hz, where the first tap is 60 and the second is 70. In that case the second sweep
        // starts at 25 and climbs past the first level.
        int[][] right = {{60, 45}, {70, 65}, {60, 70}, {60, 70}, {60, 40}, {60, 35}};
        // Each tapAt call blocks, idling the main looper, until the aid's current tone matches. It
        // also keeps taps at least 1.9 s apart in real time, so this loop takes real seconds.
        for (int i = 0; i < 6; i++) for (int db : left[i]) Hearing.tapAt(test, Aids.left(), FREQUENCIES[i], db, true);
        // The aid's tones list records every tone in the order it was played. Any extra, missing
        // or reordered step in the sweep fails this equality.
        assertEquals(sweeps(left), Aids.left().tones);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof AudiometryResultDialog && result.isShowing());
        // Left average over 500-4000 Hz: (25 + 35 + 30 + 45) / 4 = 33 dB, normal hearing.
        String diagnosis = ((android.widget.TextView) result.findViewById(R.id.tvDiagnose)).getText().toString();
        assertTrue(diagnosis, diagnosis.endsWith(test.getString(R.string.audiometry_diagnose_status_1)));
        // btnGo on the left-ear result dialog moves the same screen on to the right ear rather
        // than opening a new activity.
        result.findViewById(R.id.btnGo).performClick();
        AppRun.settle(500);
        assertTrue(AppRun.texts(test).contains(test.getString(R.string.right_audiometry)));
        assertTrue(Aids.right().tones.isEmpty());

        for (int i = 0; i < 6; i++) for (int db : right[i]) Hearing.tapAt(test, Aids.right(), FREQUENCIES[i], db, true);
        assertEquals(sweeps(right), Aids.right().tones);
        // Both aids are unmuted once the right ear is done, before the handover to the final
        // result screen.
        assertFalse(Aids.left().muted || Aids.right().muted);
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(HearingThresholdFinalResultActivity.class.getName(), next.getComponent().getClassName());
        List<String> items = new ArrayList<>();
        // Each item is flattened to "mode:Hz=threshold/first level heard" so the whole handover
        // can be compared as one list.
        for (MdlAudiometryItem item : next.<MdlAudiometryItem>getParcelableArrayListExtra("_CONTENT"))
            items.add(item.mode + ":" + item.frequency + "=" + item.db + "/" + item.firstDB);
        // Mode 11 marks left and 21 marks right. The first 1000 Hz pass (left 40, right 45) is
        // absent; 1000 Hz carries the second pass, left 35 and right 40. The items run 2000, 4000,
        // 6000, 1000, 500.
        assertEquals(List.of("11:2000=30/60", "11:4000=45/60", "11:6000=55/65", "11:1000=35/60", "11:500=25/60",
                "21:2000=65/70", "21:4000=70/60", "21:6000=70/60", "21:1000=40/60", "21:500=35/60"), items);
        // The threshold screen finishes itself after starting the result screen.
        assertTrue(test.isFinishing());
    }

    /**
     * The tones the aid should have played (tulip tip): each frequency sweeps up from 60 dB in 5 dB steps to the
     * first tap; then from 25 dB (first tap at 60) or from 15 dB below the first tap, up to the second tap.
     */
    private static List<String> sweeps(int[][] taps) {
        List<String> tones = new ArrayList<>();
        for (int i = 0; i < taps.length; i++) {
            // Takes the frequency and first tap by the same index as FREQUENCIES, so taps must
            // have one row per frequency in that order.
            int hz = FREQUENCIES[i], first = taps[i][0];
            // The rising sweep covers 60 up to the first tap inclusive. Left 6000 Hz with a first
            // tap of 65 gives 60 and 65, each converted with Hearing.spl using the tulip tip.
            for (int db = 60; db <= first; db += 5) tones.add(hz + " Hz " + Hearing.spl(hz, db, true) + " dB SPL");
            // The second sweep for left 6000 Hz starts at 65 - 15 = 50 and gives 50 and 55. For
            // left 1000 Hz the first tap is 60, so it starts at 25 and gives 25, 30, 35, 40.
            for (int db = first == 60 ? 25 : first - 15; db <= taps[i][1]; db += 5) tones.add(hz + " Hz " + Hearing.spl(hz, db, true) + " dB SPL");
        }
        return tones;
    }

    @Test
    public void aChangedFirmwareIsReportedOnceAfterInitialisation() {
        TabActivity tab = Ears.home("13800013202");
        Ears.connect(tab, Aids.left());
        Ears.connect(tab, Aids.right());
        String uid = AppRun.server().findUser("13800013202").get("uid").getAsString();
        // Building the threshold screen through setup and finishing it at once is enough to
        // trigger the firmware report. The three-second settle lets the post reach the server.
        Robolectric.buildActivity(HearingThresholdActivity.class, new Intent(tab, HearingThresholdActivity.class)).setup().get().finish();
        AppRun.settle(3000);
        List<JsonObject> posted = AppRun.server().records("phoneInfo");
        assertEquals(1, posted.size());
        assertEquals(uid, posted.get(0).get("userId").getAsString());
        // The system version string ends with the app version, then the left and right aids'
        // firmware ids and versions, in that order.
        assertTrue(posted.get(0).get("systemVersion").getAsString(), posted.get(0).get("systemVersion").getAsString()
                .endsWith("_app:1.0_firmware:L ID:0xF57B4019 Version:1.11.1440_R ID:0xF57B4019 Version:1.11.1440"));

        // Same aids, same firmware: nothing more is posted; with the right aid gone, the left one alone is.
        Robolectric.buildActivity(HearingThresholdActivity.class, new Intent(tab, HearingThresholdActivity.class)).setup().get().finish();
        AppRun.settle(3000);
        // A second screen with the same two aids and the same firmware posts nothing new.
        assertEquals(1, AppRun.server().records("phoneInfo").size());
        Aids.right().drop();
        AppRun.settle(2000);
        // With only the left aid connected the report differs from the stored one, so a second
        // record is posted. Its version string carries the left firmware alone.
        Robolectric.buildActivity(HearingThresholdActivity.class, new Intent(tab, HearingThresholdActivity.class)).setup();
        AppRun.settle(3000);
        posted = AppRun.server().records("phoneInfo");
        assertEquals(2, posted.size());
        assertTrue(posted.get(1).get("systemVersion").getAsString().endsWith("_firmware:L ID:0xF57B4019 Version:1.11.1440"));
    }
}
