/*
 * Stacks each child as a full page, one below the other, and scrolls the layout's own content
 * between scrollY 0 (first page) and one page height (second page). Touches go to the children
 * until checkStartDrag sees a mostly vertical move that the scrollable container under the finger
 * can no longer follow. From then on the layout intercepts the gesture and tracks the finger. On
 * release, onRelease picks the resting page and animates there through mScroller, which
 * computeScroll advances frame by frame. mPage keeps the resting page, and onLayout snaps back to
 * it whenever the layout is idle.
 */
package com.qualatia.tips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上下两页的拖动布局，两个子View各占满一页
 * <p>
 * 第一页的内容滑到底后继续上拉，拉到第二页；第二页的内容在顶部时下拉，回到第一页。
 * 每次翻到第二页时通知 {@link ShowNextPageNotifier}。
 */
public class DragLayout extends ViewGroup {

    /** 翻到第二页的通知 */
    public interface ShowNextPageNotifier {
        /**
         * Called from onRelease at the start of the snap animation, not when it ends, and only
         * when the resting page changes from 0 to 1.
         */
        public void onDragNext();
    }

    /** 翻页动画时长(毫秒) */
    private static final int SCROLL_DURATION = 300;
    /** 拉过一页高度的几分之一即翻页 */
    private static final int DRAG_RATIO = 6;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;

    private float mInitialX;
    private float mInitialY;
    /**
     * Scroll offset when the drag began; each move sets scrollY to this plus how far the finger
     * has travelled up since mInitialY.
     */
    private int mStartScrollY;
    private boolean mIsBeingDragged = false;
    /** 当前页：0 第一页，1 第二页 */
    private int mPage = 0;
    private ShowNextPageNotifier nextPageListener;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Four times the system minimum, so only a quick flick turns the page without passing the
        // distance threshold in onRelease.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /** 设置翻到第二页的通知 */
    public void setNextPageListener(ShowNextPageNotifier listener) {
        this.nextPageListener = listener;
    }

    /** 回到第一页 */
    public void moveToTop() {
        mScroller.forceFinished(true);
        mIsBeingDragged = false;
        mPage = 0;
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // 每个子View都是一整页
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i*height to (i+1)*height. Scrolling is clamped to the range 0..height,
            // so only the first two children can be brought into view.
            getChildAt(i).layout(0, i * height, width, (i + 1) * height);
        }
        // Re-snaps to the resting page only when idle; during a drag or an animation this would
        // make the page jump.
        if (!mIsBeingDragged && mScroller.isFinished()) {
            scrollTo(0, mPage * height);
        }
    }

    private View getPage(int page) {
        return getChildAt(page);
    }

    /** 手指下的滚动容器(ScrollView、列表等)能否继续向direction方向(1 向下，-1 向上)滚动 */
    private boolean canChildScroll(View v, int direction, float x, float y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            if (group.canScrollVertically(direction)) {
                return true;
            }
            // Walks the children from last to first, so the child drawn on top is tested first.
            // The point is moved into each child's coordinates (adding this group's scroll,
            // subtracting the child's left/top), and the method recurses. The result is true if
            // any visible container under the point can scroll that way. A view that is not a
            // ViewGroup always gives false.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
                        && canChildScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 移动到(x, y)时看能否开始拖动 */
    private void checkStartDrag(float x, float y) {
        float dy = y - mInitialY;
        float dx = x - mInitialX;
        // The move must pass the touch slop and be more vertical than horizontal. With slop 16,
        // dy=-20, dx=5 passes; dy=-20, dx=25 does not.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        View page = getPage(mPage);
        if (page == null) {
            return;
        }
        // Converts the finger position into the current page's coordinates for canChildScroll.
        float px = x + getScrollX() - page.getLeft();
        float py = y + getScrollY() - page.getTop();
        // On page 0 a pull upward (dy < 0) turns pages only if a second child exists and the
        // content under the finger cannot scroll further down. On page 1 a pull downward needs
        // content already at its top.
        if (mPage == 0 && dy < 0 && getChildCount() > 1 && !canChildScroll(page, 1, px, py)) {
            mIsBeingDragged = true;
        } else if (mPage == 1 && dy > 0 && !canChildScroll(page, -1, px, py)) {
            mIsBeingDragged = true;
        }
        if (mIsBeingDragged) {
            // Moving the baseline to the current point keeps the page from jumping by the slop
            // distance once dragging starts.
            mInitialY = y;
            // Stops any running snap, so the drag continues from the position currently shown.
            mScroller.forceFinished(true);
            mStartScrollY = getScrollY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes over the rest of the gesture; the child under the finger then gets
        // ACTION_CANCEL.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Created lazily for each gesture and recycled on up/cancel, so every gesture starts with
        // a fresh velocity history.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                // Claims the gesture when no child consumed the down event, so later moves still
                // reach this method.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev.getX(), ev.getY());
                }
                if (mIsBeingDragged) {
                    // Example: mStartScrollY 0, mInitialY 500, finger now at 300, gives y=200. The
                    // result is clamped to 0..getHeight().
                    int y = Math.round(mStartScrollY + mInitialY - ev.getY());
                    scrollTo(0, Math.max(0, Math.min(y, getHeight())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Velocity in pixels per second; a negative Y velocity means the finger moved
                    // upward.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    onRelease(mVelocityTracker.getYVelocity());
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
        }
        return true;
    }

    /** 松手：拉过一定距离或快速滑动就翻页，否则回到原页 */
    private void onRelease(float velocityY) {
        int height = getHeight();
        int scrollY = getScrollY();
        int page = mPage;
        // Example with height 1200: the threshold is 200, so on page 0 scrollY 250 turns to page
        // 1. An upward fling faster than mMinFlingVelocity also turns the page, whatever the
        // distance.
        if (mPage == 0 && (scrollY > height / DRAG_RATIO || velocityY < -mMinFlingVelocity)) {
            page = 1;
        } else if (mPage == 1 && (height - scrollY > height / DRAG_RATIO || velocityY > mMinFlingVelocity)) {
            page = 0;
        }
        // Animates from the current offset to page*height. invalidate() leads to computeScroll
        // calls that apply each step.
        mScroller.startScroll(0, scrollY, 0, page * height - scrollY, SCROLL_DURATION);
        invalidate();
        // Computed before mPage is overwritten, so the listener fires only for a change from page
        // 0 to page 1, not on snaps back.
        boolean toNext = mPage == 0 && page == 1;
        mPage = page;
        if (toNext && nextPageListener != null) {
            nextPageListener.onDragNext();
        }
    }

    @Override
    public void computeScroll() {
        // Returns true while the animation still runs. postInvalidate asks for another frame until
        // it finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }
}
