/*
 * Final holder of a static bindView hook that takes a SettingDeviceView.
 */
package cn.sellavia.app.android.ui.setting.view;

public final class SettingViewBinder {
    public static void bindView(SettingDeviceView view) {

    }
}
