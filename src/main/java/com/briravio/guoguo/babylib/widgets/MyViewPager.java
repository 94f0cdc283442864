/*
 * ViewPager whose touch paging can be switched on and off. While slideEnabled is false, touches
 * are neither intercepted nor handled, so swipes do not change the page and go on to child views.
 * Because the flag starts false, sliding stays off until setSlide(true) is called.
 */
package com.briravio.guoguo.babylib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    private boolean slideEnabled;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (slideEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (slideEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setSlide(boolean slide) {
        slideEnabled = slide;
    }

    protected MyViewPager() {
        super(null);
    }

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
