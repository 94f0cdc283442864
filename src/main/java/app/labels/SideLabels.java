/*
 * Converts between the chip side enum and its display or backend strings from resources. The three
 * backend strings are read once, when the class loads.
 */
package app.labels;

import android.text.TextUtils;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;

import app.resources.util.ResUtil;

public class SideLabels
{
    public static final String earLeftBackend = ResUtil.getString (R.string.ear_left_backend);
    public static final String earRightBackend = ResUtil.getString (R.string.ear_right_backend);
    public static final String earBothBackend = ResUtil.getString (R.string.ear_both_backend);

	public static String getSideLabel (ChipProfileModel.Side side)
	{
		// Any value other than Left, null included, gives the right-side label.
		return (ResUtil.getString (side == ChipProfileModel.Side.Left ? R.string.left : R.string.right));
	}

	public static ChipProfileModel.Side parseSide (String side)
	{
		// Either the left display label or the left backend string counts as left; every other
		// input, null or unknown, becomes Right.
		if (TextUtils.equals (ResUtil.getString (R.string.left), side) ||
                TextUtils.equals (ResUtil.getString (R.string.ear_left_backend), side))
		{
			return (ChipProfileModel.Side.Left);
		}

		return (ChipProfileModel.Side.Right);
	}
}
