/*
 * List adapter for the inbox. Each Notify row shows its title and time, and recycled rows are
 * reused through a holder kept in the view's tag.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.Notify;

import java.util.List;

/**
 * 信箱列表：每条显示标题和时间
 */
public class InboxAdapter extends BaseAdapter {
	private Context context;

	private List<Notify> mList;

	public InboxAdapter(Context context, List<Notify> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows, so no row is ever requested from it.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			// Inflated against the parent without attaching, so that the list attaches the row
			// itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_inbox, parent, false);
			mHolder = new ViewHolder();
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title_inbox);
			mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time_inbox);
			convertView.setTag(mHolder);
		} else {
			// Recycled row: its holder was stored in the tag when it was first inflated.
			mHolder = (ViewHolder) convertView.getTag();
		}

		Notify notify = mList.get(position);
		mHolder.mTvTitle.setText(notify.getTitle());
		mHolder.mTvTime.setText(notify.getCtime());
		return convertView;
	}

	class ViewHolder {
		public TextView mTvTitle;
		public TextView mTvTime;
	}
}
