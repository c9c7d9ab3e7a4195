/*
 * Tab container that pairs a row of title views in a horizontal scroll with a pull-to-refresh
 * pager fed by a TabPagerAdapter. addTabView wraps each content view in a frame with an optional
 * bottom area, adds it as a page and inserts its title. A tab whose index is beyond the page count
 * waits in three SparseArrays until every earlier index exists. Title clicks move the pager, and
 * page changes reselect the matching title, scroll the strip to it and notify an optional
 * listener.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.common.lib.R;
import com.framework.lib.gui.adapter.TabPagerAdapter;
import com.framework.lib.gui.widget.AbsPullToRefreshViewPager;
import com.framework.lib.gui.widget.refresh.PullRefreshable;
import com.framework.lib.log.Logger;

public class TabViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private OnPageSelectedListener pageSelectedListener;

	public void setOnPageSelectedListener(OnPageSelectedListener pageSelectedListener) {
		this.pageSelectedListener = pageSelectedListener;
	}

	private TabPagerAdapter adapter;

	private AbsPullToRefreshViewPager viewPager;
	private HorizontalScrollView titleScroll;

	private View rootView;
	private LinearLayout titleLayout;
	private SparseArray contentCache = new SparseArray();
	private SparseArray titleCache = new SparseArray();
	private SparseArray bottomCache = new SparseArray();

	public TabViewPager(Context context) {
		this(context, null);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = LayoutInflater.from(context).inflate(R.layout.view_pager, null);
		titleScroll = (HorizontalScrollView) rootView.findViewById(R.id.view_pager_title_scroll);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.view_pager_title_view);
		viewPager = (AbsPullToRefreshViewPager) rootView.findViewById(R.id.view_pager);
		reset();
		viewPager.addOnPageChangeListener(this);
		addView(rootView);
	}

	/**
	 * The adapter is replaced rather than emptied, and the old one is unset first. Caches and
	 * titles are cleared at the same time, so no pending or stale tab carries over into the new
	 * set.
	 */
	public void reset(){
		viewPager.removeAllViews();
		adapter = new TabPagerAdapter();
		if (viewPager.getAdapter() != null) {
			viewPager.setAdapter(null);
		}
		viewPager.setAdapter(adapter);
		contentCache.clear();
		titleCache.clear();
		bottomCache.clear();
		titleLayout.removeAllViews();
		viewPager.clearListeners();
	}

	public void addTabView(int index, View tabView, View title, View bottom) {
		if (tabView != null) {
			Logger.getInstance().debug("TabViewPager", "addTabView %s start", index);
			if (index < 0) {
				return;
			}

			// Out-of-order tab: its content and title were cached by cacheTabIfOutOfSize and its
			// bottom view is cached here. Nothing else happens until the gap before it is filled.
			if (!cacheTabIfOutOfSize(index, tabView, title)) {
				bottomCache.put(index, bottom);
				return;
			}

			// An index the adapter already holds is ignored, so a second call for the same index
			// does not replace the first tab.
			if (adapter.getTab(index) != null) {
				Logger.getInstance().warn("TabViewPager", "addTabView: index %s view is added", index);
				return;
			}

			FrameLayout containerView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_view, null);
			FrameLayout centerContainer = (FrameLayout) containerView.findViewById(R.id.tab_view_center);
			FrameLayout bottomContainer = (FrameLayout) containerView.findViewById(R.id.tab_view_bottom);
			View layoutEmptyData = containerView.findViewById(R.id.layout_empty_data);
			centerContainer.addView(tabView);
			if (bottom != null) {
				bottomContainer.addView(bottom);
			} else {
				bottomContainer.setVisibility(GONE);
			}
			containerView.setTag(tabView);

			adapter.addTab(index, containerView);
			if (tabView instanceof ListView) {
				((ListView) tabView).setEmptyView(layoutEmptyData);
			}

			if (tabView instanceof PullRefreshable) {
				viewPager.addListener((PullRefreshable) tabView);
			}

			adapter.notifyDataSetChanged();
			// A limit equal to the page count keeps every page retained, so none is destroyed when
			// swiping away.
			viewPager.setOffscreenPageLimit(adapter.getCount());

			if (title != null) {
				if (adapter.getCount() == 1) {
					title.setSelected(true);
				}

				// The tag holds the position of the page just added (count minus one), and onClick
				// and onPageSelected both read it; for example, the third tab added gets tag 2.
				title.setTag(adapter.getCount() - 1);
				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				titleParams.weight = 1;
				titleLayout.addView(title, Math.min(index, titleLayout.getChildCount()), titleParams);

				title.setOnClickListener(this);
			}

			Logger.getInstance().debug("TabViewPager", "addTabView %s end", index);

			// Once this tab exists, the next index may now be in range, so any cached tab there is
			// added. That call checks again, so a run of consecutive cached tabs is drained; with
			// 2 and 3 cached, adding 1 pulls in 2, then 3.
			checkCacheNext(index);
		}
	}

	public void addTabView(int index, View tabView, View title) {
		addTabView(index, tabView, title, null);
	}

	// Tabs added ahead of their position are cached until the preceding tab exists.
	private boolean cacheTabIfOutOfSize(int index, View tabView, View titleText) {
		// Only indexes strictly above the count are cached, because an index equal to the count is
		// the next append slot. With 1 page, index 1 passes and index 2 is cached.
		if (index > adapter.getCount()) {
			contentCache.put(index, tabView);
			titleCache.put(index, titleText);
			Logger.getInstance().debug("TabViewPager", "%s id outOfSize, put it to cache", index);
			return false;
		}

		return true;
	}

	private void checkCacheNext(int index) {
		int _index = index + 1;
		View _tab = (View) contentCache.get(_index);
		View _title = (View) titleCache.get(_index);
		View _bottom = (View) bottomCache.get(_index);

		if (_tab != null) {
			Logger.getInstance().debug("TabViewPager", "checkCacheNext: has next, next index=%s", _index);
			addTabView(_index, _tab, _title, _bottom);
		} else {
			Logger.getInstance().debug("TabViewPager", "checkCacheNext: hasn't next");
		}
	}

	@Override
	public void onClick(View v) {
		viewPager.setCurrentItem(((Integer) v.getTag()).intValue());
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Keep the current title centered in the title strip.
		View childAt = titleLayout.getChildAt(arg0);
		if (childAt != null) {
			int width = titleScroll.getWidth();
			// This centers the title in the strip. With a 600 px scroll view and a 200 px title at
			// left 900, scrollX = 900 - (600 - 200) / 2 = 700.
			int scrollX = childAt.getLeft() - (width - childAt.getWidth()) / 2;
			titleScroll.scrollTo(scrollX, 0);
		} else {
			titleScroll.scrollBy(arg2, 0);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		for (int i = 0; i < titleLayout.getChildCount(); i++) {
			View title = titleLayout.getChildAt(i);
			title.setSelected(((Integer) title.getTag()).intValue() == arg0);
		}

		if (pageSelectedListener != null) {
			pageSelectedListener.onTabSelected(arg0);
		}
	}

	public void setCurrentItem(int index) {
		// The index is reported to the listener right after asking the pager to move, without
		// waiting for onPageSelected.
		viewPager.setCurrentItem(index);

		if (pageSelectedListener != null) {
			pageSelectedListener.onTabSelected(index);
		}
	}

	public AbsPullToRefreshViewPager getViewPager() {
		return viewPager;
	}

	public View getTabView(int position) {
		return (adapter.getTab(position) == null ? null : (View) adapter.getTab(position).getTag());
	}

	public interface OnPageSelectedListener {
		void onTabSelected(int position);
	}
}
