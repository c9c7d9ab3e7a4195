/*
 * Lets a view pager act as a pull-refresh target. Each query and pull callback goes to the
 * registered PullRefreshable whose list position equals the current page index. Listeners must be
 * added one per page, in page order, so the index picks the right one. With no listeners, the
 * pager reports neither top nor bottom and ignores pulls.
 */
package com.framework.lib.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.framework.lib.gui.widget.pulltorefresh.PullRefreshable;

import java.util.ArrayList;
import java.util.List;

public class AbsPullToRefreshViewPager extends ViewPager implements PullRefreshable {
	
	/**
	 * Holds the last listener looked up; every method fetches it again before use.
	 */
	private PullRefreshable currentView;
	
	private List<PullRefreshable> listeners = new ArrayList<PullRefreshable>();
	
	public AbsPullToRefreshViewPager(Context context) {
		this(context, null);
	}
	
	public AbsPullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isAtTop() {
		currentView = getCurrentListView();
		return currentView != null && currentView.isAtTop();
	}

	@Override
	public boolean isAtBottom() {
		currentView = getCurrentListView();
		return currentView != null && currentView.isAtBottom();
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public void onPullDown(View v) {
		if (!listeners.isEmpty()) {
			// get throws if the current page index is past the number of listeners added.
			currentView = listeners.get(getCurrentItem());
			if (currentView != null) {
				currentView.onPullDown(v);
			}
		}
	}

	@Override
	public void onPullUp(View v) {
		if (!listeners.isEmpty()) {
			currentView = listeners.get(getCurrentItem());
			if (currentView != null) {
				currentView.onPullUp(v);
			}
		}
	}

	private PullRefreshable getCurrentListView() {
		return listeners != null && listeners.size() > 0 ? listeners.get(getCurrentItem()) : null;
	}
	
	public void addListener(PullRefreshable lv) {
		listeners.add(lv);
	}
	
	public void clearListeners() {
		listeners.clear();
	}

}
