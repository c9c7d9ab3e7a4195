/*
 * Same avatar grid adapter as DiggsAdapter, but it counts every user in the list instead of a
 * limited number.
 */
package com.qualatia.tips.adpter;

import android.content.Context;

import com.qualatia.tips.entity.UserInfo;

import java.util.List;

/**
 * 点赞用户全部列表：与详情中的 DiggsAdapter 相同，但不限 8 个
 * 点击头像由网格自己的 OnItemClickListener 处理。
 */
public class DiggsListAdapter extends DiggsAdapter {
	private List<UserInfo> mList;

	public DiggsListAdapter(Context context, List<UserInfo> diggsList) {
		// Passes null and true to the parent and keeps the list here as well, so getCount returns
		// its full size, or 0 when the list is null.
		super(context, diggsList, null, true);
		this.mList = diggsList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
}
