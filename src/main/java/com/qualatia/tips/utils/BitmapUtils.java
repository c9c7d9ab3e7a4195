/*
 * Bitmap helpers: one draws a location dot on a copy of a map image, and two decode local files
 * with power-of-two downsampling through decodeSampled, one of which then compresses the result to
 * JPEG bytes.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理工具
 */
public class BitmapUtils {

	/**
	 * 上传图片的最长边（px）
	 */
	private static final int MAX_UPLOAD_SIZE = 1280;

	/**
	 * 在景区地图上画出“我的位置”：x = w - w / slng，y = h / slat
	 *
	 * @param map  地图图片
	 * @param slat 纬度方向的比例（范围 / 到上边的距离）
	 * @param slng 经度方向的比例（范围 / 到右边的距离）
	 * @return 画好位置点的新图片，原图不变
	 */
	public static Bitmap createBitmap(Context context, Bitmap map, double slat, double slng) {
		int w = map.getWidth();
		int h = map.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(map, 0, 0, null);
		// For example, w = 1000 and slng = 4 give x = 750, and h = 800 and slat = 2 give y = 400;
		// slng = 1 puts the dot on the left edge.
		float x = (float) (w - w / slng);
		float y = (float) (h / slat);
		float r = ScreenUtils.dip2px(context, 6);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// The white circle is drawn first and 2dp wider, then the red one on top, so the white
		// shows as a ring; drawing them the other way round would hide the red dot.
		canvas.drawCircle(x, y, r + ScreenUtils.dip2px(context, 2), paint);
		paint.setColor(Color.RED);
		canvas.drawCircle(x, y, r, paint);
		return bitmap;
	}

	/**
	 * 读取本地图片，按最长边 1280 采样后压缩成 jpeg 数据；读取失败时返回空数组
	 */
	public static byte[] decodeBitmap(String path) {
		Bitmap bm = decodeSampled(path, MAX_UPLOAD_SIZE, MAX_UPLOAD_SIZE);
		if (bm == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bm.recycle();
		return out.toByteArray();
	}

	/**
	 * 按屏幕尺寸采样读取本地图片
	 */
	public static Bitmap createBitmapByPath(Context context, String path) {
		return decodeSampled(path, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
	}

	private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size. For an unreadable file the size stays non-positive,
		// so the loop below ends at once and decodeFile returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles inSampleSize until both sides fit. For example, 4000x3000 against 1280 goes 1,
		// 2, 4 and decodes at 1000x750. With a negative target the quotient never drops below it,
		// so the positive check keeps the loop finite.
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / inSampleSize > reqWidth
					|| options.outHeight / inSampleSize > reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
