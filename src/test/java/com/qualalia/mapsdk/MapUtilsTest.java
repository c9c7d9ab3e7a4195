package com.qualalia.mapsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

	@Test
	public void convertsAMapFixesBackToGps() {
		double lon = 116.397, lat = 39.908;
		double[] gcj = toGcj(lon, lat);
		MapLonlat wgs = MapUtils.gdConvert2WGS((float) gcj[0], (float) gcj[1]);
		assertEquals(lon, wgs.getLongitude(), 2e-5);
		assertEquals(lat, wgs.getLatitude(), 2e-5);
		assertTrue(Math.abs(gcj[0] - lon) > 1e-3);

		// Outside China there is no offset.
		MapLonlat paris = MapUtils.gdConvert2WGS(2.35f, 48.85f);
		assertEquals(2.35, paris.getLongitude(), 1e-5);
		assertEquals(48.85, paris.getLatitude(), 1e-5);
	}

	/** The published GCJ-02 offset (Krasovsky ellipsoid), WGS-84 to GCJ-02. */
	private static double[] toGcj(double lon, double lat) {
		double a = 6378245.0, ee = 0.00669342162296594323;
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] {lon + dLon, lat + dLat};
	}
}
