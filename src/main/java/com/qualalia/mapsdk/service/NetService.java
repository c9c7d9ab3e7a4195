/*
 * Static helpers that POST form parameters to the scenic map API through one shared
 * AsyncHttpClient and hand the JSON reply to the caller's handler. Each endpoint string is built
 * from domain when the class is initialized, so assigning domain later leaves the endpoints
 * unchanged. NetTravel issues these calls and parses their replies.
 */
package com.qualalia.mapsdk.service;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NetService {
	/**
	 * One client is shared by every request in this class.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	public static String domain = "http://api.scenicmap.example/api_v3/";

	/**
	 * 获取景区信息接口
	 */
	public static String GET_SCENIC_INFO = domain + "Scenic/get_scenic_info";

	/**
	 * 获取地图资源接口
	 */
	public static String GET_RES_CONFIG = domain + "Scenic/getMarkerTypeIcon";

	/**
	 * 获取地图数据包更新接口
	 */
	public static String UPDATE_MAP_DATA = domain
			+ "Maps/getMarkerNameTypeForPacketByRid";

	public static String GET_SPOT_LIST = domain + "Scenic/get_spot_by_rid";

	/**
	 * 景区信息
	 * 
	 * @param scenic_spot_id
	 */
	public static void getScenicInfo(Context context, String oauth_token,
			String oauth_token_secret, String scenic_spot_id,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// The scenic spot id is sent as rid, with both tokens passed through as given.
		params.put("rid", scenic_spot_id);
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		client.post(context, GET_SCENIC_INFO, params, responseHandler);
	}

	/**
	 * 地图资源
	 */
	public static void getMapRes(Context context, String id,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// The request carries one parameter, theme.
		params.put("theme", "");
		client.post(context, GET_RES_CONFIG, params, responseHandler);
	}

	/**
	 * 地图数据包更新
	 */
	public static void updateMapData(Context context, String rid,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// rid is the only parameter posted.
		params.put("rid", rid);
		client.post(context, UPDATE_MAP_DATA, params, responseHandler);
	}

	/**
	 * 景点信息
	 * 
	 * @param oauth_token
	 * @param rid
	 * @param responseHandler
	 */
	public static void getSpotList(Context context, String oauth_token,
			String oauth_token_secret, String rid,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		client.post(context, GET_SPOT_LIST, params, responseHandler);
	}

}
