// Stand-in for the AMap location SDK (its jars give no fix here): the options of a location client.
package com.amap.api.location;

/**
 * 定位参数：间隔和模式
 */
public class AMapLocationClientOption {
	long interval = 2000;
	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	/** 定位模式：高精度（GPS 和网络）、低功耗（仅网络）、仅设备（仅 GPS） */
	public enum AMapLocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	/** 两次定位的间隔，毫秒 */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.locationMode = mode;
		return this;
	}
}
