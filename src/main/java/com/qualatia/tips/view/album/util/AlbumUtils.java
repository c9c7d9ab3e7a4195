/*
 * Controls the publish page's strip of chosen images, driven by the shared Bimp state. refresh
 * rebuilds Bimp.bmp so that each bitmap matches the path at the same index in Bimp.drr, reusing
 * bitmaps already decoded. It then redraws the strip as thumbnail tiles plus an add tile. The
 * owning activity calls init once its layout is set and forwards onRestart, onActivityResult and
 * onDestroy, each of which refreshes or clears this state.
 */
package com.qualatia.tips.view.album.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.utils.DensityUtils;
import com.qualatia.tips.view.album.aty.ImageBucketAty;
import com.qualatia.tips.view.album.aty.PhotosAty;
import com.qualatia.tips.view.album.bean.ImageItem;
import com.qualatia.tips.view.album.data.AlbumSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布页的图片条（lin_album_publish）
 * 按 Bimp.drr 显示已选图片的缩略图，并保持 Bimp.bmp 与 drr 一一对应；
 * 点缩略图进入 PhotosAty，点“+”进入相册（请求码 100）。
 */
public class AlbumUtils {
	/** 相册的请求码 */
	public static final int REQUEST_ALBUM = 100;
	/** 缩略图解码的最大边长（像素） */
	private static final int THUMB_SIZE = 240;

	private Activity activity;
	private LinearLayout mLinAlbum;
	private AddPhoto mAddListener;
	/** 与 Bimp.bmp 对应的路径，用来复用已解码的缩略图 */
	private List<String> mBmpPaths = new ArrayList<String>();

	/** 点击添加图片的回调 */
	public interface AddPhoto {
		void add();
	}

	public AlbumUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 找到图片条并显示当前已选图片
	 */
	public void init() {
		// The activity's content view must already contain lin_album_publish; until then refresh
		// only updates Bimp.
		mLinAlbum = (LinearLayout) activity.findViewById(R.id.lin_album_publish);
		refresh();
	}

	public void setAddListener(AddPhoto listener) {
		this.mAddListener = listener;
	}

	/**
	 * 已选图片的本地路径（即 Bimp.drr）
	 */
	public List<String> getSelectedPics() {
		// Returns the live shared list, so later selections change what the caller holds.
		return Bimp.drr;
	}

	/** 从相册或大图浏览返回时刷新 */
	public void onRestart() {
		refresh();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so a cancelled album also triggers a refresh.
		if (requestCode == REQUEST_ALBUM) {
			refresh();
		}
	}

	/** 离开发布页时选图作废（返回时已提示进度将丢失） */
	public void onDestroy() {
		clearData();
	}

	/**
	 * 清空已选图片和临时文件
	 */
	public void clearData() {
		// Clears the flags first, because grids may still hold these ImageItem objects and would
		// otherwise show them as selected.
		for (ImageItem item : Bimp.selectedList.values()) {
			item.setSelected(false);
		}
		Bimp.selectedList.clear();
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		mBmpPaths.clear();
		// Also removes the temporary album folder under the cache path.
		FileUtils.deleteDir();
		// Redraws the strip, showing only the add tile, if init has already run.
		if (mLinAlbum != null) {
			refresh();
		}
	}

	/** 按 Bimp.drr 重建 Bimp.bmp 和图片条 */
	private void refresh() {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (String path : Bimp.drr) {
			// Looks up each current path in the paths from the previous refresh. Example: before
			// [a, b], now drr [b, c]: b's bitmap is reused, c is decoded, and a's is dropped.
			int index = mBmpPaths.indexOf(path);
			// The bounds check guards against Bimp.bmp having been changed elsewhere since
			// mBmpPaths was last set.
			if (index >= 0 && index < Bimp.bmp.size()) {
				bitmaps.add(Bimp.bmp.get(index));
			} else {
				// decodeThumb can return null; that tile then shows only its grey background.
				bitmaps.add(decodeThumb(path));
			}
		}
		Bimp.bmp.clear();
		Bimp.bmp.addAll(bitmaps);
		mBmpPaths.clear();
		mBmpPaths.addAll(Bimp.drr);
		Bimp.max = Bimp.drr.size();

		if (mLinAlbum == null) {
			return;
		}
		mLinAlbum.removeAllViews();
		int size = DensityUtils.dip2px(activity, 72);
		int margin = DensityUtils.dip2px(activity, 4);
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			// Copied into a final local so each tile's listener opens PhotosAty at its own index.
			final int position = i;
			ImageView iv = new ImageView(activity);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setBackgroundColor(Color.LTGRAY);
			iv.setImageBitmap(Bimp.bmp.get(i));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PhotosAty.class);
					intent.putExtra("position", position);
					activity.startActivity(intent);
				}
			});
			mLinAlbum.addView(iv, tileParams(size, margin));
		}
		// The add tile is shown only while fewer than maxNum images are chosen.
		if (Bimp.drr.size() < AlbumSetting.maxNum) {
			TextView add = new TextView(activity);
			add.setText("+");
			add.setTextSize(30);
			add.setTextColor(Color.WHITE);
			add.setGravity(Gravity.CENTER);
			add.setBackgroundColor(Color.GRAY);
			add.setContentDescription("添加图片");
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAddListener != null) {
						mAddListener.add();
					}
					// The listener runs before the album is opened; the strip refreshes when the
					// result comes back with REQUEST_ALBUM.
					activity.startActivityForResult(new Intent(activity, ImageBucketAty.class), REQUEST_ALBUM);
				}
			});
			mLinAlbum.addView(add, tileParams(size, margin));
		}
	}

	private LinearLayout.LayoutParams tileParams(int size, int margin) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(margin, margin, margin, margin);
		return lp;
	}

	/** 按比例缩小解码，读不出时为 null */
	private Bitmap decodeThumb(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size while both sides would stay at least THUMB_SIZE. Example:
		// 1000x800 gives sample 2 (1000/4=250 but 800/4=200 < 240), decoding at 500x400. If the
		// size cannot be read the loop does not run and the decode below returns null.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
