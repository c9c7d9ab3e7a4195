/*
 * An ExpandableListView that tells pull-to-refresh code whether the list sits at its top or bottom
 * edge, and passes its scroll events on to an optional ExpandableScrollListener. The view
 * registers itself as its own AbsListView scroll listener. onScroll records whether the last item
 * is shown, and isReadyForPullEnd reads that flag together with the position of the last child.
 * Taps on group headers are consumed, and mostly horizontal drags are not intercepted, so child
 * views can take them.
 */
package com.framework.lib.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.framework.lib.gui.widget.pull.PullRefreshable;

public class AbsExpandableListView extends ExpandableListView implements
        AbsListView.OnScrollListener, PullRefreshable {

    private ExpandableScrollListener scrollListener;
    private int lastVisibleEnd;
    private int scrollState;
    /**
     * Written only in onScroll, so it stays false until the first scroll callback arrives.
     */
    private boolean reachedEnd = false;
    private boolean scrolling = false;
    /**
     * Keeps track of the total change in x of motion events before Android classifies
     * the event as a scroll motion.
     */
    private float totalDx;
    /**
     * Keeps track of the total change in y of motion events before Android classifies
     * the event
     * as a scroll motion.
     */
    private float totalDy;
    private float lastX;
    private float lastY;

    public AbsExpandableListView(Context context) {
        // Passes null attributes to the two-argument constructor, so both paths register the
        // scroll listener and the group click handler.
        this(context, null);
    }

    @Override
    public boolean isReadyForPullStart() {
        // Needs a child at index 0, so a list with no child views returns false even when getCount
        // is 0. With a child present, it returns true when the list is empty, or when position 0
        // is shown with its top at or below 0.
        View topChild = getChildAt(0);
        boolean edge = topChild != null && getVisibility() == VISIBLE &&
                (
                        // If the container has no ListView elements, it's fine.
                        getCount() == 0 ||
                                // The header is on the screen and
                                // the first ListView is on the screen and at the top.
                                (getFirstVisiblePosition() == 0
                                        && getChildAt(0).getTop() >= 0)
                );
        return edge;
    }

    @Override
    public boolean isReadyForPullEnd() {
        // isLoadMoreMode returns false here, so only the second branch runs unless a subclass
        // overrides it. The child index is the last visible position minus the first: with
        // positions 5 to 9 shown, child 4 is the last row. A true result needs that child's bottom
        // at or above the measured height, and reachedEnd.
        if (getCount() == 0) {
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
            if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) == null ||
                    getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() >
                            getMeasuredHeight() || !reachedEnd) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean isLoadMoreMode() {
        return false;
    }

    public AbsExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers this view as the framework scroll listener; the
        // setOnScrollListener(ExpandableScrollListener) overload only sets where calls are
        // forwarded, so the two never replace each other.
        setOnScrollListener(this);
        setOnGroupClickListener(new OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the group click, so tapping a group header never expands
                // or collapses it.
                return true;
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            // drawing errors are ignored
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
                // Once more horizontal than vertical distance has built up, the list declines to
                // intercept and the move stays with the child. For example, moves of (8, 2) and
                // then (5, 3) give 13 > 5.
                if (totalDx > totalDy) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged2(view, scrollState);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Uses getCount rather than totalItemCount. Example: first item 10 with 5 visible gives
        // 15, so reachedEnd is true when getCount is 15.
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
        scrolling = scrollState != SCROLL_STATE_IDLE;
        reachedEnd = lastVisibleEnd == getCount();

        if (scrollListener != null) {
            scrollListener.onScroll2(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Takes a different parameter type from AbsListView.setOnScrollListener, so this sets only the
     * forward target. Passing null stops forwarding but keeps the view's own tracking.
     */
    public void setOnScrollListener(ExpandableScrollListener expandableScrollListener) {
        scrollListener = expandableScrollListener;
    }

    @Override
    public void setHeaderView(View headerView) {
        // no-op
    }

    @Override
    public void setFooterView(View footerView) {
        // no-op
    }

    @Override
    public int computeVerticalScrollOffset() {
        // Widens the protected AbsListView method to public so outside code can read the scroll
        // offset.
        return super.computeVerticalScrollOffset();
    }

    public interface ExpandableScrollListener {
        /**
         * onScroll passes firstVisibleItem, visibleItemCount and totalItemCount into onScroll2's
         * three int parameters in that order.
         */
        public void onScrollStateChanged2(AbsListView view, int scrollState);

        void onScroll2(AbsListView view, int y, int visibility, int press);
    }
}
