/*
 * Stores and reads small user values through private SharedPreferences files: the chat id in
 * "user_chat_room_id", a standalone city name in "city_name", and the city name, city id and
 * coordinates together in "user_location". Each put method commits its edits synchronously, and
 * each getter falls back to an empty string, or to zeros for coordinates, when nothing has been
 * saved.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.content.SharedPreferences;

//  用户
public class SharedPreUtils {
	/** 聊天系统唯一标识 */
	private static final String USER_CHAT_ROOM_ID = "user_chat_room_id";
	private static final String USER_LOCATION = "user_location";

	/**
	 * The literal file name equals USER_CHAT_ROOM_ID, so getMyChatId reads back the "id" key
	 * written here.
	 */
	public static void putMyChatId(Context context, String id) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("user_chat_room_id",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("id", id);
		editor.commit();
	}

	public static String getMyChatId(Context context) {
		SharedPreferences share = context.getSharedPreferences(USER_CHAT_ROOM_ID,context.MODE_PRIVATE);
		String code = share.getString("id", "");
		return code;
	}

	/**
	 * This writes to the "city_name" file, which is separate from putCity's USER_LOCATION file, so
	 * getCityName and getCity()[0] can hold different values.
	 */
	public static void putCityName(Context context, String cityName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("city_name",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("cityName", cityName);
		editor.commit();
	}

	public static String getCityName(Context context) {
		SharedPreferences share = context.getSharedPreferences("city_name",context.MODE_PRIVATE);
		String cityName = share.getString("cityName", "");
		return cityName;
	}

	public static void putCity(Context context, String cityName, String cityId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_LOCATION,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("cityName", cityName);
		editor.putString("cityId", cityId);
		editor.commit();
	}

	/**
	 * Returns {cityName, cityId}; either entry is "" if it has never been stored.
	 */
	public static String[] getCity(Context context) {
		SharedPreferences share = context.getSharedPreferences(USER_LOCATION,context.MODE_PRIVATE);
		String cityName = share.getString("cityName", "");
		String cityId = share.getString("cityId", "");
		String[] cityInfo = { cityName, cityId };
		return cityInfo;
	}

	/**
	 * 保存经纬度
	 * @param context
	 * @param lng  经度
	 * @param lat  纬度
	 */
	public static void putLocation(Context context,double lng,double lat) {
		// Both values are stored as strings from String.valueOf and are parsed back by
		// getLocation.
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_LOCATION,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("lng",String.valueOf(lng));
		editor.putString("lat",String.valueOf(lat));
		editor.commit();
	}

	/**
	 * 获取保存的经纬度
	 * @param context
	 * @return double[0] : 经度， double[1] : 纬度
	 */
	public static double[] getLocation(Context context) {
		SharedPreferences share = context.getSharedPreferences(USER_LOCATION,context.MODE_PRIVATE);
		String lng = share.getString("lng", "");
		String lat = share.getString("lat", "");
		// Both entries stay 0.0 unless both strings are present, so a missing lng or lat yields
		// {0.0, 0.0}.
		double loc[] = new double[2];
		if(!(lng.isEmpty() || lat.isEmpty())){
			double lng1 = Double.parseDouble(lng);
			double lat1 = Double.parseDouble(lat);
			loc[0] =lng1;
			loc[1] =lat1;
		}
		return loc;
	}

}
