package com.dm.ui.widget.imgviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for zoomable images: the IllegalArgumentException ("pointerIndex out of range") that
 * multi-touch zooming can raise while the pager intercepts touches is swallowed.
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
            // Zooming with several fingers can make this throw.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // false means no interception, so the child view keeps the gesture.
            return false;
        }
    }
}
