package lib.resources.android.base.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class Validators {

    /**
     * A national number of 6 to 15 digits; the country code is picked beside it.
     */
    private static final Pattern PHONE = Pattern.compile("^\\d{6,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isPhone(String text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text.trim()).matches();
    }
}
