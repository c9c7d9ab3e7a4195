// Stand-in for the AMap location SDK (its jars give no fix here): the listener of location results.
package com.amap.api.location;

/**
 * 定位结果回调
 */
public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
