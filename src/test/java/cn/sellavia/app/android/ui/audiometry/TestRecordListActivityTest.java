/*
 * Posts 25 threshold test sheets for the logged-in user straight to the test server over HTTP,
 * then opens the record list from Mine. The test checks paging in 20s with a header and footer
 * row, loading more at the end and pull to refresh. It opens a record's detail and applies it to
 * both aids, checking the written gains and the posted prescription. Last, it deletes the record
 * and confirms it is gone from the server and from the list. Every date read from the list comes
 * from rows that are currently laid out as RecyclerView children.
 */
package cn.sellavia.app.android.ui.audiometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.Screens;

import app.bluetooth.BluetoothHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.quarivik.ParameterSpace;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** The test records: pages of 20, load more, pull to refresh; a record's chart and text, re-fitting the aids from it, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class TestRecordListActivityTest {

    /** A threshold test sheet as the result screen posts it (both ears, 500-6000 Hz), made earlier. */
    private static void postSheet(String uid, String token, String time, int... db) throws Exception {
        // Ten details are built: the first five are Left and the last five are Right. Each takes
        // hz[i % 5] and db[i], so db must hold ten values, left 500 to 6000 Hz first and then
        // right.
        StringBuilder details = new StringBuilder();
        int[] hz = {500, 1000, 2000, 4000, 6000};
        for (int i = 0; i < 10; i++) {
            details.append(i == 0 ? "" : ",").append("{\"leftRight\":\"").append(i < 5 ? "Left" : "Right").append("\",\"frequency\":")
                    .append(hz[i % 5]).append(",\"auditoryThreshold\":").append(db[i]).append(",\"uncomfortableLevel\":110}");
        }
        String json = "{\"patientId\":\"" + uid + "\",\"testTime\":\"" + time + "\",\"testTypeEnum\":\"传统_听阈\",\"productType\":\"Dion\","
                + "\"earType\":\"both\",\"selfFlag\":1,\"details\":[" + details + "]}";
        // The sheet is posted with the token issued for this user in the Authorization header, so
        // it is stored under that patient.
        Request request = new Request.Builder().url(AppRun.server().baseUrl() + "testSheet").header("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // try-with-resources closes the response body, and a non-2xx status fails the test at
        // once.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.isSuccessful());
        }
    }

    private static List<String> dates(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only attached children are read, and rows without tvRecordDate, such as the header and
        // footer, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView date = list.getChildAt(i).findViewById(R.id.tvRecordDate);
            if (date != null) out.add(date.getText().toString());
        }
        return out;
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The touch starts 10 px from the top. Each move event's time is offset by its y value, so
        // the drag runs 60 px per step down to 600 px over 700 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 600; y += 60) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // Two seconds of settling let the refresh request and the list rebind finish.
        AppRun.settle(2000);
    }

    /** A finger flinging the list to its end. */
    private static void scrollToEnd(RecyclerView list) {
        // Scrolling to the last adapter position reaches the footer, which is what asks for the
        // next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.settle(3000);
    }

    @Test
    public void pagesRefreshOpenRefitAndDeleteARecord() throws Exception {
        TabActivity tab = Ears.home("13800013501");
        Ears.connect(tab, Aids.left());
        Ears.connect(tab, Aids.right());
        String uid = AppRun.server().findUser("13800013501").get("uid").getAsString(), token = AppRun.server().issueToken(uid);
        // Twenty-five sheets are posted, one per day, all with the same thresholds. They differ
        // only by test time.
        for (int day = 1; day <= 25; day++) postSheet(uid, token, String.format("2025-01-%02d 10:00:00", day), 25, 35, 30, 45, 55, 35, 40, 65, 70, 70);

        tab.findViewById(R.id.toolbarLeft).performClick();
        Activity mine = AppRun.follow(tab);
        mine.findViewById(R.id.tvTestListenRecord).performClick();
        TestRecordListActivity records = (TestRecordListActivity) AppRun.follow(mine);
        RecyclerView list = records.findViewById(R.id.recyclerView);
        // Newest first, the first row after the header holds the latest of the 25 test times.
        assertEquals(22, list.getAdapter().getItemCount()); // header, 20 records (newest first), footer
        assertEquals("2025-01-25 10:00:00", dates(list).get(0));
        scrollToEnd(list);
        // The second page holds the remaining 5 sheets: 1 + 25 + 1 = 27 rows.
        assertEquals(27, list.getAdapter().getItemCount());
        // A further scroll finds no more pages. The oldest sheet is now on screen and the
        // load-complete toast is shown.
        scrollToEnd(list);
        assertTrue(dates(list).toString(), dates(list).contains("2025-01-01 10:00:00"));
        assertEquals(records.getString(R.string.load_complete), ShadowToast.getTextOfLatestToast());

        postSheet(uid, token, "2025-02-01 09:30:00", 60, 60, 60, 60, 60, 45, 50, 55, 60, 65);
        list.scrollToPosition(0);
        AppRun.settle(500);
        pullDown(list);
        // Refreshing reloads only the first page, giving 22 rows again with the newly posted sheet
        // on top.
        assertEquals(22, list.getAdapter().getItemCount());
        assertEquals("2025-02-01 09:30:00", dates(list).get(0));
        // Child 1 is the first record row, because child 0 is the header.
        assertEquals(records.getString(R.string.ear_both), ((TextView) list.getChildAt(1).findViewById(R.id.tvType)).getText().toString());

        Screens.touch(list, "2025-02-01 09:30:00");
        Activity detail = AppRun.follow(records);
        assertEquals(TestRecordDetailActivity.class, detail.getClass());
        List<String> texts = AppRun.texts(detail);
        // Averages over 500-4000 Hz: left 60, right (45+50+55+60)/4 = 52; threshold and uncomfortable lines per ear.
        String moderate = detail.getString(R.string.audiometry_diagnose_status_3);
        // The detail shows each ear's average with its diagnosis: left 60, right 52, both at
        // status 3.
        assertTrue(texts.toString(), texts.containsAll(List.of("2025-02-01 09:30:00", "60\n" + moderate, "52\n" + moderate)));
        // The four data sets are a threshold line and an uncomfortable-level line for each ear.
        assertEquals(4, ((LineChart) detail.findViewById(R.id.chartData)).getData().getDataSets().size());

        // Apply: the record's thresholds are fitted to both aids and the prescription posted.
        detail.findViewById(R.id.toolbarRight).performClick();
        // Waits up to 30 settles of 1000 ms for the prescription post that applying the record
        // triggers.
        for (int i = 0; i < 30 && AppRun.server().records("prescription").isEmpty(); i++) AppRun.settle(1000);
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.fittin_success_and_write_param_ok)));
        JsonObject prescription = AppRun.server().records("prescription").get(0);
        assertEquals("测听参数手动验配", prescription.get("prescriptionType").getAsString());
        // Left 60 dB at every frequency (250 Hz filled in as 60), both ears, not male, no aid worn before (offset -8):
        // ch0 0.25*60-15-8+18+5+3 = 18 -> 48; ch9 0.43*60-8-8+3+3 = 15.8 -> 45.
        int memory = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).currentMemory;
        // The written 48 is the prescription's 18 plus 30. Reading the memory from the chip
        // profile keeps the check on the active slot.
        assertEquals(Integer.valueOf(48), Aids.left().value(ParameterSpace.values()[4 + memory], "X_WDRC_LowLevelGain[0]"));
        assertEquals(Integer.valueOf(45), Aids.left().value(ParameterSpace.values()[4 + memory], "X_WDRC_LowLevelGain[9]"));
        assertEquals("18", prescription.getAsJsonArray("prescriptionDetailDTOs").get(0).getAsJsonObject()
                .getAsJsonArray("lowLevelGain").get(0).getAsJsonObject().get("value").getAsString());

        // Delete: confirmed, gone from the server and from the list.
        detail.findViewById(R.id.btnDel).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.confirm));
        AppRun.settle(2000);
        // The deleted sheet is removed on the server, leaving the original 25.
        assertEquals(25, AppRun.server().records("testSheet").size());
        Screens.back(detail, records);
        // Back on the list, the newest remaining sheet is on top again and the deleted one is
        // absent.
        assertEquals("2025-01-25 10:00:00", dates(list).get(0));
        assertFalse(dates(list).contains("2025-02-01 09:30:00"));
    }
}
