package cn.sellavia.app.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRun;

/** The start: the launcher screen routes a new user to login and a stored logged-in user to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void newUserLandsOnLogin() {
        Activity screen = AppRun.start();
        assertEquals(LoginActivity.class, screen.getClass());
    }

    @Test
    public void storedUserLandsOnTabs() {
        AppRun.storeLoggedInUser("13800000002");
        Activity screen = AppRun.start();
        assertEquals(TabActivity.class, screen.getClass());
    }
}
