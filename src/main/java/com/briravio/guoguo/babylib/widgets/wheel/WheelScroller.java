/*
 * Drives a wheel's scrolling on the main thread. onTouchEvent reports drags itself and passes each
 * event to a GestureDetector, whose fling, like scroll(), starts the Scroller and posts a message;
 * the handler reports one delta per pass and reposts until the Scroller finishes. A finished
 * MESSAGE_SCROLL run leads to justify, a finished MESSAGE_JUSTIFY run to finishScrolling.
 */
package com.briravio.guoguo.babylib.widgets.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Turns drags, flings and programmatic scrolls into onScroll distances for WheelView. A drag
 * reports the finger's movement (down is positive). An animated scroll of distance d reports
 * deltas adding up to -d, so scroll(offset) takes an offset back to 0. After a fling or scroll
 * ends, onJustify lets the wheel settle on an item, and onFinished follows.
 */
public class WheelScroller {

    public interface ScrollerListener {
        void onStarted();

        void onScroll(int distance);

        void onFinished();

        void onJustify();
    }

    private static final int SCROLLING_DURATION = 400;
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;

    private final Context context;
    private final ScrollerListener listener;
    private final GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller Y already reported in the current animation; each handler pass reports the
     * difference from it.
     */
    private int lastScrollY;
    private float lastTouchedY;
    private boolean scrollingPerformed;

    private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // The sign is reversed: scroll(100) moves currY from 0 toward 100, so a pass reaching
            // currY 30 reports 0 - 30 = -30, and the deltas sum to -100.
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                listener.onScroll(delta);
            }
            // The last pixel is not worth another frame.
            if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                // Reposting the same code keeps the run's kind, so its end still leads to justify
                // or finishScrolling as begun.
                sendEmptyMessage(msg.what);
            } else if (msg.what == MESSAGE_SCROLL) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags are reported from onTouchEvent.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            // Velocity is negated so deltas match a drag: a downward fling has positive velocityY,
            // moves Y negative, and lastScrollY - currY comes out positive. The Y bounds leave the
            // fling unlimited.
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            setNextMessage(MESSAGE_SCROLL);
            return true;
        }
    };

    public WheelScroller(Context context, ScrollerListener listener) {
        this.context = context;
        this.listener = listener;
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    /**
     * time 0 uses the default duration.
     */
    public void scroll(int distance, int time) {
        scroller.forceFinished(true);
        // Resetting lastScrollY matches the Scroller's new start at 0, so the first delta is
        // measured from there.
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : SCROLLING_DURATION);
        setNextMessage(MESSAGE_SCROLL);
        startScrolling();
    }

    public void stopScrolling() {
        scroller.forceFinished(true);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedY = event.getY();
                // A touch halts any fling or scroll and drops pending frames without calling
                // finishScrolling, so scrollingPerformed stays set and a following drag triggers
                // no second onStarted.
                scroller.forceFinished(true);
                clearMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast truncates and lastTouchedY moves only when a whole pixel is reported:
                // moves of 0.4 report nothing until Y is 1.2 past it, then 1, dropping the 0.2.
                int distanceY = (int) (event.getY() - lastTouchedY);
                if (distanceY != 0) {
                    startScrolling();
                    listener.onScroll(distanceY);
                    lastTouchedY = event.getY();
                }
                break;
        }
        // A release that did not start a fling settles the wheel.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private void setNextMessage(int message) {
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        animationHandler.removeMessages(MESSAGE_SCROLL);
        animationHandler.removeMessages(MESSAGE_JUSTIFY);
    }

    private void justify() {
        listener.onJustify();
        // If onJustify starts a scroll, the MESSAGE_SCROLL it posts is replaced here, so that
        // animation ends in finishScrolling, not another justify; if it starts none, one pass
        // finds the Scroller finished and calls finishScrolling.
        setNextMessage(MESSAGE_JUSTIFY);
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            listener.onStarted();
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            listener.onFinished();
            scrollingPerformed = false;
        }
    }
}
