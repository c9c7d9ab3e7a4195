/*
 * Lets the adapter-view pull-to-refresh base work with a ListView that always carries one built-in
 * header, placed before any header a caller adds.
 */
package com.qualatia.tips.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载的ListView
 * <p>
 * ListView自带一个头部，调用者加的头部从位置1开始，数据项排在所有头部之后。
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        // 自带的头部，不可点击
        lv.addHeaderView(new FrameLayout(context), null, false);
        return lv;
    }
}
