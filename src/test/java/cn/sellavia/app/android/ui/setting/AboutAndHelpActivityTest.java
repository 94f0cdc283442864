/*
 * Opens About and Help from the settings screen and checks the version line, that the privacy and
 * service agreement rows each start an ACTION_VIEW Intent with a web address, and that the about
 * row opens AboutUsActivity showing the text of the about_us_en-US asset.
 */
package cn.sellavia.app.android.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.sellavia.app.android.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AppRun;

/** About and help from the settings: the version, the about text and the two agreements. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndHelpActivityTest {

    @Test
    public void showsVersionAboutTextAndOpensTheAgreements() throws Exception {
        AppRun.storeLoggedInUser("13800001411");
        Activity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        set.findViewById(R.id.tvAboutUs).performClick();
        Activity about = AppRun.follow(set);
        assertEquals(AboutAndHelpActivity.class, about.getClass());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        about.findViewById(R.id.tvPrivacyAgreement).performClick();
        // getNextStartedActivity consumes the Intent, so the next call sees only the service
        // agreement's.
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.sellavia.cn/agreement/privacy.html", privacy.getDataString());
        about.findViewById(R.id.tvServiceAgreement).performClick();
        assertEquals("https://www.sellavia.cn/agreement/service.html", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.tvAbout).performClick();
        Activity us = AppRun.follow(about);
        assertEquals(AboutUsActivity.class, us.getClass());
        String asset;
        // The asset is read directly so the shown text can be compared with it; both are trimmed,
        // so surrounding whitespace does not count.
        try (InputStream in = us.getAssets().open("about_us_en-US")) {
            asset = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String shown = ((TextView) us.findViewById(R.id.tvContent)).getText().toString();
        assertEquals(asset.trim(), shown.trim());
    }
}
