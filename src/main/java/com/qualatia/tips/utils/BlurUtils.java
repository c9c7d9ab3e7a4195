/*
 * doBlur picks the bitmap to work on, copies its pixels into an int array, runs boxBlur six times
 * alternating row and column passes between two buffers, then writes the pixels back.
 */
package com.qualatia.tips.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊：水平、垂直各做三遍盒式模糊，效果接近高斯模糊
 */
public class BlurUtils {

	private static final int PASSES = 3;

	/**
	 * @param sentBitmap       原图
	 * @param radius           模糊半径（px），小于 1 时原样返回
	 * @param canReuseInBitmap true 时直接修改原图（原图须可修改），否则在副本上模糊
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		// Reuses the input only when asked and the bitmap is mutable; otherwise it works on a
		// mutable ARGB_8888 copy, so an immutable input is never modified.
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int i = 0; i < PASSES; i++) {
			// 横向：pix -> tmp，纵向：tmp -> pix
			boxBlur(pix, tmp, w, h, radius, 1, w);
			// The same routine with the sizes swapped and the strides exchanged walks columns
			// instead of rows, and each pair of passes ends with the data back in pix.
			boxBlur(tmp, pix, h, w, radius, w, 1);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 一维滑动窗口均值；每行 len 个像素，共 lines 行，step 为行内相邻像素的下标差，lineStep 为相邻行的下标差。
	 * 边缘像素向外延伸。
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Seeds the window for x = 0 with clamped indices. For example, the row 0, 30, 60 with
			// r = 1 sums 0+0+30 = 30 and outputs 10, then 90/3 = 30, then 150/3 = 50.
			for (int k = -r; k <= r; k++) {
				int p = in[base + clamp(k, len) * step];
				// >>> keeps alpha unsigned; >> would turn alpha values above 127 negative.
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int x = 0; x < len; x++) {
				out[base + x * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				int pOut = in[base + clamp(x - r, len) * step];
				int pIn = in[base + clamp(x + r + 1, len) * step];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
