/*
 * HoverListView that supplies the layouts for its top and bottom hover buttons, and reports itself
 * as PullRefreshable while turning off both pull directions.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.common.lib.gui.widget.HoverListView;
import com.framework.lib.gui.widget.pullrefresh.PullRefreshable;
import com.qualatia.tips.R;

public class ScenicRaidersListView extends HoverListView implements PullRefreshable{

    public ScenicRaidersListView(Context context) {
        this(context, null);
    }

    public ScenicRaidersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected int getHoverTopLayoutId() {
        return R.layout.button_scenic_raiders_play;
    }

    @Override
    protected int getHoverBottomLayoutId() {
        return R.layout.button_scenic_raiders_close;
    }

    /**
     * Both pull directions report disabled and the list never reports refreshing, so the pull
     * callbacks below are left empty.
     */
    @Override
    public boolean isPullDownEnabled() {
        return false;
    }

    @Override
    public boolean isPullUpEnabled() {
        return false;
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public void onPullDown(View listView) {

    }

    @Override
    public void onPullUp(View listView) {

    }
}
