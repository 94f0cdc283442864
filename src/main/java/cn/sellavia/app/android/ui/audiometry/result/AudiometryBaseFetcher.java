/*
 * Subclass of DisposableHolder that adds no fields or methods of its own.
 */
package cn.sellavia.app.android.ui.audiometry.result;

import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;

public class AudiometryBaseFetcher extends DisposableHolder {
}
