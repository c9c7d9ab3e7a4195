package com.qualatia.tips.utils;

import android.content.Context;

/**
 * 单位换算，与 ScreenUtils.dip2px 相同
 */
public class DensityUtils {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		return ScreenUtils.dip2px(context, dpValue);
	}
}
