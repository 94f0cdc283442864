/*
 * Checks the medical-history screen reached from the profile. Two diseases are seeded before each
 * test. A logged-in user opens ProfileInfoActivity, taps the medical-history row and touches a
 * disease's checkbox by its English label. The server's _history flag for that disease id must
 * turn true and then false on a second touch, and the checkbox must follow. row finds checkboxes
 * by exact text through a depth-first walk of the view tree, and suffered reads the flag back from
 * the server.
 */
package cn.sellavia.app.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.sellavia.app.android.R;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppRun;

/** Medical history, opened from the profile: the list, and a tapped disease ticked and unticked on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedicalHistoryActivityTest {

    @Before
    public void diseases() {
        // Each disease is added with an id and three names. The test finds rows by the last,
        // English name and checks the server by the id.
        AppRun.server().addDisease("d111", "糖尿病", "糖尿病", "Diabetes");
        AppRun.server().addDisease("d112", "高血压", "高血壓", "High blood pressure");
    }

    private static CheckBox row(View v, String name) {
        // Depth-first: the first CheckBox whose text equals name exactly is returned. It returns
        // null if none matches, and the caller's isChecked then throws.
        if (v instanceof CheckBox && name.contentEquals(((CheckBox) v).getText())) return (CheckBox) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            CheckBox c = row(((ViewGroup) v).getChildAt(i), name);
            if (c != null) return c;
        }
        return null;
    }

    private static boolean suffered(String uid, String disease) {
        JsonObject h = AppRun.server().findUser(uid).getAsJsonObject("_history");
        // This is false when _history is missing, when the id is absent or when it maps to false,
        // so an unticked disease may be either removed or stored as false.
        return h != null && h.has(disease) && h.get(disease).getAsBoolean();
    }

    @Test
    public void diseaseIsTickedAndUnticked() throws Exception {
        String uid = AppRun.storeLoggedInUser("13800000111").uid;
        Activity info = AppRun.follow(Robolectric.buildActivity(ProfileInfoActivity.class).setup().get());
        info.findViewById(R.id.tvMedicalHistory).performClick();
        Activity history = AppRun.follow(info);
        assertEquals(MedicalHistoryActivity.class, history.getClass());
        System.out.println("medical history: " + AppRun.texts(history));
        View root = history.getWindow().getDecorView();
        assertFalse(row(root, "Diabetes").isChecked());

        // Screens.touch dispatches a down and up at the view's centre instead of calling
        // performClick, so whichever view takes the touch there handles it.
        Screens.touch(row(root, "High blood pressure"));
        AppRun.settle(1000);
        assertTrue(suffered(uid, "d112"));
        assertTrue(row(root, "High blood pressure").isChecked());
        // Only the touched disease changes; the other seeded one stays unset on the server.
        assertFalse(suffered(uid, "d111"));
        AppRun.png(history, new File("target/job11-history.png"));

        // A second touch on the same row must clear it both on the server and in the checkbox.
        Screens.touch(row(root, "High blood pressure"));
        AppRun.settle(1000);
        assertFalse(suffered(uid, "d112"));
        assertFalse(row(root, "High blood pressure").isChecked());
    }
}
