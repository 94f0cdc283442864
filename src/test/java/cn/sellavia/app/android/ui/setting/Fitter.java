package cn.sellavia.app.android.ui.setting;

import android.app.Activity;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ui.MineActivity;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;

import com.google.gson.Gson;
import com.quarivik.ParameterSpace;

import java.util.HashMap;
import java.util.Map;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;

/** A fitter (a user whose profile has the assist permission) reaches the help-debug hub with an aid connected. */
final class Fitter {
    private Fitter() {
    }

    /** Stores a logged-in user with the assist permission, as the server hands out such a profile. */
    static MdlUserInfo storeAssistUser(String phone) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", "Fay");
        profile.put("sex", "female");
        profile.put("hasAssistPerm", true);
        String id = AppRun.server().addUser(phone, "secret1", "PATIENT", profile);
        String token = AppRun.server().issueToken(id);
        MdlUserInfo user = new Gson().fromJson(AppRun.server().findUser(id), MdlUserInfo.class);
        app.device.PreferenceStore.saveUserInfo(user);
        app.device.PreferenceStore.putInt("_FIRST_GO_2_APP_V6", 1);
        app.resources.util.AnalyticsUtil.saveToken(token);
        com.briravio.guoguo.babylib.http.ApiClient.getInstance().setToken(token);
        return user;
    }

    /** The fitter starts the app, connects the given aids, and goes Home → Mine → Settings. */
    static SettingActivity settings(String phone, Aids.Aid... aids) {
        storeAssistUser(phone);
        AppRun.bluetoothOn();
        TabActivity tab = (TabActivity) AppRun.start();
        for (Aids.Aid aid : aids) Ears.connect(tab, aid);
        tab.findViewById(R.id.toolbarLeft).performClick();
        Activity mine = AppRun.follow(tab);
        assertEquals(MineActivity.class, mine.getClass());
        mine.findViewById(R.id.toolbarRight).performClick();
        Activity setting = AppRun.follow(mine);
        assertEquals(SettingActivity.class, setting.getClass());
        AppRun.settle(3000);
        return (SettingActivity) setting;
    }

    /** ... then opens the help-debug hub from Settings. */
    static HelpDebugActivity hub(String phone, Aids.Aid... aids) {
        SettingActivity setting = settings(phone, aids);
        setting.findViewById(R.id.tvHelpCalibration).performClick();
        Activity hub = AppRun.follow(setting);
        assertEquals(HelpDebugActivity.class, hub.getClass());
        return (HelpDebugActivity) hub;
    }

    /** ... then opens one of the hub's tools by its entry. */
    static Activity tool(String phone, int entry, Aids.Aid... aids) {
        HelpDebugActivity hub = hub(phone, aids);
        hub.findViewById(entry).performClick();
        return AppRun.follow(hub);
    }

    /** What the aid's current memory holds for a parameter id. */
    static Integer current(Aids.Aid aid, int memory, String id) {
        return aid.value(ParameterSpace.values()[4 + memory], id);
    }

    static Integer system(Aids.Aid aid, String id) {
        return aid.value(ParameterSpace.kSystemNvmMemory, id);
    }

    /** The memory the side's aid is in (kNvmMemoryN = values()[4+N]). */
    static int memory(cn.sellavia.app.android.ha.ChipProfileModel.Side side) {
        return app.bluetooth.BluetoothHelper.getChipProfile(side).currentMemory;
    }

    /** A finger takes the bar's thumb, drags it to the given progress and lets go; then the write settles. */
    static void drag(android.widget.SeekBar bar, int progress) {
        float x0 = at(bar, bar.getProgress()), x = at(bar, progress), y = bar.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(progress, bar.getProgress());
        AppRun.settle(1500);
    }

    private static float at(android.widget.SeekBar bar, int progress) {
        return bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (progress - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
    }
}
