/*
 * Shows up to eight avatars of users who liked a feed item. When more than eight users are listed
 * and the adapter is not used on a detail screen, the eighth slot becomes a "more" tile. That tile
 * opens DiggsActivity for feed_id, or LoginActivity when isLogin finds no full session.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualatia.tips.DiggsActivity;
import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.OtherInfoActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiggsAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfo> diggsList;
	/**
	 * Last value computed by getCount; getView reads it to find the final slot.
	 */
	private int count;
	private String feed_id;
	private boolean isDetail = false;//判断是否是在详情调用

	public DiggsAdapter(Context context, List<UserInfo> diggsList, String feed_id,boolean isDetail) {
		this.context = context;
		this.diggsList = diggsList;
		this.feed_id = feed_id;
		this.isDetail = isDetail;
	}

	@Override public int getCount() {
		count = diggsList == null ? 0 : diggsList.size();
		// Caps the rows at eight. With 12 users, count is 8, positions 0 to 6 show avatars and
		// position 7 shows the "more" tile. With exactly 8 users, all eight slots are avatars.
		if (count > 8) { count = 8; }
		return count;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_digg_person, null);
			mHolder = new ViewHolder();
			mHolder.mImgHead = (ImageView) convertView.findViewById(R.id.img_digg_person);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// diggsList is read here without a null check. getView is only reached when getCount
		// returned more than zero, which needs a non-null list.
		if (diggsList.size() > 8 && position == count - 1 && !isDetail) {
			//最后一个进入查看更多点赞界面
			mHolder.mImgHead.setImageResource(R.mipmap.ic_diggs_more);
			mHolder.mImgHead.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {

					if (!isLogin()) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, DiggsActivity.class);
						intent.putExtra("feed_id", feed_id);
						context.startActivity(intent);
					}

				}
			});
		} else {
			UserInfo user = diggsList.get(position);
			final String url = user.getPhoto();
			final String userId = user.getUid();
			L.e("tag","点赞用户userId："+userId);
			L.e("tag","点赞用户isDetail："+isDetail);
			if (!TextUtils.isEmpty(url)) {
				L.e("tag","加载头像："+url);
				ImageLoader.getInstance()
						.displayImage(Utils.getSimpleUrl(context, url, 30, 30, true), mHolder.mImgHead,
								Utils.getUserIcoOptions());
			} else {
				mHolder.mImgHead.setImageResource(R.drawable.user_ico_default);
			}
			// Avatars link to OtherInfoActivity only off the detail screen, and only when the
			// photo URL is non-null and the uid is non-empty. Otherwise any listener a recycled
			// row had is removed.
			if (url != null && !TextUtils.isEmpty(userId) && !isDetail) {
				//向页面跳转传递用户id
				mHolder.mImgHead.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						Intent intent = new Intent(context, OtherInfoActivity.class);
						intent.putExtra("uid",userId);
						context.startActivity(intent);
					}
				});
			} else {
				mHolder.mImgHead.setOnClickListener(null);
				mHolder.mImgHead.setClickable(false);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView mImgHead;
	}

	/**
	 * A user counts as logged in only when the uid, token and token secret stored through
	 * ConfigUtils are all non-empty.
	 */
	protected boolean isLogin() {
		String userId = ConfigUtils.getUserUid(context);
		String token = ConfigUtils.getUserToken(context);
		String token_secret = ConfigUtils.getUserTokenSecret(context);
		return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(token_secret);
	}
}
