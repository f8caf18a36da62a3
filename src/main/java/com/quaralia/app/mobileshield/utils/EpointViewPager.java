/*
 * A NoPreloadViewPager whose swiping can be switched off at runtime with setCanSlide; swiping
 * starts enabled.
 */
package com.quaralia.app.mobileshield.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的viewpager
 */
public class EpointViewPager extends NoPreloadViewPager {

    private boolean canSlide = true;

    public EpointViewPager(Context context) {
        super(context);
    }

    public EpointViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While swiping is disabled, both touch callbacks return false, so the pager neither pages
        // nor takes gestures away from its child views, which keep receiving them.
        if (canSlide) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canSlide) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }

    }
}
