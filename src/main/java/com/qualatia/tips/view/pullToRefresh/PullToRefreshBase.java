/*
 * Builds a vertical LinearLayout of header, refreshable view and footer, with negative padding
 * that hides header and footer. Pulls are handled by scrolling the layout itself. checkStartDrag
 * picks the direction only when the subclass reports the list is at that end. pullEvent moves the
 * content at half the finger distance and updates the labels. onRelease either springs back or
 * parks with the header or footer shown and calls the listener. While mRefreshing is set, all
 * touches pass through to the child until onRefreshComplete scrolls back to 0.
 */
package com.qualatia.tips.view.pullToRefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.qualatia.tips.utils.ScreenUtils;

/**
 * 下拉刷新、上拉加载的基类
 * <p>
 * 竖直排列：头部提示、可刷新的View、底部提示。头部和底部靠负的内边距藏在外面，
 * 拉动时整体滚动把它们露出来；拉过头部（底部）的高度后松手即开始刷新，
 * 调用者加载完后调用 {@link #onRefreshComplete()} 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 拉动方式 */
    public enum Mode {
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 只能上拉加载 */
        PULL_FROM_END,
        /** 下拉、上拉都可以 */
        BOTH
    }

    /** 下拉刷新、上拉加载的回调 */
    public interface OnRefreshListener2<V extends View> {
        /** 下拉刷新 */
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** 上拉加载 */
        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 手指移动距离与拉出距离之比 */
    private static final float FRICTION = 2.0f;
    /** 头部、底部的高度(dp) */
    private static final int LOADING_HEIGHT_DP = 60;
    /** 回弹动画时长(毫秒) */
    private static final int SCROLL_DURATION = 250;

    /**
     * BOTH by default, so both directions work until setMode limits them.
     */
    private Mode mMode = Mode.BOTH;
    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private OnRefreshListener2<T> mOnRefreshListener;

    private Scroller mScroller;
    private int mTouchSlop;
    /**
     * Header/footer height in pixels; it is also the release threshold and the offset kept while
     * refreshing.
     */
    private int mLoadingHeight;

    private float mInitialY;
    private boolean mIsBeingDragged = false;
    /** 当前这次拉动是否是下拉 */
    private boolean mPullFromStart;
    /**
     * While true, both touch methods return false, so the list keeps working while the header or
     * footer is parked.
     */
    private boolean mRefreshing = false;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = ScreenUtils.dip2px(context, LOADING_HEIGHT_DP);

        mHeaderLayout = new LoadingLayout(context, "松开刷新", "正在刷新...", "下拉刷新");
        mFooterLayout = new LoadingLayout(context, "松开加载", "正在加载...", "上拉加载更多");
        // Called from this constructor, before subclass field initialisers run, so implementations
        // must not rely on their own instance fields.
        mRefreshableView = createRefreshableView(context, attrs);
        // 可刷新的View由同一组XML属性创建，去掉与外层相同的id
        mRefreshableView.setId(View.NO_ID);

        // super.addView skips this class's override, which would otherwise send these three views
        // into the refreshable view.
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // Height 0 with weight 1 gives the refreshable view all the space left after header and
        // footer.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // 负的内边距把头部、底部放到View外面，可刷新的View占满整个高度
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
    }

    /** 创建可刷新的View */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新的View是否已在顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 可刷新的View是否已在底部 */
    protected abstract boolean isReadyForPullEnd();

    /** XML里写在本控件内的子View加到可刷新的View里 */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            // Only a ViewGroup can take the extra XML children; otherwise inflation fails here.
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    /** 获取可刷新的View */
    public T getRefreshableView() {
        return mRefreshableView;
    }

    /** 设置拉动方式 */
    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** 设置回调 */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 设置头部文字
     * 
     * @param release
     *            松开时的文字
     * @param refreshing
     *            刷新中的文字
     * @param pull
     *            下拉时的文字
     */
    public void setHeadText(String release, String refreshing, String pull) {
        mHeaderLayout.setReleaseLabel(release);
        mHeaderLayout.setRefreshingLabel(refreshing);
        mHeaderLayout.setPullLabel(pull);
    }

    /**
     * 设置底部文字
     * 
     * @param release
     *            松开时的文字
     * @param refreshing
     *            加载中的文字
     * @param pull
     *            上拉时的文字
     */
    public void setFooterText(String release, String refreshing, String pull) {
        mFooterLayout.setReleaseLabel(release);
        mFooterLayout.setRefreshingLabel(refreshing);
        mFooterLayout.setPullLabel(pull);
    }

    /** 刷新完成，收起头部或底部 */
    public void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            // Ignored when no refresh is running, so extra calls do no harm.
            smoothScrollTo(0);
        }
    }

    private boolean canPullFromStart() {
        return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
    }

    private boolean canPullFromEnd() {
        return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
    }

    /** 手指移动了dy，看能否开始拉动 */
    private void checkStartDrag(float y) {
        float dy = y - mInitialY;
        if (Math.abs(dy) > mTouchSlop) {
            // A positive dy is a finger moving down, which pulls the header; a negative dy pulls
            // the footer. Each direction needs the mode to allow it and the list to be at that
            // end.
            if (dy > 0 && canPullFromStart() && isReadyForPullStart()) {
                mPullFromStart = true;
                mIsBeingDragged = true;
            } else if (dy < 0 && canPullFromEnd() && isReadyForPullEnd()) {
                mPullFromStart = false;
                mIsBeingDragged = true;
            }
            if (mIsBeingDragged) {
                // Moving the baseline to the current point keeps the content from jumping by the
                // slop distance.
                mInitialY = y;
                mScroller.forceFinished(true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mInitialY = ev.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                checkStartDrag(ev.getY());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // 子View没有接收时到这里，已在顶部或底部才继续接收
            mInitialY = ev.getY();
            mIsBeingDragged = false;
            // If neither end can be pulled, returning false lets the gesture go elsewhere.
            return (canPullFromStart() && isReadyForPullStart()) || (canPullFromEnd() && isReadyForPullEnd());
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                checkStartDrag(ev.getY());
            }
            if (mIsBeingDragged) {
                pullEvent(ev.getY());
                return true;
            }
            // Moves that have not started a pull fall through and return false.
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                onRelease();
                return true;
            }
            break;
        }
        return false;
    }

    /** 跟着手指拉出头部或底部 */
    private void pullEvent(float y) {
        int value;
        if (mPullFromStart) {
            // Example: mInitialY 100, finger at 340, gives -240/2 = -120, so scrollY -120 reveals
            // the header. min(..., 0) stops at 0 when the finger goes back past the start, so a
            // pull never turns into the other direction.
            value = Math.round(Math.min(mInitialY - y, 0) / FRICTION);
        } else {
            value = Math.round(Math.max(mInitialY - y, 0) / FRICTION);
        }
        // 最多拉出两倍头部高度
        value = Math.max(-mLoadingHeight * 2, Math.min(value, mLoadingHeight * 2));
        scrollTo(0, value);
        LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
        // The label switches to the release text once the offset reaches one full header height.
        if (Math.abs(value) >= mLoadingHeight) {
            layout.releaseToRefresh();
        } else {
            layout.pullToRefresh();
        }
    }

    /** 松手：拉够了就刷新，否则收回 */
    private void onRelease() {
        // Less than one header height springs back without refreshing; the label is reset by
        // computeScroll once it is back at 0.
        if (Math.abs(getScrollY()) < mLoadingHeight) {
            smoothScrollTo(0);
            return;
        }
        // Set before the callback, so a listener that calls onRefreshComplete straight away still
        // springs back.
        mRefreshing = true;
        if (mPullFromStart) {
            mHeaderLayout.refreshing();
            // Parks with exactly the header showing while the refresh runs.
            smoothScrollTo(-mLoadingHeight);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        } else {
            mFooterLayout.refreshing();
            smoothScrollTo(mLoadingHeight);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        // Ends any running animation first, so the new one starts from the offset shown now.
        mScroller.forceFinished(true);
        mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        } else if (!mRefreshing && !mIsBeingDragged && getScrollY() == 0) {
            // 收回后文字恢复为拉动时的文字
            mHeaderLayout.reset();
            mFooterLayout.reset();
        }
    }

    /**
     * 头部、底部的提示文字
     */
    static class LoadingLayout extends LinearLayout {
        /**
         * The state decides which of the three labels is shown.
         */
        private static final int STATE_PULL = 0;
        private static final int STATE_RELEASE = 1;
        private static final int STATE_REFRESHING = 2;

        private TextView mLabel;
        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel;
        private CharSequence mRefreshingLabel;
        private int mState = STATE_PULL;

        LoadingLayout(Context context, CharSequence release, CharSequence refreshing, CharSequence pull) {
            super(context);
            mReleaseLabel = release;
            mRefreshingLabel = refreshing;
            mPullLabel = pull;
            setGravity(Gravity.CENTER);
            mLabel = new TextView(context);
            mLabel.setTextColor(Color.parseColor("#666666"));
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addView(mLabel);
            // Starts in the pull state, so the pull text is shown first.
            showLabel();
        }

        void pullToRefresh() {
            setState(STATE_PULL);
        }

        void releaseToRefresh() {
            setState(STATE_RELEASE);
        }

        void refreshing() {
            setState(STATE_REFRESHING);
        }

        void reset() {
            setState(STATE_PULL);
        }

        private void setState(int state) {
            // pullEvent calls this on every move; the check avoids setting the same text again
            // each time.
            if (mState != state) {
                mState = state;
                showLabel();
            }
        }

        private void showLabel() {
            if (mState == STATE_RELEASE) {
                mLabel.setText(mReleaseLabel);
            } else if (mState == STATE_REFRESHING) {
                mLabel.setText(mRefreshingLabel);
            } else {
                mLabel.setText(mPullLabel);
            }
        }

        void setPullLabel(CharSequence label) {
            mPullLabel = label;
            // Each label setter redraws at once, so a new text for the current state shows without
            // waiting for a state change.
            showLabel();
        }

        void setReleaseLabel(CharSequence label) {
            mReleaseLabel = label;
            showLabel();
        }

        void setRefreshingLabel(CharSequence label) {
            mRefreshingLabel = label;
            showLabel();
        }
    }
}
