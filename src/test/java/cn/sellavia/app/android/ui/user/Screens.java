package cn.sellavia.app.android.ui.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import standin.AppRun;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the account screens: taps a labelled view, and returns from a screen started for a result. */
public final class Screens {
    private Screens() {
    }

    /** Taps the shown view whose text is the given one. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\"");
        v.performClick();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A finger's tap on the shown view whose text is the given one (a list row takes it, as on a phone). */
    public static void touch(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\"");
        touch(v);
    }

    /** A finger's tap on the middle of the view: the touch goes to whichever view takes it there. */
    public static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle(200);
    }

    /** As AppRun.storeLoggedInUser, for a patient who signed up through WeChat and has no phone yet. */
    public static cn.sellavia.app.android.entity.MdlUserInfo storeWeChatUser(String unionid) {
        java.util.Map<String, Object> profile = new java.util.HashMap<>();
        profile.put("name", "Wei");
        profile.put("sex", "male");
        profile.put("wx_unionid", unionid);
        String id = AppRun.server().addUser(null, null, "PATIENT", profile);
        String token = AppRun.server().issueToken(id);
        cn.sellavia.app.android.entity.MdlUserInfo user = new com.google.gson.Gson().fromJson(AppRun.server().findUser(id), cn.sellavia.app.android.entity.MdlUserInfo.class);
        app.device.PreferenceStore.saveUserInfo(user);
        app.resources.util.AnalyticsUtil.saveToken(token);
        com.briravio.guoguo.babylib.http.ApiClient.getInstance().setToken(token);
        return user;
    }

    /** The finished child's result goes back to the screen that started it, as the system does; then follows on. */
    public static Activity back(Activity child, Activity parent) {
        if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return AppRun.follow(parent);
    }
}
