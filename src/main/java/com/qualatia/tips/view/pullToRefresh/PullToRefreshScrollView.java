/*
 * Lets the pull-to-refresh base work with a ScrollView, deciding from its scroll offset when a
 * pull may begin: at the very top for a pull from the start, and at the bottom of its single child
 * for a pull from the end.
 */
package com.qualatia.tips.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 下拉刷新、上拉加载的ScrollView，XML里写在其中的子View放进ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView view = getRefreshableView();
        View child = view.getChildAt(0);
        // With no child there is nothing to scroll, so a pull from the end is allowed at once.
        if (child == null) {
            return true;
        }
        // Example: a 1500-pixel child in a 600-pixel view reaches its end once scrollY is at least
        // 900.
        return view.getScrollY() >= child.getHeight() - view.getHeight();
    }
}
