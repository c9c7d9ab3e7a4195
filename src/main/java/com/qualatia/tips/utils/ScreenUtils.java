/*
 * Static helpers built on display metrics: dp conversion, screen size, a labelled marker bitmap, a
 * downsampled resource loader and a window capture. getSimpleBitmap uses the screen-size helpers
 * as its target size.
 */
package com.qualatia.tips.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕尺寸、单位换算及截图工具
 */
public class ScreenUtils {

	/**
	 * dp 转 px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results. For example, 3dp at density 1.5
		// gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度（px）
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 把背景图缩放到 w*h，并在上面写一行白字（地图标注用）
	 *
	 * @param bg       背景图
	 * @param text     文字，超过 n 个字时截断并以“…”结尾
	 * @param w        生成图片的宽
	 * @param h        生成图片的高
	 * @param textSize 字号（px）
	 * @param textX    文字左边距（px）
	 * @param n        最多显示的字数
	 */
	public static Bitmap drawTextToBitmap(Bitmap bg, String text, int w, int h, int textSize,
			int textX, int n) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (bg != null) {
			// The background is stretched to fill w*h whatever its aspect ratio. A null background
			// leaves the bitmap transparent.
			canvas.drawBitmap(bg, null, new Rect(0, 0, w, h), null);
		}
		if (text == null) {
			text = "";
		}
		if (n > 0 && text.length() > n) {
			// The result is exactly n characters long. For example, n = 5 turns "abcdefg" into
			// "abcd…". An n of 0 or less turns truncation off.
			text = text.substring(0, n - 1) + "…";
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		// 文字在气泡部分（上方约 4/5）内垂直居中，下方留给标注的尖角
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Because ascent is negative, subtracting half of ascent plus descent centres the glyph
		// box on 0.4h. For example, h = 100, ascent -28 and descent 7 give a baseline of 40 + 10.5
		// = 50.5.
		float y = h * 0.4f - (fm.ascent + fm.descent) / 2;
		canvas.drawText(text, textX, y, paint);
		return bitmap;
	}

	/**
	 * 按屏幕尺寸采样读取资源图片，避免大图占用过多内存
	 */
	public static Bitmap getSimpleBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		int reqWidth = getScreenWidth(context);
		int reqHeight = getScreenHeight(context);
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// The sample size doubles only while the next halving still covers the screen in both
			// dimensions, so the result never drops below screen size. For example, a 4320x7680
			// image on a 1080x1920 screen ends at 4, because 8 would give 540 wide.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		// RGB_565 uses two bytes per pixel instead of four and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * 截取当前窗口（不含状态栏）
	 */
	public static Bitmap snapShotWithoutStatusBar(Activity activity) {
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		// The decor view must already be laid out. A width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The clamp keeps the crop offset non-negative and leaves at least one row, so the second
		// createBitmap gets a valid height.
		int statusBarHeight = Math.max(0, Math.min(frame.top, height - 1));
		return Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
	}
}
