/*
 * Vertical LinearLayout; both constructors, used from code and from XML inflation, set vertical
 * orientation after the parent constructor, so children stack top to bottom even if the XML sets
 * another orientation.
 */
package com.quaralia.ui.widget.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 卡片容器：页面以卡片形式嵌在其他页面中时的外层视图
 */
public class CardContainer extends LinearLayout {

    public CardContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
