/*
 * Mutable longitude/latitude pair that is written as a whole through set and reads 0,0 until then.
 */
package com.qualalia.mapsdk;

/**
 * 经纬度：调用方与地图引擎（native 经 set 写入）共用
 */
public class MapLonlat {

	private double longitude;
	private double latitude;

	public void set(double lon, double lat) {
		this.longitude = lon;
		this.latitude = lat;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
