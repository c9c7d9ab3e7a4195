/*
 * Thin wrappers over android.util.Log. The forms without a tag log under the fixed tag "Tips", and
 * the net variants flatten an HTTP status code, the header array and the JSON body into one line.
 */
package com.qualatia.tips.utils;

import android.util.Log;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * 日志工具
 */
public class L {

	private static final String TAG = "Tips";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 网络请求成功：输出状态码、响应头和返回的 json
	 */
	public static void netD(String tag, int statusCode, Header[] headers, JSONObject response) {
		Log.d(tag, "statusCode:" + statusCode + " headers:" + Arrays.toString(headers) + " response:" + response);
	}

	/**
	 * 网络请求失败：输出状态码、响应头、异常和返回的 json
	 */
	public static void netE(String tag, int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		// The throwable goes as Log's third argument, so its stack trace is printed after the
		// message.
		Log.e(tag, "statusCode:" + statusCode + " headers:" + Arrays.toString(headers)
				+ " errorResponse:" + errorResponse, throwable);
	}
}
