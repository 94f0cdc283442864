/*
 * Final class with one static method that takes an AudiometryResultView.
 */
package cn.sellavia.app.android.ui.audiometry.mvp.view;

public final class AudiometryViewHelper {

    public static void attachView(AudiometryResultView audiometryResultView) {}
}
