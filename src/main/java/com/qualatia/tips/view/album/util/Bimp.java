package com.qualatia.tips.view.album.util;

import android.graphics.Bitmap;

import com.qualatia.tips.view.album.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选择的共享状态
 */
public class Bimp {
	/** 已选图片的本地路径，按选择顺序 */
	public static List<String> drr = new ArrayList<String>();
	/** 发布页图片条的缩略图，与 drr 一一对应（由 AlbumUtils 保持同步） */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 已选图片，键为 MD5.getMD5(路径) */
	public static Map<String, ImageItem> selectedList = new HashMap<String, ImageItem>();
	/** 已选图片张数 */
	public static int max = 0;
}
