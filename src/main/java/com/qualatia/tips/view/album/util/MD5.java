/*
 * Gives the album code its selection key by forwarding to Utils.getMd5.
 */
package com.qualatia.tips.view.album.util;

import com.qualatia.tips.utils.Utils;

/**
 * MD5 工具：用作已选图片的键（即 Utils.getMd5）
 */
public class MD5 {

	public static String getMD5(String str) {
		return Utils.getMd5(str);
	}
}
