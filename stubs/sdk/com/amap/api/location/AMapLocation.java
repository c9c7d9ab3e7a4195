// Stand-in for the AMap location SDK (its jars give no fix here): a fix with its city and address.
package com.amap.api.location;

import android.location.Location;

/**
 * 定位结果：位置（android.location.Location）加上错误码、城市和地址
 */
public class AMapLocation extends Location {
	int errorCode;
	String errorInfo = "success";
	String locationDetail = "";
	String city = "";
	String cityCode = "";
	String address = "";
	int locationType;

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocation(String provider) {
		super(provider);
	}

	/** 错误码，0 为成功 */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getLocationDetail() {
		return locationDetail;
	}

	public String getCity() {
		return city;
	}

	/** 城市区号，如北京 010 */
	public String getCityCode() {
		return cityCode;
	}

	public String getAddress() {
		return address;
	}

	/** 定位类型：1 GPS，5 网络 */
	public int getLocationType() {
		return locationType;
	}
}
