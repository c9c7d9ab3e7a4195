// Stand-in for the AMap location SDK (its jars give no fix here): fixes come from Android's LocationManager, city and address from Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位客户端：按参数的间隔从系统定位（GPS，其次网络）取位置，启动时先给出系统最后一次的位置；
 * 城市和地址由 Geocoder 解析（有结果时）。结果在主线程回调。
 */
public class AMapLocationClient {
	/** 城市名 → 城市区号 */
	private static final String[][] CITY_CODES = {{"北京", "010"}, {"上海", "021"}, {"广州", "020"},
			{"深圳", "0755"}, {"杭州", "0571"}, {"南京", "025"}, {"成都", "028"}, {"西安", "029"}};
	private final Context mContext;
	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption mOption = new AMapLocationClientOption();
	private AMapLocationListener mListener;
	private boolean mStarted;
	private final LocationListener mSystemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		mContext = context.getApplicationContext();
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 设置定位参数，定位中设置时按新参数重新开始 */
	public void setLocationOption(AMapLocationClientOption option) {
		mOption = option;
		if (mStarted) {
			startLocation();
		}
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	/** 开始定位 */
	public void startLocation() {
		stopLocation();
		mStarted = true;
		Location last = null;
		boolean requested = false;
		try {
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (mManager.getAllProviders().contains(provider) && mManager.isProviderEnabled(provider)) {
					mManager.requestLocationUpdates(provider, mOption.interval, 0, mSystemListener, Looper.getMainLooper());
					requested = true;
					if (last == null) {
						last = mManager.getLastKnownLocation(provider);
					}
				}
			}
		} catch (SecurityException e) {
			error(12, "缺少定位权限");
			return;
		}
		if (!requested) {
			error(13, "定位失败，GPS 和网络定位都未开启");
		} else if (last != null) {
			final Location fix = last;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					report(fix);
				}
			});
		}
	}

	/** 停止定位 */
	public void stopLocation() {
		mStarted = false;
		mManager.removeUpdates(mSystemListener);
		mHandler.removeCallbacksAndMessages(null);
	}

	/** 停止定位并不再回调 */
	public void onDestroy() {
		stopLocation();
		mListener = null;
	}

	private void report(Location fix) {
		if (!mStarted || mListener == null) {
			return;
		}
		// The system fix's coordinates pass through unchanged here, unlike the AMap SDK, which
		// reports GCJ-02 coordinates within China.
		AMapLocation location = new AMapLocation(fix);
		// Every non-GPS fix is typed 5 here, while the SDK tells Wi-Fi fixes (5) apart from cell
		// fixes (6).
		location.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 5;
		geocode(location);
		mListener.onLocationChanged(location);
	}

	/** 由 Geocoder 解析城市、区号和地址，没有结果时保持为空 */
	private void geocode(AMapLocation location) {
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return;
			}
			Address address = addresses.get(0);
			String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
			if (city != null) {
				location.city = city;
				// Only the eight listed cities get a code in this stub, and any other city keeps
				// an empty one.
				for (String[] code : CITY_CODES) {
					if (city.startsWith(code[0])) {
						location.cityCode = code[1];
					}
				}
			}
			StringBuilder line = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				line.append(address.getAddressLine(i));
			}
			location.address = line.toString();
		} catch (IOException e) {
			// Geocoder 无结果，城市和地址留空
		}
	}

	/** 在主线程给出一个失败结果 */
	private void error(int code, final String info) {
		final AMapLocation location = new AMapLocation("");
		location.errorCode = code;
		location.errorInfo = info;
		location.locationDetail = info;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onLocationChanged(location);
				}
			}
		});
	}
}
