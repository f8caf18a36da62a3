/*
 * A ViewPager that ignores touches until setPagingEnabled(true) is called. While paging is off,
 * both touch callbacks return false, so swipes don't turn pages and events go on to children or
 * parents. While paging is on, it finds the nearest ancestor ViewPager and stops it from
 * intercepting from down through move, then releases it on up. That way a swipe inside turns this
 * pager rather than the outer one.
 */
package com.quaralia.epointhandwrite.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class InterceptViewPager extends ViewPager {
    private boolean enabled = false;

    public InterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (enabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enabled) {
            ViewParent vp = this.getParent();
            // Climbs the parent chain. vp is null afterwards when no ancestor is a ViewPager, and
            // then no request is made.
            while (vp != null) {

                if (vp instanceof ViewPager) {
                    break;
                }
                vp = vp.getParent();

            }
            if (vp != null) {

                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    vp.requestDisallowInterceptTouchEvent(true);
                }
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    vp.requestDisallowInterceptTouchEvent(true);
                }
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    vp.requestDisallowInterceptTouchEvent(false);
                }

            }
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;

    }
}
