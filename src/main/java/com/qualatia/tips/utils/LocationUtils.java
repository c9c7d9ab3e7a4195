/*
 * Wraps the AMap location client for repeated position fixes, and the accelerometer plus
 * magnetometer for a compass heading. startLocation stores the listener and routes results through
 * mAMapLocationListener, which updates the static lng/lat on success before calling back. After
 * onDestroy the client is null, so startLocation silently returns. For headings, call
 * setSensorListener and then registerSensor. The sensor listener caches the latest reading of each
 * sensor and reports only once both have arrived.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位工具：封装高德定位，按间隔持续定位；另可监听手机朝向（方向传感器）
 */
public class LocationUtils {

	private static final String TAG = "LocationUtils";

	/**
	 * 最近一次定位成功的经纬度，0 表示还没有定位成功
	 */
	public static double lng;
	/**
	 * Both coordinates are static, so they are shared by all instances and overwritten by
	 * whichever instance gets a fix. Nothing resets them.
	 */
	public static double lat;

	private AMapLocationClient mClient;
	private OnLocationListener mLocationListener;

	private SensorManager mSensorManager;
	private OnSensorListener mSensorListener;
	private final float[] mGravity = new float[3];
	private final float[] mGeomagnetic = new float[3];
	/**
	 * These flags keep a heading from being computed from a zero-filled array before the other
	 * sensor has reported. unRegisterSensor clears them, so a later registration waits for fresh
	 * readings from both sensors.
	 */
	private boolean hasGravity = false;
	private boolean hasGeomagnetic = false;

	public LocationUtils(Context context) {
		mClient = new AMapLocationClient(context.getApplicationContext());
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * 开始定位
	 *
	 * @param interval 定位间隔（毫秒）
	 * @param listener 每次定位的结果
	 */
	public void startLocation(long interval, OnLocationListener listener) {
		if (mClient == null) {
			return;
		}
		// Each call replaces the previous listener and builds a new option holding only the
		// interval. All other option fields keep their defaults.
		mLocationListener = listener;
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setInterval(interval);
		mClient.setLocationOption(option);
		mClient.setLocationListener(mAMapLocationListener);
		mClient.startLocation();
	}

	/**
	 * 停止定位，之后可再次 startLocation
	 */
	public void stopLocation() {
		if (mClient != null) {
			mClient.stopLocation();
		}
	}

	/**
	 * 销毁定位客户端并注销传感器，之后本对象不再定位
	 */
	public void onDestroy() {
		unRegisterSensor();
		if (mClient != null) {
			mClient.onDestroy();
			mClient = null;
		}
		// With the listener cleared, any result that still arrives returns early in
		// onLocationChanged.
		mLocationListener = null;
	}

	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// The field is read once into a local. If onDestroy clears mLocationListener between
			// the null check and the callback, this code still calls the listener it checked.
			OnLocationListener listener = mLocationListener;
			if (location == null || listener == null) {
				return;
			}
			// Error code 0 means success. Any other code goes to onError together with AMap's
			// error text and detail.
			if (location.getErrorCode() == 0) {
				lng = location.getLongitude();
				lat = location.getLatitude();
				L.d(TAG, "定位成功：" + location.getLongitude() + "," + location.getLatitude() + " "
						+ location.getAddress());
				listener.onSuccess(location);
			} else {
				L.e(TAG, "定位失败：" + location.getErrorCode() + " " + location.getErrorInfo());
				listener.onError(location.getErrorCode(), location.getErrorInfo(),
						location.getLocationDetail());
			}
		}
	};

	public void setSensorListener(OnSensorListener listener) {
		mSensorListener = listener;
	}

	/**
	 * 注册方向传感器（加速度 + 地磁）
	 */
	public void registerSensor() {
		if (mSensorManager == null) {
			return;
		}
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (accelerometer != null) {
			// A missing sensor is simply skipped. Without both an accelerometer and a
			// magnetometer, both flags are never set, so no heading is ever reported.
			mSensorManager.registerListener(mSensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		if (magnetic != null) {
			mSensorManager.registerListener(mSensorEventListener, magnetic, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void unRegisterSensor() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
		hasGravity = false;
		hasGeomagnetic = false;
	}

	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Only the first three values are copied into this object's own arrays. That way
				// each sensor's latest reading survives while events from the other sensor arrive.
				System.arraycopy(event.values, 0, mGravity, 0, 3);
				hasGravity = true;
			} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
				hasGeomagnetic = true;
			}
			if (!hasGravity || !hasGeomagnetic || mSensorListener == null) {
				return;
			}
			float[] r = new float[9];
			// getRotationMatrix returns false when the readings cannot give a matrix, and in that
			// case no heading is sent.
			if (SensorManager.getRotationMatrix(r, null, mGravity, mGeomagnetic)) {
				float[] values = new float[3];
				SensorManager.getOrientation(r, values);
				// 方位角：0 为正北，顺时针 0–360 度
				float degrees = (float) Math.toDegrees(values[0]);
				// The azimuth from getOrientation lies between -180 and 180 degrees. Shifting and
				// taking the remainder maps it onto 0–360: -90 gives 270, and 45 gives 405 % 360 =
				// 45.
				mSensorListener.onSensorChanged((degrees + 360) % 360);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * 定位结果
	 */
	public interface OnLocationListener {
		void onSuccess(AMapLocation location);

		void onError(int errorCode, String errorInfo, String locationDetail);
	}

	/**
	 * 手机朝向（度）
	 */
	public interface OnSensorListener {
		void onSensorChanged(float degrees);
	}
}
