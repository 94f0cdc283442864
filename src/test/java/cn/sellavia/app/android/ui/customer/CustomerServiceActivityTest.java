package cn.sellavia.app.android.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;

import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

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

    @Test
    public void everyOptionAndBackWaitWhileTheAidInitialises() {
        Ears.connect(Ears.home("13800001513"), Aids.left());
        Activity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        assertBlocked(service);
        service.findViewById(R.id.toolbarLeft).performClick();
        service.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(service.getString(R.string.initializing_device_and_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(service.isFinishing());

        AppRun.settle(5000); // the initialisation finishes
        service.findViewById(R.id.tvCustomerServicePhone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(service).getNextStartedActivity().getAction());
        service.findViewById(R.id.toolbarLeft).performClick();
        assertTrue(service.isFinishing());
    }

    @Test
    public void aDroppedLinkOrAConnectTimeoutEndsTheWait() {
        TabActivity tab = Ears.home("13800001514");
        Ears.connect(tab, Aids.left());
        Activity first = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        assertBlocked(first);
        post(226, Aids.left()); // as SDKEventManager posts when a link drops
        first.findViewById(R.id.tvReportQuestion).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        Ears.connect(tab, Aids.right());
        Activity second = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        assertBlocked(second);
        post(229, Aids.left()); // as ChipService posts when a connect times out
        second.findViewById(R.id.tvExperienceMark).performClick();
        assertEquals(ExperienceRatingActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    private static void post(int type, Aids.Aid aid) {
        EventBusHelper.registerBus(new MdlEventBus(type, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aid.address)));
    }

    /** Each option only asks the user to wait, and opens nothing. */
    private static void assertBlocked(Activity service) {
        for (int id : new int[]{R.id.tvCustomerServicePhone, R.id.tvCustomerServiceContact, R.id.tvUpdateFittinParameters,
                R.id.tvReportQuestion, R.id.tvHandleQuestionResult, R.id.tvExperienceMark}) {
            ShadowToast.reset();
            service.findViewById(id).performClick();
            assertEquals(service.getString(R.string.initializing_device_and_wait), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(service).getNextStartedActivity());
        }
    }

    /** The screen with the Intent Mine's customer-service link uses, for a stored logged-in user. */
    static Activity open(String phone) {
        AppRun.storeLoggedInUser(phone);
        return Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
    }
}
