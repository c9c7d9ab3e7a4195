/*
 * Fragment pager that shows the given fragments in list order. The list is held by reference, and
 * a null list gives no pages.
 */
package com.qualatia.tips.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment翻页适配器，按传入顺序显示各页
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFrags;

	public PagerAdapter(FragmentManager fm, List<Fragment> frags) {
		super(fm);
		mFrags = frags;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a page only when that position has no fragment yet, so
		// each position keeps the instance first returned.
		return mFrags.get(position);
	}

	@Override
	public int getCount() {
		return mFrags == null ? 0 : mFrags.size();
	}
}
