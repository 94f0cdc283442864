package com.briravio.guoguo.babylib.widgets.wheel.listener;

import com.briravio.guoguo.babylib.widgets.wheel.WheelView;

/**
 * Told when the wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
