/*
 * A ListView that tells pull-to-refresh code whether it sits at its top or bottom edge, and
 * forwards scroll events to an optional PullToRefreshScrollListener. Its constructors register the
 * view as its own scroll listener, and onScroll keeps reachedEnd current. isReadyForPullEnd
 * combines that flag with the last child's position and a minimum item count of 10. setAdapter
 * keeps the adapter as passed so that getSetAdapter can return it, and horizontal drags are left
 * to child views.
 */
package com.framework.lib.gui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.framework.lib.gui.widget.pull.PullRefreshable;

public class AbsPullToRefreshListView extends ListView
        implements AbsListView.OnScrollListener, PullRefreshable {

    private PullToRefreshScrollListener scrollListener;
    private Adapter adapter;
    private int lastVisibleEnd;
    private int scrollState;
    /**
     * Written only in onScroll, so isReadyForPullEnd returns false until at least one scroll
     * callback has run.
     */
    private boolean reachedEnd = false;
    private boolean scrolling = false;
    /**
     * @see AbsExpandableListView#totalDx
     */
    private float totalDx;
    /**
     * @see AbsExpandableListView#totalDy
     */
    private float totalDy;
    private float lastX;
    private float lastY;

    @Override
    public boolean isReadyForPullStart() {
        // Needs a child at index 0, so a list with no child views returns false. Otherwise it is
        // true when position 0 is shown with its top at or below 0, or when the list is empty.
        View topChild = getChildAt(0);
        boolean edge = topChild != null && getVisibility() == VISIBLE &&
                (
                        // If the container has no ListView elements, it's fine.
                        getCount() == 0 ||
                                // The header is on the screen and
                                // the first ListView is on the screen and at the top.
                                (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0)
                );
        return edge;
    }

    @Override
    public boolean isReadyForPullEnd() {
        // A list of fewer than 10 items, empty ones included, never reports that it is ready to
        // pull from the end; with 9 rows this returns false at once.
        if (getCount() == 0 || getCount() < 10) {
            return false;
        }
        if (isLoadMoreMode()) {
            if (getCount() == 0) {
                return false;
            }
            // If the list has run out of items, AND the very last view in the ListView is visible,
            // we've reached the end.
            else if (getLastVisiblePosition() == (getCount() - 1)
                    && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
                    && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <=
                    getMeasuredHeight() && reachedEnd) {
                return true;
            } else {
                return false;
            }
        } else {
            // The index is the last visible position minus the first. With positions 20 to 29
            // shown, child 9 must exist, have its bottom within the measured height, and
            // reachedEnd must be true.
            if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) == null ||
                    getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom
                            () >
                            getMeasuredHeight() || !reachedEnd) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean isLoadMoreMode() {
        // Fixed at false here, which sends isReadyForPullEnd down its second branch.
        return false;
    }


    public AbsPullToRefreshListView(Context context) {
        this(context, null);
    }

    public AbsPullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both reach this one, with defStyle 0, so every path
     * registers this view as its scroll listener.
     */
    public AbsPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Keeps the adapter exactly as passed; getSetAdapter returns this value.
        this.adapter = adapter;
    }

    /**
     * The cast always succeeds because setAdapter only ever stores a ListAdapter. Unlike
     * getAdapter, this never returns the wrapping adapter that ListView uses once header or footer
     * views are added.
     */
    public ListAdapter getSetAdapter() {
        return (ListAdapter) adapter;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            // index errors while drawing are ignored
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Resets the running totals so each gesture is measured from its own first touch.
                totalDx = totalDy = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                float newY = event.getY();
                totalDx += Math.abs(newX - lastX);
                totalDy += Math.abs(newY - lastY);
                lastX = newX;
                lastY = newY;
                // When horizontal distance exceeds vertical, the list does not intercept and the
                // move stays with the child. For example, steps of (6, 1) and then (4, 2) give 10
                // > 3.
                if (totalDx > totalDy) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Records the scroll state and forwards it to the listener.
     *
     * @param view        the {@code AbsListView} view
     * @param scrollState current scroll state
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged3(view, scrollState);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
        scrolling = scrollState != SCROLL_STATE_IDLE;
        // Example: first item 40 with 10 visible gives 50, so reachedEnd is true only when
        // getCount is also 50.
        reachedEnd = lastVisibleEnd == getCount();

        if (scrollListener != null) {
            scrollListener.onScroll3(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }


    /**
     * Takes a different parameter type from AbsListView.setOnScrollListener, so it sets only the
     * forward target. The view's own state tracking keeps running even when this is null.
     */
    public void setOnScrollListener(PullToRefreshScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void setHeaderView(View headerView) {
        // no-op
    }

    @Override
    public void setFooterView(View footerView) {
        // no-op
    }

    public interface PullToRefreshScrollListener {

        public void onScrollStateChanged3(AbsListView view, int scrollState);

        /**
         * onScroll passes its arguments unchanged, in the same order it received them.
         */
        void onScroll3(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * When notified, resets lastVisibleEnd to 0 if the stored adapter now has no items; a null
     * adapter leaves it unchanged.
     */
    private DataSetObserver adapterObserver
            = new DataSetObserver() {

        @Override
        public void onChanged() {
            if (adapter != null && adapter.getCount() == 0) {
                lastVisibleEnd = 0;
            }
        }

        @Override
        public void onInvalidated() {
            if (adapter != null && adapter.getCount() == 0) {
                lastVisibleEnd = 0;
            }
        }
    };
}
