/*
 * A lazily created singleton that forwards every load to the app's ImageLoadUtils and keeps no
 * state of its own.
 */
package com.qualatia.tips.view.album.util;

import android.widget.ImageView;

import com.qualatia.tips.utils.ImageLoadUtils;

/**
 * 相册图片加载，交给应用的 ImageLoadUtils
 */
public class LImageLoader {
	private static LImageLoader mLoader = null;

	private LImageLoader() {
	}

	public static synchronized LImageLoader getInstance() {
		if (mLoader == null) {
			mLoader = new LImageLoader();
		}
		return mLoader;
	}

	/**
	 * 加载图片，本地图片用 "file://" 开头的地址
	 */
	public void load(String uri, ImageView imageView) {
		ImageLoadUtils.getLoadUtils().load(uri, imageView);
	}
}
