/*
 * Static helpers shared across the app: md5, image-loader options, imageView2 query suffixes,
 * network checks, size and distance formatting, ListView sizing, the report screen and package
 * checks. They share no state. imageUrl sizes through ScreenUtils.dip2px, netError picks its
 * wording through isNetworkConnected, and reportUser is report with the user type.
 */
package com.qualatia.tips.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatia.tips.R;
import com.qualatia.tips.ReportActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

/**
 * 通用工具：类型转换、md5、图片参数、网络状态、距离、举报等
 */
public class Utils {

	/**
	 * 举报类型：用户（1 为游记，2 为攻略，由调用处直接传入）
	 */
	private static final int REPORT_USER = 3;

	/**
	 * 把 Object 转成调用处需要的类型（消除 unchecked 警告）
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object obj) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment, not inside this method.
		return (T) obj;
	}

	/**
	 * 32 位小写 md5；str 为 null 时返回 null
	 */
	public static String getMd5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The string is hashed as UTF-8 bytes, so non-ASCII text gets the same digest on every
			// platform.
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String hex = Integer.toHexString(b & 0xff);
				// toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a".
				// This keeps the digest at 32 characters.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			L.e("Utils", e.toString());
		} catch (java.io.UnsupportedEncodingException e) {
			L.e("Utils", e.toString());
		}
		// This point is reached only when MD5 or UTF-8 is unavailable.
		return null;
	}

	/**
	 * 列表图片的显示参数
	 */
	public static DisplayImageOptions getListOptions() {
		// The same placeholder is shown while loading, for an empty URI and on failure. Both
		// option builders differ only in that image.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_loading)
				.showImageForEmptyUri(R.mipmap.default_loading)
				.showImageOnFail(R.mipmap.default_loading)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 用户头像的显示参数
	 */
	public static DisplayImageOptions getUserIcoOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_ico_default)
				.showImageForEmptyUri(R.drawable.user_ico_default)
				.showImageOnFail(R.drawable.user_ico_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 按宽高等比缩放的图片地址；w、h 都为 0 时返回原图
	 *
	 * @param isDp true 表示 w、h 的单位是 dp，false 表示 px
	 */
	public static String getSimpleUrl(Context context, String url, int w, int h, boolean isDp) {
		return imageUrl(context, url, 2, w, h, isDp);
	}

	/**
	 * 按宽高居中裁剪的图片地址；w、h 都为 0 时返回原图
	 *
	 * @param isDp true 表示 w、h 的单位是 dp，false 表示 px
	 */
	public static String getUrlCut(Context context, String url, int w, int h, boolean isDp) {
		return imageUrl(context, url, 1, w, h, isDp);
	}

	/**
	 * 在网络图片地址后加上 "?imageView2/mode/w/.../h/..." 处理参数；本地图片、已带参数的地址原样返回
	 */
	private static String imageUrl(Context context, String url, int mode, int w, int h, boolean isDp) {
		// The URL comes back unchanged when it is empty, when both sizes are 0 or less, when it
		// already has a query, or when it is not http or https.
		if (TextUtils.isEmpty(url) || (w <= 0 && h <= 0) || url.contains("?")
				|| !(url.startsWith("http://") || url.startsWith("https://"))) {
			return url;
		}
		if (isDp) {
			// Conversion happens after the checks. For example, w = 100dp and h = 0 at density 2
			// give "?imageView2/2/w/200": h stays 0 after conversion, so it is left out.
			w = ScreenUtils.dip2px(context, w);
			h = ScreenUtils.dip2px(context, h);
		}
		StringBuilder sb = new StringBuilder(url).append("?imageView2/").append(mode);
		if (w > 0) {
			sb.append("/w/").append(w);
		}
		if (h > 0) {
			sb.append("/h/").append(h);
		}
		return sb.toString();
	}

	/**
	 * 按 Consts.NetErrorCode 提示错误
	 */
	public static void netError(Context context, int errorCode) {
		String msg;
		switch (errorCode) {
			case Consts.NetErrorCode.ERROR_NETWORK_ISSUE:
				// The same error code reads as a server or network error when connected, and as
				// "no network" otherwise.
				msg = context.getString(isNetworkConnected(context) ? R.string.net_error : R.string.no_network);
				break;
			case Consts.NetErrorCode.USER_TOKEN_ERROR:
				msg = "请先登录";
				break;
			default:
				msg = context.getString(R.string.req_faild);
				break;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as being offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：0 无网络，Consts.NETTYPE_WIFI（与 ConnectivityManager.TYPE_WIFI 相同）、
	 * Consts.NETTYPE_CMWAP 或 Consts.NETTYPE_CMNET
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return Consts.NETTYPE_WIFI;
		}
		String extra = info.getExtraInfo();
		// Only extra info equal to "cmwap", ignoring case, gives CMWAP. Every other connected
		// non-Wi-Fi network falls through to CMNET.
		if (!TextUtils.isEmpty(extra) && extra.toLowerCase().equals("cmwap")) {
			return Consts.NETTYPE_CMWAP;
		}
		return Consts.NETTYPE_CMNET;
	}

	/**
	 * 字节数转成 "x.xxMB" 或 "x.xxKB"
	 */
	public static String bytes2kb(long bytes) {
		DecimalFormat format = new DecimalFormat("0.00");
		float mb = 1024 * 1024;
		// mb is a float, so the division is in floating point. For example, 1536 gives "1.50KB",
		// 2621440 gives "2.50MB" and 512 gives "0.50KB".
		if (bytes >= mb) {
			return format.format(bytes / mb) + "MB";
		}
		return format.format(bytes / 1024f) + "KB";
	}

	/**
	 * 两个经纬度之间的球面距离（米）
	 */
	public static double distance(double lng1, double lat1, double lng2, double lat2) {
		// This is the haversine formula on a sphere of radius 6378137 m. Arguments take longitude
		// before latitude. One degree of latitude at the same longitude gives about 111319 m.
		final double earthRadius = 6378137.0;
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * earthRadius;
	}

	/**
	 * 按所有子项的高度设置 ListView 的高度（ListView 放在 ScrollView 里时使用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A MeasureSpec of 0 is UNSPECIFIED in both directions, so each item reports its
			// natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n items have n − 1 dividers between them. For example, 3 items of 100px with a 2px
		// divider give 304. For an empty adapter, the max(0, ...) keeps the height at 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 打开举报页
	 *
	 * @param sourceId   被举报内容的 id
	 * @param sourceType 1 游记，2 攻略，3 用户
	 */
	public static void report(Activity activity, String sourceId, int sourceType) {
		Intent intent = new Intent(activity, ReportActivity.class);
		// ReportActivity receives the id and type under these two extra keys.
		intent.putExtra("source_id", sourceId);
		intent.putExtra("source_type", sourceType);
		activity.startActivity(intent);
	}

	/**
	 * 举报用户
	 */
	public static void reportUser(Activity activity, String uid) {
		report(activity, uid, REPORT_USER);
	}

	/**
	 * 设备是否有摄像头
	 */
	public static boolean hasCamera(Context context) {
		PackageManager pm = context.getPackageManager();
		// FEATURE_CAMERA_ANY is true for a front, back or external camera.
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// NameNotFoundException means no installed app has that package name. The flags value
			// 0 asks for no extra information.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
