/*
 * Runs a vertical ticker that shows one adapter item at a time and, while scrolling, slides the
 * next item up every scrollGap ms. It keeps two children: the current item and the one after it.
 * onMeasure sizes the view to the first child, which leaves the second child below the visible
 * height. After each slide, the top child is rebound to the following item and moved to the end,
 * so the pair repeats. setAdapter must come before startScrolling, and detaching stops the task.
 */
package com.common.lib.gui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class NewsBroadcastView extends LinearLayout {
    /**
     * Height of one item, taken in onMeasure; each slide moves both children up by this much.
     */
    private float itemHeight = 0f;

    /**
     * Adapter index of the item currently at the top.
     */
    private int currentPosition;

    private View currentView, nextView;

    private Paint paint;

    private BaseAdapter adapter;

    /**
     * Delay in milliseconds between slides; 5000 by default.
     */
    private long scrollGap = 5000;

    private final int scrollDuration = 1000;
    private final float textSize = 14;

    private OnScrollListener scrollListener;
    /**
     * Guards startScrolling so the task is never posted twice.
     */
    private boolean running = false;

    public NewsBroadcastView(Context context) {
        this(context, null);
    }

    public NewsBroadcastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsBroadcastView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }


    private void initView(Context context, AttributeSet attrs,
                          int defStyle) {

        setOrientation(LinearLayout.VERTICAL);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // A position past the new item count restarts at 0; for example, position 4 with 3 items
        // becomes 0.
        if (currentPosition >= adapter.getCount()) currentPosition = 0;
        refreshViews();
    }

    public void startScrolling() {
        // Needs an adapter already set, and at least 2 items, because a slide animates nextView.
        if (!running && adapter.getCount() > 1) {
            running = true;
            // 开始滚动
            postDelayed(autoScrollTask, scrollGap);
        }
    }

    public void stopScrolling() {
        // Drops any pending slide; clearing running lets startScrolling post again.
        removeCallbacks(autoScrollTask);
        running = false;
    }

    /**
     * 为了复用视图,当前显示的视图和下一个显示的视图都是提前创建
     */
    private void refreshViews() {
        // An adapter must be set first. The first child shows currentPosition and the second
        // child shows the item after it.
        removeAllViews();
        // The views are built with no convert view. With 3 items and position 2, the second child
        // shows item (2+1)%3 = 0.
        if (adapter.getCount() == 0) return;
        if (adapter.getCount() == 1) {
            currentView = adapter.getView(currentPosition, null, null);
            addView(currentView);
        } else {
            currentView = adapter.getView(currentPosition, null, null);
            nextView = adapter.getView((currentPosition + 1) % adapter.getCount(), null, null);
            addView(currentView);
            addView(nextView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no children, the size from the LinearLayout measure is kept.
        if (getChildCount() == 0) return;
        View view = getChildAt(0);
        itemHeight = view.getMeasuredHeight();
        // Only the first child's size is reported, so the view is one item tall.
        setMeasuredDimension(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints a fixed string 14 px from the left, with its baseline at two thirds of the
        // height, at 14sp. The children are drawn after onDraw, over it.
        paint.setColor(Color.parseColor("#606060"));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, this.getResources().getDisplayMetrics()));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawText("暂无新消息", 14, getHeight() * 2 / 3, paint);
    }

    /**
     * 自动滚动的Task
     *
     */
    private class AutoScrollTask implements Runnable {

        public void run() {
            // The next run is posted right after the animation starts, so slides are scrollGap
            // apart from start to start.
            scrollToNext();
            postDelayed(this, scrollGap);
        }

    }

    /**
     * 滚动到下一个item
     */
    private void scrollToNext() {

        // Both animations start from the current translation. With itemHeight 40, the current
        // child goes from 0 to -40, and the next child, laid out at y=40, ends at y=0.
        ObjectAnimator currentAnim = ObjectAnimator.ofFloat(currentView, "translationY",
                currentView.getTranslationY() - itemHeight);

        ObjectAnimator nextAnim = ObjectAnimator.ofFloat(nextView, "translationY",
                nextView.getTranslationY() - itemHeight);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(currentAnim, nextAnim);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting the translations and moving the first child to the end keeps the same
                // on-screen result. With 3 items and position 0 → 1, the old top child is rebound
                // to item 2 and appended, so the children show 1 and 2.
                currentView.setTranslationY(0);
                nextView.setTranslationY(0);
                View view = getChildAt(0);
                currentPosition++;
                if (currentPosition >= adapter.getCount())
                    currentPosition = 0;
                view = adapter.getView((currentPosition + 1) % adapter.getCount(), view, null);
                removeView(view);
                addView(view);
            }
        });
        set.setDuration(scrollDuration);
        set.start();
        // Fires when the animation starts, with the position of the item sliding in.
        if (scrollListener != null) {
            // Runs when the animation starts, before currentPosition is incremented; for example,
            // position 2 of 3 reports 0.
            scrollListener.onPositionChanged((getCurrentPosition() + 1) % adapter.getCount());
        }
    }

    // 自动滚动的自定义任务
    private AutoScrollTask autoScrollTask = new AutoScrollTask();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-posting task so it does not keep running once the view is off the window.
        stopScrolling();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public interface OnScrollListener {
        void onPositionChanged(int currentPosition);
    }

    public void setScrollGap(long scrollGap) {
        // Takes effect from the next post; a run already waiting keeps its old delay.
        this.scrollGap = scrollGap;
    }

}
