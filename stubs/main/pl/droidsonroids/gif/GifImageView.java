/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable, whose native decoder a JVM
 * cannot load). An ImageView; GIFs given to it as background or source show as the drawable the
 * platform loads for them.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
