/*
 * Adapts the custom scroll view to the pull-refresh contract. It reports whether its content sits
 * at the top or bottom. Loading always reports false, and both pull callbacks do nothing.
 */
package com.framework.lib.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.framework.lib.gui.widget.pulltorefresh.PullRefreshable;

public class AbsPullToRefreshScrollView extends MyScrollView implements PullRefreshable {

	public AbsPullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbsPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsPullToRefreshScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean isAtTop() {
		return getScrollY() == 0;
	}

	@Override
	public boolean isAtBottom() {
		// The bottom offset is the first child's height minus this view's height. With a child of
		// 1500 and a view of 800, any scrollY of 700 or more counts as bottom. A child shorter
		// than the view gives a negative offset, so it always reports bottom.
		int off = getChildAt(0).getHeight() - getMeasuredHeight();
		return getScrollY() >= off;
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public void onPullDown(View v) {
	}

	@Override
	public void onPullUp(View v) {
	}

}
