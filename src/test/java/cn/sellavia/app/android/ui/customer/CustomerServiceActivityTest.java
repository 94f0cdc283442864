package cn.sellavia.app.android.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.sellavia.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;

/** Customer service: the hotline and the "handle question result" row. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {

    @Test
    public void hotlineOpensTheDialer() {
        Activity service = open("13800001511");
        assertTrue(AppRun.texts(service).contains(service.getString(R.string.custom_server_phone, "400-123-4567")));
        for (int id : new int[]{R.id.tvCustomerServicePhone, R.id.tvCustomerServiceContact}) {
            service.findViewById(id).performClick();
            Intent dial = shadowOf(service).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:400-123-4567", dial.getDataString());
        }
    }

    @Test
    public void handleQuestionResultShowsItsNotice() {
        Activity service = open("13800001512");
        service.findViewById(R.id.tvHandleQuestionResult).performClick();
        assertEquals("待开发^_^", ShadowToast.getTextOfLatestToast());
    }

    /** The screen with the Intent Mine's customer-service link uses, for a stored logged-in user. */
    static Activity open(String phone) {
        AppRun.storeLoggedInUser(phone);
        return Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
    }
}
