package com.briravio.guoguo.babylib.widgets.wheel.listener;

import com.briravio.guoguo.babylib.widgets.wheel.WheelView;

/**
 * Told when the wheel starts and stops scrolling.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
