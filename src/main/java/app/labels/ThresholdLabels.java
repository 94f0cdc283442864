/*
 * Maps audiometry button codes to threshold labels built from string resources.
 */
package app.labels;

import cn.sellavia.app.android.R;

import app.resources.util.ResUtil;

public class ThresholdLabels
{
    /**
     * The tens digit picks the ear (1 left, 2 right) and the units digit picks the threshold (1
     * hearing, 2 uncomfortable), so 12 gives the left uncomfortable threshold. Any other code
     * returns "NoSet".
     */
    public static String getThresholdLabel (int btn)
    {
        String label = "NoSet";

        switch (btn)
        {
            case 11:
                label = ResUtil.getString (R.string.audiometry_left_hearing_threshold);
                break;
            case 12:
                label = ResUtil.getString (R.string.audiometry_left_uncomfortable_threshold);
                break;
            case 21:
                label = ResUtil.getString (R.string.audiometry_right_hearing_threshold);
                break;
            case 22:
                label = ResUtil.getString (R.string.audiometry_right_uncomfortable_threshold);
                break;
            default:
                break;
        }

        return (label);
    }

    /**
     * Uses the same codes as getThresholdLabel but builds each label from separate ear and
     * threshold strings; unknown codes also return "NoSet".
     */
    public static String getEarThresholdLabel (int btn)
    {
        String label = "NoSet";

        switch (btn)
        {
            case 11:
                // The ear string and the threshold string are joined with no separator.
                label = ResUtil.getString (R.string.ear_left) + ResUtil.getString (R.string.hearing_threshold);
                break;
            case 12:
                label = ResUtil.getString (R.string.ear_left) + ResUtil.getString (R.string.uncomfortable_threshold);
                break;
            case 21:
                label = ResUtil.getString (R.string.ear_right) + ResUtil.getString (R.string.hearing_threshold);
                break;
            case 22:
                label = ResUtil.getString (R.string.ear_right) + ResUtil.getString (R.string.uncomfortable_threshold);
                break;
            default:
                break;
        }

        return (label);
    }

    /**
     * Returns the same result as getThresholdLabel for the same code.
     */
    public static String getText (int kind)
    {
        return (getThresholdLabel (kind));
    }
}
