/*
 * Prepares bitmaps for the map engine: it loads icon files from the map resource directory, scales
 * bitmaps by a factor and renders text into a bitmap sized to fit it. The text rendering reads a
 * shared static TextPaint that setTextPaint can replace.
 */
package com.qualalia.mapsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;

import java.io.File;

/**
 * 为地图引擎准备图片：地图资源目录（map/res）中的图标、缩放、文字标注
 */
class BitmapWrap {

	/**
	 * Template paint: textAsBitmap copies it on each call, so a per-call font size never changes
	 * the template.
	 */
	private static TextPaint sTextPaint = defaultPaint();

	private static TextPaint defaultPaint() {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		return paint;
	}

	/**
	 * 设置文字标注的画笔
	 */
	static void setTextPaint(TextPaint textPaint) {
		if (textPaint != null)
			sTextPaint = textPaint;
	}

	/**
	 * 读取地图资源图标
	 *
	 * @param name 资源目录下的文件名（可不带 .png），或绝对路径
	 * @return 图片，找不到时为 null
	 */
	static Bitmap getBitmap(String name) {
		if (name == null || name.length() == 0)
			return null;
		// A name starting with '/' is an absolute path; any other name resolves under <map
		// path>/res.
		File file = name.startsWith("/") ? new File(name) : new File(MapWrap.getMapPath() + "/res", name);
		// Fallback adds .png, so "pin" finds "pin.png"; if "a.png" is missing, the lookup becomes
		// "a.png.png" and returns null.
		if (!file.isFile())
			file = new File(file.getPath() + ".png");
		if (!file.isFile())
			return null;
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 按比例缩放图片，比例不大于 0 或为 1 时原样返回
	 */
	static Bitmap zoomBitMap(Bitmap bitmap, float scale) {
		if (bitmap == null || scale <= 0 || scale == 1)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Scales both axes by the same factor with filtering. For example, 100x40 at 0.5 gives
		// 50x20.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 文字转图片（画笔字号）
	 */
	static Bitmap textAsBitmap(String text) {
		// Passes the template's own size, so the copy in the overload keeps that size.
		return textAsBitmap(text, (int) sTextPaint.getTextSize());
	}

	/**
	 * 文字转图片
	 *
	 * @param text     文字
	 * @param fontSize 字号（像素）
	 */
	static Bitmap textAsBitmap(String text, int fontSize) {
		if (text == null || text.length() == 0)
			return null;
		TextPaint paint = new TextPaint(sTextPaint);
		if (fontSize > 0)
			paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Width is the measured text advance, rounded up. Height spans ascent to descent. Both are
		// at least 1, so createBitmap never gets a zero size.
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Ascent is negative, so a baseline at -ascent puts the top of the glyphs at y 0. For
		// example, an ascent of -22 draws at y 22.
		canvas.drawText(text, 0, -fm.ascent, paint);
		return bitmap;
	}
}
