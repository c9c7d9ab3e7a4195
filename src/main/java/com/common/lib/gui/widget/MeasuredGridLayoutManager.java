/*
 * Lets a grid measure itself from its items, so it can wrap content. It measures every item with
 * no size limit and adds up one item's size per row (or per column when horizontal) along the
 * scroll axis. It takes the other dimension from item 0, and an EXACTLY spec replaces either sum.
 * One shared array carries each item's measured width and height back from measureChild.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MeasuredGridLayoutManager extends GridLayoutManager {
    /**
     * Extra pixels added to every measured item height; the orientation constructor leaves it at
     * 0.
     */
    private int itemSpacing;

    public MeasuredGridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, 0);
    }

    public MeasuredGridLayoutManager(Context context, int spanCount, int itemSpacing) {
        super(context, spanCount);
        this.itemSpacing = itemSpacing;
    }

    public MeasuredGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            // Items per row when every item has this span size. With span count 4 and span size 2
            // that gives 2, so items 0, 2 and 4 each start a row and only they add to the sum.
            int spancount = getSpanCount() / getSpanSizeLookup().getSpanSize(i);
            // UNSPECIFIED lets each item take its natural size; the result lands in measuredSize.
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.UNSPECIFIED), measuredSize);
            // Orientation 0 is horizontal, so column widths are summed and the height comes from
            // the first item.
            if (getOrientation() == 0) {
                width = i % spancount == 0 ? width + measuredSize[0] : width;
                height = i == 0 ? measuredSize[1] : height;
            } else {
                // Vertical example: 6 items, span count 3, span size 1, each 100 px tall,
                // itemSpacing 8. Items 0 and 3 each add 108, giving a height of 216.
                height = i % spancount == 0 ? height + measuredSize[1] : height;
                width = i == 0 ? measuredSize[0] : width;
            }

        }

        // AT_MOST and UNSPECIFIED keep the summed value as it is; only EXACTLY takes the given
        // size.
        switch (widthMode) {
            /**
             * Mode=EXACTLY时为android:layout_width="fill_parent"
             * 或android:layout_width="30dp"
             */
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }

        switch (heightMode) {
            /**
             * Mode=EXACTLY时为android:layout_height="fill_parent"
             * 或android:layout_height="30dp"
             */
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Reused for every item; if measuring one item throws, the loop uses the previous item's
     * values.
     */
    private int[] measuredSize = new int[2];

    private void measureChild(RecyclerView.Recycler recycler, int i,
                              int widthSpec, int heightSpec, int[] results) {
        if (i >= getItemCount()) {
            return;
        }

        try {
            // The view is taken from the recycler only to be measured and is handed back by
            // recycleView below.
            View view = recycler.getViewForPosition(i);

            if (null != view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

                // getChildMeasureSpec subtracts the manager's padding and applies the item's own
                // width or height setting.
                final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), lp.width);
                final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), lp.height);

                view.measure(childWidthMeasureSpec, childHeightMeasureSpec);


                // Margins are included so the sums reflect the space each item takes; itemSpacing
                // is added to height only.
                results[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                results[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin + itemSpacing;
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
