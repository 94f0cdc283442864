/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable, whose native decoder a JVM
 * cannot load). It shows the drawable the platform decodes from the resource; where that drawable
 * is animatable (an animated image on API 28+), start and stop run and halt it.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {

    private final Drawable frame;
    private boolean playing;

    /**
     * Loads the resource. Like the library, the animation is playing once the drawable is made.
     */
    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        frame = res.getDrawable(id, null);
        if (frame == null) {
            throw new IOException("cannot decode drawable resource " + id);
        }
        frame.setCallback(new Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidateSelf();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                unscheduleSelf(what);
            }
        });
        start();
    }

    @Override
    public void start() {
        playing = true;
        if (frame instanceof Animatable) {
            ((Animatable) frame).start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        playing = false;
        if (frame instanceof Animatable) {
            ((Animatable) frame).stop();
        }
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void draw(Canvas canvas) {
        frame.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        frame.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        frame.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        frame.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return frame.getOpacity();
    }
}
