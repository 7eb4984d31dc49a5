/*
 * Both touch entry points pass straight to ViewPager. An IllegalArgumentException from the base
 * class ends the handling of that one event instead of reaching the caller. Every other exception,
 * and every normal result, passes through unchanged.
 */
package com.fenlazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that survives the touch errors of zoomed images: a multi-touch gesture on a zoomed
 * page can make ViewPager throw "pointerIndex out of range"; that event is then dropped.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False means the pager does not take the gesture, so the child page keeps receiving
            // it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
