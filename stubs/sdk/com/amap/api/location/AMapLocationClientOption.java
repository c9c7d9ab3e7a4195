// Stand-in for the AMap location SDK (its jars give no fix here): the options of a location client.
package com.amap.api.location;

/**
 * 定位参数：间隔和模式
 */
public class AMapLocationClientOption {
	long interval = 2000;

	/** 定位模式：高精度（GPS 和网络） */
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	/** 两次定位的间隔，毫秒 */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	/** 只有高精度一种模式：GPS 和网络都用 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}
}
