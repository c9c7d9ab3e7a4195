package com.qualatia.tips.adpter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualatia.tips.utils.ImageLoadUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图浏览：每页一个可缩放的 PhotoView
 * 地址可以是网络地址，也可以是本地路径（相册选图，自动加 "file://"）。
 */
public class PhotoAdapter extends PagerAdapter {
	private List<String> mList;

	public PhotoAdapter(List<String> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, because instantiateItem returns the PhotoView.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(container.getContext());
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String url = mList.get(position);
		if (url != null && url.startsWith("/")) {
			url = "file://" + url;
		}
		ImageLoadUtils.getLoadUtils().load(url, photoView);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added.
		container.removeView((View) object);
	}

	/** 删除图片后 notifyDataSetChanged 会重建全部页面 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
