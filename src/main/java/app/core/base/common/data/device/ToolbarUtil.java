/*
 * Builds the toolbar's connection text by asking DeviceManager for each side's state and mapping
 * the four combinations to the side labels or the disconnected string.
 */
package app.core.base.common.data.device;

import android.widget.TextView;

import app.labels.SideLabels;
import app.resources.util.ResUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;

public class ToolbarUtil {

    /**
     * Shows in the toolbar's right text which ears are connected ("left right", "left",
     * "right"), or the disconnected text when none is.
     */
    public static void refresh(TextView toolbarRight) {
        // A null view makes the call do nothing instead of throwing.
        if (toolbarRight == null) {
            return;
        }
        // Both flags are read once before branching, so the text shows one snapshot; with both
        // sides connected the two labels are joined by a single space, left first.
        boolean left = DeviceManager.isLeftConnected();
        boolean right = DeviceManager.isRightConnected();
        String text;
        if (left && right) {
            text = SideLabels.getSideLabel(ChipProfileModel.Side.Left) + " " + SideLabels.getSideLabel(ChipProfileModel.Side.Right);
        } else if (left) {
            text = SideLabels.getSideLabel(ChipProfileModel.Side.Left);
        } else if (right) {
            text = SideLabels.getSideLabel(ChipProfileModel.Side.Right);
        } else {
            text = ResUtil.getString(R.string.disconnected);
        }
        toolbarRight.setText(text);
    }
}
