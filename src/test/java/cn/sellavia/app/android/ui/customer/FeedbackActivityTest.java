/*
 * Opens the problem-report form with the Intent customer service's report row starts, fills it,
 * and submits through submit, which finds the Submit button by its text. A complete report is
 * posted as an issue record with the patient id, type, text, contact and the first problem state,
 * and the form then closes. Empty fields are refused in turn and nothing is posted.
 * ExperienceRatingActivityTest reuses submit.
 */
package cn.sellavia.app.android.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.sellavia.app.android.R;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;

/** Report a problem, reached from customer service's "Report a problem" row. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void reportIsPostedThenTheFormCloses() {
        String uid = AppRun.storeLoggedInUser("13800001521").uid;
        Activity form = open();
        // rbEffect picks the type posted as the effect_suggestion string.
        form.findViewById(R.id.rbEffect).performClick();
        ((EditText) form.findViewById(R.id.etQuestionContent)).setText("Whistles in the wind");
        ((EditText) form.findViewById(R.id.etContactWay)).setText("13800001521");
        submit(form);
        AppRun.settle(2000);
        assertEquals(form.getString(R.string.submit_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        JsonObject issue = AppRun.server().last("issue");
        assertEquals(uid, issue.get("patientId").getAsString());
        assertEquals(form.getString(R.string.effect_suggestion), issue.get("issueType").getAsString());
        assertEquals("Whistles in the wind", issue.get("issueDetails").getAsString());
        assertEquals("13800001521", issue.get("connectionWay").getAsString());
        // A new issue is posted with the first entry of the problem_state array as its status.
        assertEquals(form.getResources().getStringArray(R.array.problem_state)[0], issue.get("issueStatus").getAsString());
    }

    @Test
    public void emptyFieldsAreRefusedInTurn() {
        AppRun.storeLoggedInUser("13800001522");
        Activity form = open();
        // Counted so the last checks show the refused submits posted nothing and kept the form
        // open.
        int before = AppRun.server().records("issue").size();
        submit(form);
        // Each submit names only the first missing field: the type first, then the content, then
        // the contact.
        assertEquals(form.getString(R.string.question_type_can_not_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rbUse).performClick();
        submit(form);
        assertEquals(form.getString(R.string.content_can_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etQuestionContent)).setText("No sound");
        submit(form);
        assertEquals(form.getString(R.string.contact_way_can_not_null), ShadowToast.getTextOfLatestToast());
        AppRun.settle(1000);
        assertEquals(before, AppRun.server().records("issue").size());
        assertFalse(form.isFinishing());
    }

    private static Activity open() {
        Activity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        service.findViewById(R.id.tvReportQuestion).performClick();
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
    }

    /** Taps the form's Submit button (it has no id; its XML onClick is clickSubmit). */
    static void submit(Activity form) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // Collects every view in the window whose text matches the submit string and clicks the
        // first one found.
        form.getWindow().getDecorView().findViewsWithText(found, form.getString(R.string.submit), android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

}
