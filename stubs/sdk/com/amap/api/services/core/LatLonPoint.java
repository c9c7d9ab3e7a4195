// Stand-in for the AMap search SDK (no served version fits the callers): a latitude/longitude pair.
package com.amap.api.services.core;

/**
 * 经纬度点
 */
public class LatLonPoint {
	private double latitude;
	private double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
