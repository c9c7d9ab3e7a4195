/*
 * Backs a grid of one folder's images and keeps the shared Bimp selection in step with each
 * ImageItem's selected flag. Callers toggle flags on the items and then call notifyDataSetChanged.
 * That first runs syncSelected, which adds or removes entries in Bimp.selectedList and Bimp.drr,
 * and then redraws. getView binds the thumbnail, the selected marker and the zoom button, which
 * posts the image path to the handler.
 */
package com.qualatia.tips.view.album.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.view.album.bean.ImageItem;
import com.qualatia.tips.view.album.data.AlbumSetting;
import com.qualatia.tips.view.album.util.Bimp;
import com.qualatia.tips.view.album.util.LImageLoader;
import com.qualatia.tips.view.album.util.MD5;

import java.util.List;

/**
 * 一个文件夹里的图片网格
 * 每次刷新时按 ImageItem 的选中状态同步 Bimp（drr、selectedList、max）；
 * 超出 AlbumSetting.maxNum 时取消该项并发送 what=0，点“放大”发送 what=1（obj 为图片路径）。
 */
public class ImageGridAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageItem> dataList;
	private Handler mHandler;
	/**
	 * Told the new selection count after every sync; it may stay null.
	 */
	private TextCallback textcallback = null;

	/** 已选张数变化的回调 */
	public interface TextCallback {
		void onListen(int count);
	}

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		this.act = act;
		this.dataList = list;
		this.mHandler = mHandler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid rather than failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// The sync runs before the redraw, so the rows and the callback see the corrected flags
		// and count.
		syncSelected();
		super.notifyDataSetChanged();
	}

	/** 按选中状态更新 Bimp */
	private void syncSelected() {
		if (dataList == null) {
			return;
		}
		for (ImageItem item : dataList) {
			// Items are matched to Bimp.selectedList by the MD5 of their full path, so the same
			// file shown in another grid maps to the same key.
			String key = MD5.getMD5(item.imagePath);
			if (item.isSelected()) {
				if (!Bimp.selectedList.containsKey(key)) {
					// Once drr holds maxNum paths, any further newly selected item is unselected
					// again and what=0 is sent. Already-selected items are left as they are.
					if (Bimp.drr.size() >= AlbumSetting.maxNum) {
						item.setSelected(false);
						mHandler.sendEmptyMessage(0);
					} else {
						Bimp.selectedList.put(key, item);
						Bimp.drr.add(item.imagePath);
					}
				}
			} else if (Bimp.selectedList.containsKey(key)) {
				Bimp.selectedList.remove(key);
				// Removes by path value, so drr keeps the order in which the remaining images were
				// chosen.
				Bimp.drr.remove(item.imagePath);
			}
		}
		Bimp.max = Bimp.drr.size();
		if (textcallback != null) {
			textcallback.onListen(Bimp.drr.size());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(act).inflate(R.layout.item_image_grid, parent, false);
			holder = new Holder();
			holder.iv = (ImageView) convertView.findViewById(R.id.img_image_grid);
			holder.selected = (TextView) convertView.findViewById(R.id.tv_image_grid_selected);
			holder.zoom = (TextView) convertView.findViewById(R.id.tv_image_grid_zoom);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		// Uses the media store thumbnail when there is one, otherwise the full image.
		String path = TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
		LImageLoader.getInstance().load("file://" + path, holder.iv);
		holder.selected.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
		// The listener is set on every bind because rows are recycled; each one captures its own
		// item, so zoom opens the image currently shown.
		holder.zoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = item.imagePath;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class Holder {
		ImageView iv;
		TextView selected;
		TextView zoom;
	}
}
