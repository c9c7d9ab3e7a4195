package com.framework.lib.gui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;

import com.framework.lib.gui.widget.pull.PullRefreshable;

/**
 * Grid counterpart of the pull-to-refresh list views. It has no forwarding listener and no
 * reachedEnd flag.
 */
public class AbsPullToRefreshGridView extends BaseGridView
        implements AbsListView.OnScrollListener, PullRefreshable {

    private boolean scrolling = false;
    private int lastVisibleEnd;
    private int scrollState;
    private Adapter adapter;
    private DataSetObserver adapterObserver
            = new DataSetObserver() {

        public void onChanged() {
            // When the data empties, lastVisibleEnd drops to 0. Other changes keep the value until
            // the next onScroll.
            if (adapter != null && adapter.getCount() == 0) {
                lastVisibleEnd = 0;
            }
        }

        public void onInvalidated() {
            if (adapter != null && adapter.getCount() == 0) {
                lastVisibleEnd = 0;
            }
        }
    };

    /**
     * Keeps track of the total change in x of motion events before Android classifies
     * the event as a scroll motion.
     */
    private float totalDx;
    /**
     * Keeps track of the total change in y of motion events before Android classifies
     * the event as a scroll motion.
     */
    private float totalDy;
    private float lastX;
    private float lastY;

    public AbsPullToRefreshGridView(Context context) {
        super(context);
        setupScrolling(context);
    }

    public AbsPullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScrolling(context);
    }

    public AbsPullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupScrolling(context);
    }

    @SuppressWarnings("deprecation")
    private void setupScrolling(Context context) {
        // Registers the grid as its own scroll listener.
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // adapters of this type are set without being observed
        if (adapter instanceof android.support.v4.widget.b) {
            super.setAdapter(adapter);
        } else {
            // The previous adapter is unregistered first, so only the current one reports to
            // adapterObserver.
            if (this.adapter != null && adapterObserver != null) {
                this.adapter.unregisterDataSetObserver(adapterObserver);
            }

            super.setAdapter(adapter);
            this.adapter = adapter;
            // A null adapter resets lastVisibleEnd at once, since no observer call will follow.
            if (adapter == null) {
                lastVisibleEnd = 0;
            }

            if (this.adapter != null) {
                this.adapter.registerDataSetObserver(adapterObserver);
            }
        }
    }

    @Override
    public boolean isReadyForPullStart() {
        // Like the list views, this version requires a child at index 0 before checking its top.
        boolean edge = getVisibility() == VISIBLE &&
                (
                        // If the container has no ListView elements, it's fine.
                        getCount() == 0 ||
                                // The header is on the screen and
                                // the first ListView is on the screen and at the top.
                                (getFirstVisiblePosition() == 0 && getChildAt(0) != null
                                        && getChildAt(0).getTop() >= 0)
                );
        return edge;
    }

    @Override
    @TargetApi(11)
    public boolean isReadyForPullEnd() {
        if (getCount() == 0) {
            return false;
        }
        // This returns the last visible item in the ListView.
        int lastItem = getLastVisiblePosition();
        int firstvisibleitem = getFirstVisiblePosition();
        // isLoadMoreMode returns false here, so the else branch applies unless a subclass
        // overrides it. In load-more mode with 4 columns and 100 items, a last visible position of
        // 85 leaves 15 > 12 and returns false. A position of 90 leaves 10 and goes on to the
        // bottom check.
        if (isLoadMoreMode()) {
            // use a small buffer to only load 3 rows worth from the end.
            if (getCount() - lastItem > getNumColumns() * 3 ||
                    getChildAt(lastItem - firstvisibleitem) == null ||
                    getChildAt(lastItem - firstvisibleitem).getBottom() < getMeasuredHeight()) {
                return false;
            } else {
                return true;
            }
        } else {
            // Ready once the last visible child's bottom is within the measured height. No
            // end-of-data flag is checked.
            if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) == null ||
                    getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom()
                            > getMeasuredHeight()) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // Only IndexOutOfBoundsException is dropped here. Other drawing errors still
            // propagate.
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            // index errors while drawing are ignored
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @TargetApi(11)
    public boolean isLoadMoreMode() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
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
                // Same rule as the list views: once horizontal travel since ACTION_DOWN exceeds
                // vertical, the grid leaves the gesture to its children.
                if (totalDx > totalDy) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    // OnScrollListener members
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // One past the last visible position, for example 12 + 8 = 20.
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
        scrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void setHeaderView(View headerView) {
        // no-op
    }

    @Override
    public void setFooterView(View footerView) {
        // no-op
    }
}
