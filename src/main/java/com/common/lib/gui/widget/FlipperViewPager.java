/*
 * Turns off the pager's swiping when setDisableScrolling(true) is called: onTouchEvent then
 * reports each event consumed without paging, and onInterceptTouchEvent never intercepts, so child
 * views still get touches.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FlipperViewPager extends ViewPager {

    public FlipperViewPager(Context context) {
        super(context);
    }

    public FlipperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableScrolling(boolean disableScrolling) {
        this.disableScrolling = disableScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, this returns true without calling super, so no drag or fling moves the
        // page.
        return this.disableScrolling || super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !this.disableScrolling && super.onInterceptTouchEvent(event);
    }

    private boolean disableScrolling = false;
}
