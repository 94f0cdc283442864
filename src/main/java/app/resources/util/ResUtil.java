/*
 * Every lookup goes through one private accessor that reads AppState.context, then through
 * Resources or ContextCompat. Most other methods are alternate names that delegate to getString or
 * getDimensionPixelSize. The two setCompoundDrawables overloads differ in whether the sizes come
 * from the drawables themselves or from bounds the caller set.
 */
package app.resources.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.briravio.guoguo.babylib.ui.AppState;

/**
 * Resource lookups through the application context, so they work from static code too.
 */
public class ResUtil {

    /**
     * AppState.context is read on every call and never cached; if it is still null, each lookup
     * throws a NullPointerException.
     */
    private static Context context() {
        return AppState.context;
    }

    public static String getString(@StringRes int resId) {
        return context().getString(resId);
    }

    public static String getString(@StringRes int resId, Object... args) {
        // The args fill the string resource's format placeholders; for example, a resource "%1$d
        // min" with the argument 5 gives "5 min".
        return context().getString(resId, args);
    }

    public static String getFormattedString(@StringRes int resId, Object... args) {
        return getString(resId, args);
    }

    public static String format(@StringRes int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getStringWithArgs(@StringRes int resId, Object... args) {
        return getString(resId, args);
    }

    public static String[] getStringArray(@ArrayRes int resId) {
        return context().getResources().getStringArray(resId);
    }

    public static int getColor(@ColorRes int resId) {
        // This returns a packed ARGB colour value, not a resource id; ContextCompat chooses the
        // right platform call for the running API level.
        return ContextCompat.getColor(context(), resId);
    }

    public static ColorStateList getColorStateList(@ColorRes int resId) {
        return ContextCompat.getColorStateList(context(), resId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }

    /**
     * The dimension in pixels, unrounded.
     */
    public static float getDimension(@DimenRes int resId) {
        return context().getResources().getDimension(resId);
    }

    public static int getDimensionPixelSize(@DimenRes int resId) {
        // The value is rounded to whole pixels, and any non-zero size gives at least 1 px; for
        // example, 10.4 px becomes 10 and 0.3 px becomes 1.
        return context().getResources().getDimensionPixelSize(resId);
    }

    public static int getDimensionPixel(@DimenRes int resId) {
        return getDimensionPixelSize(resId);
    }

    public static int getDimen(@DimenRes int resId) {
        return getDimensionPixelSize(resId);
    }

    /**
     * Sets the drawables around the text by resource id; 0 means none.
     */
    public static void setCompoundDrawables(TextView view, @DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        // Intrinsic bounds are applied here, so each drawable keeps its own size and no setBounds
        // call is needed.
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * Sets the drawables around the text with the bounds the caller gave them; null means none.
     */
    public static void setCompoundDrawables(TextView view, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A drawable whose bounds were never set has empty bounds and does not appear.
        view.setCompoundDrawables(left, top, right, bottom);
    }

    public static void setDrawable(TextView view, @DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        setCompoundDrawables(view, left, top, right, bottom);
    }
}
