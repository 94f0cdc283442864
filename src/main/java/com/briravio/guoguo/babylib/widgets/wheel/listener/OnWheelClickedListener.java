package com.briravio.guoguo.babylib.widgets.wheel.listener;

import com.briravio.guoguo.babylib.widgets.wheel.WheelView;

/**
 * Told when an item other than the current one is tapped.
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
