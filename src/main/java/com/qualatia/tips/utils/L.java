package com.qualatia.tips.utils;

import android.util.Log;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 日志工具：isDebug 为 false 时不输出任何日志
 */
public class L {

	/**
	 * 调试开关
	 */
	public static boolean isDebug = true;

	private static final String TAG = "Tips";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	/**
	 * 网络请求成功：输出状态码、响应头和返回的 json
	 */
	public static void netD(String tag, int statusCode, Header[] headers, JSONObject response) {
		if (isDebug) {
			Log.d(tag, "statusCode:" + statusCode + " headers:" + headersToString(headers)
					+ " response:" + response);
		}
	}

	/**
	 * 网络请求失败：输出状态码、响应头、异常和返回的 json
	 */
	public static void netE(String tag, int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		if (isDebug) {
			Log.e(tag, "statusCode:" + statusCode + " headers:" + headersToString(headers)
					+ " errorResponse:" + errorResponse, throwable);
		}
	}

	private static String headersToString(Header[] headers) {
		if (headers == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < headers.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(headers[i].getName()).append(": ").append(headers[i].getValue());
		}
		return sb.append("]").toString();
	}
}
