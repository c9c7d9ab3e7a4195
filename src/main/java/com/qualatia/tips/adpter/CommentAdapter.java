/*
 * Binds a list of Comment objects to list rows that show avatar, name, time and comment text, with
 * the span from "@" to ":" colored and a reply line naming the mentioned user. getView reuses rows
 * through a ViewHolder and leaves the binding to setData. setData also sets click handlers that
 * open OtherInfoActivity for either the mentioned user or the author.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.OtherInfoActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Comment;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> mList;

	public CommentAdapter(Context context, List<Comment> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override public int getCount() {
		// A null list shows as an empty list.
		return mList == null ? 0 : mList.size();
	}

	@Override public Object getItem(int position) {
		return null;
	}

	@Override public long getItemId(int position) {
		return 0;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			// Inflated without a parent. The found views are then cached in a holder stored as the
			// row's tag, so recycled rows skip the lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			mHolder = new ViewHolder();
			mHolder.mImgHead = (ImageView) convertView.findViewById(R.id.img_head_comment);
			mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_user_name_comment);
			mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_publish_time_comment);
			mHolder.mTvComment = (TextView) convertView.findViewById(R.id.tv_commet_item);
			mHolder.mUserAnt = (TextView) convertView.findViewById(R.id.tv_commet_item_user);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		setData(mHolder, position);
		return convertView;
	}

	private void setData(ViewHolder mHolder, int position) {
		final Comment comment = mList.get(position);
		// The user must be non-null, because getPhoto and getName are called on it without a
		// check.
		UserInfo user = comment.getUser();
		final String photo = user.getPhoto();
		String name = user.getName();
		String time = comment.getCtime();
		String comment_data = comment.getComment_data();
		// The avatar is requested at 36 by 36 through Utils.getSimpleUrl.
		ImageLoader.getInstance()
				.displayImage(Utils.getSimpleUrl(context, photo, 36, 36, true),
						mHolder.mImgHead, Utils.getUserIcoOptions());
		if (!TextUtils.isEmpty(name)) {
			mHolder.mTvName.setText(name);
		} else {
			mHolder.mTvName.setText(context.getString(R.string.user_default_name));
		}
		mHolder.mTvTime.setText(time);
		if (!TextUtils.isEmpty(comment_data)) {
			SpannableStringBuilder style = new SpannableStringBuilder(comment_data);
			int atIndex = comment_data.indexOf("@");
			// Both indexes are first occurrences in the whole text. For "@Ann:hi" they are 0 and
			// 4, so "@Ann" is colored (the end is exclusive). For "a:b @c:d" the first colon, at
			// 1, comes before "@" at 4, so nothing is colored.
			int colonIndex = comment_data.indexOf(":");
			if (atIndex >= 0 && colonIndex > atIndex) {
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#F98D2D")),atIndex,colonIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mHolder.mTvComment.setText(style);
			// The reply label is filled only when the comment has text.
			mHolder.mUserAnt.setText("回复：@"+comment.getAtUserName());

			mHolder.mUserAnt.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(context,OtherInfoActivity.class);
					intent.putExtra("uid", comment.getAtUserId());
					context.startActivity(intent);
				}
			});

			mHolder.mImgHead.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (comment.getUser() !=null){
						Intent intent = new Intent(context,OtherInfoActivity.class);
						intent.putExtra("uid", comment.getUser().getUid());
						context.startActivity(intent);
					}

				}
			});
		} else {
			mHolder.mTvComment.setText("");
			mHolder.mUserAnt.setText("");
			mHolder.mUserAnt.setOnClickListener(null);
			mHolder.mImgHead.setOnClickListener(null);
			mHolder.mImgHead.setClickable(false);
		}
	}

	class ViewHolder {

		public ImageView mImgHead;
		public TextView mTvName;
		public TextView mTvTime;
		public TextView mTvComment;
		public TextView mUserAnt;  //回复的客户，@该用户
	}
}
