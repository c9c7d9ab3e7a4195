/*
 * A list adapter that shows one row per photo folder, with the folder's name, its picture count
 * and its first picture as a thumbnail. Rows are recycled through a holder kept in each view's
 * tag. The thumbnail is loaded by the shared LImageLoader from a file URI built from the image
 * path.
 */
package com.qualatia.tips.view.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.view.album.bean.ImageBucket;
import com.qualatia.tips.view.album.util.LImageLoader;

import java.util.List;

/**
 * 文件夹列表 adapter
 *
 */
public class ImageBuncketAdapter extends BaseAdapter {
	private List<ImageBucket> mList;
	private Context context;
	public ImageBuncketAdapter(Context context, List<ImageBucket> dataList) {
		this.context = context;
		this.mList = dataList;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers read buckets from their own list by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Inflates and looks up the child views only when no recycled view is given; a recycled
		// view already carries its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_buncket, null);
			mHolder = new ViewHolder();
			mHolder.mImgBuncket=(ImageView)convertView.findViewById(R.id.img_buncket);
			mHolder.mTvBuncketName=(TextView) convertView.findViewById(R.id.tv_buncket_name);
			mHolder.mTvBuncketImgCount=(TextView) convertView.findViewById(R.id.tv_buncket_img_count);
			mHolder.mLinSelected=(LinearLayout) convertView.findViewById(R.id.lin_seleted);
			mHolder.mTvSelectedCount=(TextView) convertView.findViewById(R.id.tv_selected_count);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		ImageBucket mBucket = mList.get(position);
		mHolder.mTvBuncketName.setText(mBucket.bucketName);//相册文件夹名字
		mHolder.mTvBuncketImgCount.setText(mBucket.imageList.size()+"张");//相册图片显示
		// The thumbnail is loaded only when the folder has a non-null first image; otherwise a
		// recycled row keeps the image it last showed.
		if(mBucket.imageList!=null&&!mBucket.imageList.isEmpty()){//文件夹下是否存在图片
			if(mBucket.imageList.get(0)!=null){//文件夹下第一张图片
				LImageLoader mImageLoader = LImageLoader.getInstance();
				mImageLoader.load("file://" + mBucket.imageList.get(0).imagePath,mHolder.mImgBuncket);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		public ImageView mImgBuncket;
		public TextView mTvBuncketName;
		public TextView mTvBuncketImgCount;
		public LinearLayout mLinSelected;
		public TextView mTvSelectedCount;
	}

}
