/*
 * Fills in the top and bottom checks of PullToRefreshBase for AbsListView children, using the
 * first and last visible rows. It also passes adapter and listener setters through to the inner
 * list.
 */
package com.qualatia.tips.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 可刷新的View是列表(ListView、GridView)时的基类
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置适配器 */
    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** 设置列表项点击事件 */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** 设置列表滚动事件 */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /** 没有数据，或第一项完整显示时在顶部 */
    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        // A missing or empty adapter counts as being at both ends, so an empty list can be pulled
        // either way.
        if (view.getAdapter() == null || view.getAdapter().isEmpty()) {
            return true;
        }
        if (view.getFirstVisiblePosition() == 0) {
            View first = view.getChildAt(0);
            // Child 0 is the first visible row; pulling starts only when its top is at or below
            // the top padding, meaning the row is fully shown.
            return first != null && first.getTop() >= view.getPaddingTop();
        }
        return false;
    }

    /** 没有数据，或最后一项完整显示时在底部 */
    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        if (view.getAdapter() == null || view.getAdapter().isEmpty()) {
            return true;
        }
        int last = view.getLastVisiblePosition();
        if (last >= view.getCount() - 1) {
            // Child indexes are counted from the first visible row, so the last row's child index
            // is last minus the first visible position.
            View lastChild = view.getChildAt(last - view.getFirstVisiblePosition());
            return lastChild != null && lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
        }
        return false;
    }
}
