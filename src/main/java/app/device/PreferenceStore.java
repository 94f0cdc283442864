/*
 * Provides static access to one private SharedPreferences file holding flags, numbers, strings and
 * user objects stored as JSON. Getters return a fixed default when a key is missing. Putters write
 * through an editor with apply, while clearing a user entry uses commit.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.entity.VOProfileCollectionUser;

import com.briravio.guoguo.babylib.ui.AppState;

import app.resources.util.ToastUtil;
import app.resources.util.JsonUtil;
import app.resources.config.AppConstants;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStore
{
    /**
     * The file is opened when the class first loads, so AppState.instance must already exist by
     * then or class initialization fails.
     */
    private static final SharedPreferences prefs = AppState.instance.getSharedPreferences (AppConstants.PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * Removes the stored bonded-device entry in one step.
     */
    public static void clearBondedDevices ()
    {
        SharedPreferences.Editor editor = prefs.edit ();
        editor.remove ("_BONDED_ADDRESS");
        editor.apply ();

        ToastUtil.show ("移除绑定列表");
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean (String key)
    {
        return prefs.getBoolean (key, false);
    }

    public static int getInt (String key)
    {
        return getIntOrDefault (key, 0);
    }

    /**
     * def is returned only when the key is absent. A value stored under a different type throws
     * ClassCastException instead of falling back.
     */
    public static int getIntOrDefault (String key, int def)
    {
        return prefs.getInt (key, def);
    }

    /**
     * A missing key reads as 0.
     */
    public static long getLong(String key)
    {
        return prefs.getLong (key, 0);
    }

    public static VOProfileCollectionUser getProfileCollectionUser()
    {
        // A missing entry reaches JsonUtil as an empty string.
        return JsonUtil.fromJson (getString ("_PROFILE_COLLECTION_USER_INFO"), VOProfileCollectionUser.class);
    }

    public static String getString (String key)
    {
        // A missing key reads as an empty string.
        return prefs.getString (key, "");
    }

    public static String getStringOrDefault (String key, String def)
    {
        return prefs.getString (key, def);
    }

    public static Set<String> getStringSet (String key)
    {
        // A new empty set is returned on each call when the key is absent. A stored set belongs to
        // SharedPreferences and should be copied before it is changed.
        return prefs.getStringSet (key, new HashSet<>());
    }

    public static MdlUserInfo getUserInfo()
    {
        return JsonUtil.fromJson (getString ("_USER_INFO"), MdlUserInfo.class);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background.
     */
    public static void putBoolean (String key, boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit ();
        editor.putBoolean (key, value);
        editor.apply ();
    }

    public static void putInt (String key, int value)
    {
        SharedPreferences.Editor editor = prefs.edit ();
        editor.putInt (key, value);
        editor.apply ();
    }

    public static void putLong (String key, long value)
    {
        SharedPreferences.Editor editor = prefs.edit ();
        editor.putLong (key, value);
        editor.apply ();
    }

    /**
     * null removes the entry synchronously with commit; any other user is saved as JSON under the
     * same key.
     */
    public static void saveProfileCollectionUser(VOProfileCollectionUser user)
    {
        ToastUtil.show ("添加sp user");

        if (user == null)
        {
            SharedPreferences.Editor editor = prefs.edit ();
            editor.remove ("_PROFILE_COLLECTION_USER_INFO");
            editor.commit ();

            ToastUtil.show ("移除sp user");

            return;
        }

        putString ("_PROFILE_COLLECTION_USER_INFO", JsonUtil.toJson (user));
    }

    public static void putString (String key, String value)
    {
        SharedPreferences.Editor editor = prefs.edit ();
        editor.putString (key, value);
        editor.apply ();
    }

    public static void putStringSet (String key, Set<String> value)
    {
        SharedPreferences.Editor editor = prefs.edit ();
        editor.putStringSet (key, value);
        editor.apply ();
    }

    public static void remove (String key)
    {
        SharedPreferences.Editor editor = prefs.edit ();
        editor.remove (key);
        editor.apply ();
    }

    /**
     * Follows the same pattern for the signed-in user; logout relies on the null path.
     */
    public static void saveUserInfo (MdlUserInfo mdlUserInfo)
    {
        ToastUtil.show ("添加sp user");
        if (mdlUserInfo == null)
        {
            SharedPreferences.Editor editor = prefs.edit ();
            editor.remove ("_USER_INFO");
            editor.commit ();

            ToastUtil.show ("移除sp user");

            return;
        }

        putString ("_USER_INFO", JsonUtil.toJson (mdlUserInfo));
    }
}
