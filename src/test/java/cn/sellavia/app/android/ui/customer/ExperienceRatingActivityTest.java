/*
 * Opens the experience-rating form the way customer service does, by taking the Intent its rating
 * row starts, then fills and submits it. One test checks that a full form is posted to the
 * server's option records with the patient id, rating and texts, and then closes. The other checks
 * that the effect type, content and contact fields are refused in that order without posting.
 */
package cn.sellavia.app.android.ui.customer;

import static cn.sellavia.app.android.ui.customer.FeedbackActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.sellavia.app.android.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;

/** Rate the hearing experience, reached from customer service's "Rate your experience" row. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceRatingActivityTest {

    @Test
    public void ratingIsPostedThenTheFormCloses() {
        String uid = AppRun.storeLoggedInUser("13800001531").uid;
        Activity form = open();
        // rbGeneral sets the rating; the posted optionContent must be its label string.
        form.findViewById(R.id.rbGeneral).performClick();
        ((EditText) form.findViewById(R.id.etFeedbackContent)).setText("Clear indoors, noisy outside");
        ((EditText) form.findViewById(R.id.etContactWay)).setText("ann@example.org");
        // Uses FeedbackActivityTest's submit because both forms' Submit buttons are found only by
        // their text.
        submit(form);
        AppRun.settle(2000);
        assertEquals(form.getString(R.string.submit_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // Reads the newest option record, which this submit must have posted.
        JsonObject option = AppRun.server().last("option");
        assertEquals(uid, option.get("patientId").getAsString());
        assertEquals(form.getString(R.string.hearing_experience), option.get("optionType").getAsString());
        assertEquals(form.getString(R.string.general), option.get("optionContent").getAsString());
        assertEquals("Clear indoors, noisy outside", option.get("patientSuggestion").getAsString());
        assertEquals("ann@example.org", option.get("connectionWay").getAsString());
    }

    @Test
    public void emptyFieldsAreRefusedInTurn() {
        AppRun.storeLoggedInUser("13800001532");
        Activity form = open();
        // Counted so the final check shows none of the refused submits posted anything.
        int before = AppRun.server().records("option").size();
        submit(form);
        // Each submit reports only the first empty field, so filling one more field moves the
        // toast to the next one.
        assertEquals(form.getString(R.string.effect_type_can_not_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rbSatisfied).performClick();
        submit(form);
        assertEquals(form.getString(R.string.content_can_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etFeedbackContent)).setText("Good");
        submit(form);
        assertEquals(form.getString(R.string.contact_way_can_not_null), ShadowToast.getTextOfLatestToast());
        // Settles before counting, so a post still in flight would show up.
        AppRun.settle(1000);
        assertEquals(before, AppRun.server().records("option").size());
        assertFalse(form.isFinishing());
    }

    private static Activity open() {
        Activity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        service.findViewById(R.id.tvExperienceMark).performClick();
        // Starting the form with customer service's own Intent runs it as the app does.
        return Robolectric.buildActivity(ExperienceRatingActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
    }
}
