/*
 * Plain ViewPager subclass whose two constructors only pass through to the parent, so paging and
 * preloading behave exactly as in ViewPager.
 */
package com.quaralia.app.mobileshield.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * EpointViewPager 的父类（预加载数量由 setOffscreenPageLimit 决定）
 */
public class NoPreloadViewPager extends ViewPager {

    public NoPreloadViewPager(Context context) {
        super(context);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
