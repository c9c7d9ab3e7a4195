/*
 * Reads every image from the external MediaStore, together with its thumbnail path, and groups
 * them into ImageBucket folders keyed by bucket id. The result is cached in a lazily created
 * singleton until a refresh is requested. init must be called before the first
 * getImagesBucketList, because the ContentResolver is only set there. While building, any image
 * whose path key is already in Bimp.selectedList is marked selected again.
 */
package com.qualatia.tips.view.album.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.qualatia.tips.view.album.bean.ImageBucket;
import com.qualatia.tips.view.album.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统媒体库读取图片，按文件夹分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;
	private ContentResolver cr;
	/** 文件夹，键为 bucket_id，按最近修改的图片排序 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/** 缩略图路径，键为图片 ID */
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/**
	 * Stays false until the first build, so the first getImagesBucketList always queries even when
	 * refresh is false.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 初始化，只保留 ApplicationContext
	 */
	public void init(Context context) {
		// Only the first call takes effect; later contexts are ignored.
		if (this.context == null) {
			this.context = context.getApplicationContext();
			cr = this.context.getContentResolver();
		}
	}

	/**
	 * 获取图片文件夹列表
	 * @param refresh 为 false 时用已读取的结果（首次总会读取）
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list each time, but it holds the cached bucket objects themselves.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	/** 读取缩略图路径 */
	private void getThumbnail() {
		thumbnailList.clear();
		String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
		// A null cursor leaves the thumbnail map empty, so every item falls back to its full image
		// path.
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cur == null) {
			return;
		}
		try {
			while (cur.moveToNext()) {
				// Keyed by image ID; if several thumbnails share an ID, the last row read wins.
				thumbnailList.put(cur.getString(0), cur.getString(1));
			}
		} finally {
			cur.close();
		}
	}

	/** 读取全部图片并按文件夹分组；已选图片（Bimp.selectedList）保持选中 */
	private void buildImagesBucketList() {
		bucketList.clear();
		getThumbnail();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		// Newest-modified first. Because the LinkedHashMap keeps insertion order, folders are
		// ordered by their newest image and each folder's images run newest first.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					String id = cur.getString(0);
					String path = cur.getString(1);
					String bucketId = cur.getString(2);
					String bucketName = cur.getString(3);
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.imageList = new ArrayList<ImageItem>();
						bucket.bucketName = bucketName;
						bucketList.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.imagePath = path;
					// null when the image has no thumbnail row.
					item.thumbnailPath = thumbnailList.get(id);
					String key = MD5.getMD5(path);
					// Both marks the fresh item selected and replaces the stored ImageItem with
					// it, so later unselecting through the rebuilt grid finds and updates this
					// same object.
					if (Bimp.selectedList.containsKey(key)) {
						item.setSelected(true);
						Bimp.selectedList.put(key, item);
					}
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		// Set even when the query returned null, so a failed read is cached as an empty list until
		// refresh is requested.
		hasBuildImagesBucketList = true;
	}
}
