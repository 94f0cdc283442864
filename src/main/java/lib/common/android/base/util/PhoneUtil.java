/*
 * Forwards to Validators.isPhone: trimmed text of 6 to 15 digits.
 */
package lib.common.android.base.util;

import lib.resources.android.base.utils.Validators;

public class PhoneUtil {

    public static boolean isValidPhone(String text) {
        return Validators.isPhone(text);
    }
}
