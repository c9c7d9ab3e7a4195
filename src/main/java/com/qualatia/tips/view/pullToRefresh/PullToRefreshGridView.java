/*
 * Lets the adapter-view pull-to-refresh base work with a GridView, which its one override builds
 * from the same context and XML attributes.
 */
package com.qualatia.tips.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 下拉刷新、上拉加载的GridView
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing attrs on lets grid settings written on this widget in XML, such as the column
        // count, reach the inner GridView.
        return new GridView(context, attrs);
    }
}
