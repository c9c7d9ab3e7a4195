/*
 * Reports whether Android has an active network marked available. A null active network counts as
 * no connection.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 联网工具
 */
public class NetUtils {

	/**
	 * 检查3G/Wifi是否可用
	 * @param context 上下文环境
	 * @return 网络是否正常
	 */
	public static boolean checkNetworkAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isAvailable());
	}

}
