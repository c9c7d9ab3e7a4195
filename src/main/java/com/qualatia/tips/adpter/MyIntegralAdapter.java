/*
 * List adapter for points records. Each MyIntegral row shows its description, points and time.
 * Recycled rows are reused through a holder kept in the view's tag.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.MyIntegral;

import java.util.List;

/**
 * 积分记录：每条显示说明、积分和时间
 */
public class MyIntegralAdapter extends BaseAdapter {
	private Context context;

	private List<MyIntegral> mList;

	public MyIntegralAdapter(Context context, List<MyIntegral> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows, so getItem and getView are never asked for one.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			// Inflated against the parent without attaching; the list attaches the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myintegral, parent, false);
			mHolder = new ViewHolder();
			mHolder.mTvInfo = (TextView) convertView.findViewById(R.id.tv_info_integral);
			mHolder.mTvCredit = (TextView) convertView.findViewById(R.id.tv_credit_integral);
			mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time_integral);
			convertView.setTag(mHolder);
		} else {
			// Recycled row: its holder came from the tag set when it was first inflated.
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Rows are read from the held list, so changes to that list appear after
		// notifyDataSetChanged.
		MyIntegral integral = mList.get(position);
		mHolder.mTvInfo.setText(integral.getInfo());
		mHolder.mTvCredit.setText(integral.getCredit());
		mHolder.mTvTime.setText(integral.getMtime());
		return convertView;
	}

	class ViewHolder {
		public TextView mTvInfo;
		public TextView mTvCredit;
		public TextView mTvTime;
	}
}
