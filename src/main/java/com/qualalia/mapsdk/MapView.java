/*
 * Hosts a MapRender child that fills this RelativeLayout, and forwards map operations to MapEngine
 * using the render's nativeMap handle. Opening, closing, destroying and POI layer changes are
 * queued through runOnGLThread, while the other engine calls run on the caller's thread. Native
 * callbacks and some requests become numbered messages for MapHandler, which is built with this
 * view. onResume and onPause switch frame drawing and the orientation sensor together, and sensor
 * readings rotate the location marker.
 */
package com.qualalia.mapsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class MapView extends RelativeLayout {

	MapHandler mHandler;
	/**
	 * Set by openMap; pickCB and updateCB post nothing while it is null.
	 */
	MapViewListener m_MapListener = null;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_Render = new MapRender(context, attrs);
		mHandler = new MapHandler(this);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(m_Render, lp);
	}

	protected MapRender m_Render;

	protected boolean m_Open = false;

	/**
	 * Rendering is paused at once, while unregistering the sensor and deleting the native map are
	 * queued through m_Render.queueEvent instead of running on the caller's thread.
	 */
	public synchronized void onDestroy() {
		m_Render.onPause();
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				unRegisterSensor();
				MapEngine.deleteMap(m_Render.nativeMap);
			}
		});
	}

	public void unShowRoute() {
		MapEngine.clearRoute(m_Render.nativeMap);
	};

	public void showRoute(boolean bReady) {
		MapEngine.showRoute(m_Render.nativeMap, bReady);
	}

	public void addRouteTourID(int gpsid, String name) {
		// Non-positive ids and null names are dropped without reaching the engine; usedRouteID,
		// addCollection and removeCollection skip ids of 0 or less the same way.
		if (gpsid > 0 && name != null)
			MapEngine.addRouteTourID(this.m_Render.nativeMap, gpsid, name);
	}

	public ArrayList<Integer> getRouteGPSIDs() {
		ArrayList<Integer> gpsids = new ArrayList<Integer>();
		MapEngine.getRouteGPSIDs(this.m_Render.nativeMap, gpsids);
		return gpsids;
	}

	public void usedRouteID(int gpsid) {
		if (gpsid > 0)
			MapEngine.usedRouteID(this.m_Render.nativeMap, gpsid);
	}

	/**
	 * 显示当前位置
	 * 
	 * @param longtitude
	 * @param latitude
	 */
	public void showLocation(float longtitude, float latitude) {
		MapEngine.showLocation(m_Render.nativeMap, longtitude, latitude);
	}

	public void unShowLocation() {
		// Hiding reuses showLocation with coordinates 0, 0.
		MapEngine.showLocation(m_Render.nativeMap, 0, 0);
	}

	public void rotateLocation(float Angle) {
		MapEngine.rotateLocation(m_Render.nativeMap, Angle);
	}

	public synchronized void openMap(final String path,
			MapViewListener listener) {
		m_MapListener = listener;
		// The native listener is set on the calling thread before the open is queued.
		setNativeMapListener(m_Render.nativeMap);
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// On success, onResume starts frame drawing and the sensor. Success or not, the
				// result goes to mHandler as message 0 carrying the Boolean.
				m_Open = MapEngine.openMap(m_Render.nativeMap, path);
				if (m_Open) {
					onResume();
				}
				mHandler.obtainMessage(0, (Boolean) m_Open).sendToTarget();
			}
		});
	}

	public void runOnGLThread(Runnable run) {
		m_Render.queueEvent(run);
	};

	public MapLonlat getLonlatWithUid(int uid, String group) {
		MapLonlat lonlat = new MapLonlat();
		MapEngine.getLonlatWithUID(m_Render.nativeMap, uid, group, lonlat);
		return lonlat;
	}

	public void addImage(String key, Bitmap v) {
		mHandler.sentImage(key, v);
	}

	public synchronized void closeMap() {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				MapEngine.closeMap(m_Render.nativeMap);
				onPause();
			}
		});
	}

	/**
	 * Written on the caller's thread and read inside the queued runnable. If showPOILayer is
	 * called with 2 and then 5 before the first runnable runs, both runnables pass 5.
	 */
	int showPOI = 0;

	public void showPOILayer(int tag) {
		if (tag >= 0) {
			showPOI = tag;
			runOnGLThread(new Runnable() {

				@Override
				public void run() {
					MapEngine.showPoiLayer(m_Render.nativeMap, showPOI);
				}
			});
		}

	}

	public synchronized void onPause() {
		m_Render.enableBrushFrame(false);
		unRegisterSensor();
	}

	public synchronized void onResume() {
		m_Render.enableBrushFrame(true);
		registerSensor();
	}

	public void update() {
		// Message 1 is posted only when the handler exists.
		if (mHandler != null)
			mHandler.obtainMessage(1).sendToTarget();
	}

	public void addMark(Bitmap bmp, MapLonlat lonlat, String key) {
		// The bitmap goes to the handler under key, and the engine mark uses the same key, with
		// its coordinates narrowed to float.
		addImage(key, bmp);
		MapEngine.addMark(this.m_Render.nativeMap, key, (float) lonlat.getLongitude(),
				(float) lonlat.getLatitude());
	}

	public void removeMark(String key) {
		MapEngine.removeMark(this.m_Render.nativeMap, key);
	}

	public void stopNav() {
		mHandler.obtainMessage(16).sendToTarget();// stop nav:
	}

	public void setNavWithStart(MapLonlat mLonlat, Bitmap bmp) {
		// The last argument tells the engine whether a custom image is supplied, and that image is
		// stored under the fixed key nav_start; setNavWithEnd uses nav_end.
		MapEngine.setNav(this.m_Render.nativeMap, (float) mLonlat.getLongitude(),
				(float) mLonlat.getLatitude(), true, bmp != null);
		if (bmp != null)
			addImage("nav_start", bmp);
	}

	public void setNavWithEnd(MapLonlat lonlat, Bitmap bmp) {
		MapEngine.setNav(this.m_Render.nativeMap, (float) lonlat.getLongitude(),
				(float) lonlat.getLatitude(), false, bmp != null);
		if (bmp != null)
			addImage("nav_end", bmp);
	}

	/**
	 * 坐标系转换，屏幕坐标转经纬度坐标
	 * 
	 * @param pt
	 * 
	 * @return lonlat
	 */
	public MapLonlat screenToLonlat(Point pt) {
		MapLonlat mlonlat = new MapLonlat();
		MapEngine.screen2Lonlat(this.m_Render.nativeMap, pt.x, pt.y, mlonlat);
		return mlonlat;
	}

	/**
	 * 经纬度坐标转屏幕坐标
	 * 
	 * @param lonlat
	 * 
	 * @return pt
	 */
	public Point lonlat2screen(MapLonlat lonlat) {
		Point pt = new Point();
		MapEngine.lonlat2Screen(this.m_Render.nativeMap,
				(float) lonlat.getLongitude(), (float) lonlat.getLatitude(), pt);
		return pt;
	}

	native void setNativeMapListener(long nativeMap);

	/**
	 * 拾取回调
	 * 
	 * @param id
	 */
	void pickCB(int id, String group) {
		if (m_MapListener != null) {
			Bundle b = new Bundle();
			// The pick travels as message 2 in a Bundle, with the id under uid and the group under
			// tag.
			b.putInt("uid", id);
			b.putString("tag", group);
			mHandler.obtainMessage(2, b).sendToTarget();
		}
	}

	/**
	 * 更新回调
	 */
	void updateCB(int type) {
		if (m_MapListener != null) {
			// The type is offset by 10, so type 3 is posted as message 13. The fixed codes this
			// class uses are 0, 1, 2, 15 and 16.
			mHandler.obtainMessage(10 + type).sendToTarget();
		}
	}

	public void setNorthFlagPosition(float x, float y) {
		MapEngine.setNorthFlagPosition(this.m_Render.nativeMap, x, y);
	}

	public float getNorthAngle() {
		return MapEngine.getNorthAngle(this.m_Render.nativeMap);
	}

	public void setCenter(float longtitude, float latitude) {
		MapEngine.setMapCenter(m_Render.nativeMap, longtitude, latitude);
	}

	public boolean inMapViewFrame(float longtitude, float latitude) {
		return MapEngine.inside(m_Render.nativeMap, longtitude, latitude);
	}

	// 请求进入全景
	public void setPanorama() {
		mHandler.obtainMessage(15).sendToTarget();
	}

	private SensorManager mSensorManager;

	// 注册方向传感器
	public void registerSensor() {
		// Each call fetches the manager again and registers the listener at SENSOR_DELAY_UI.
		// onResume calls this, so the listener is registered again on every resume.
		mSensorManager = (SensorManager) getContext().getSystemService(
				Context.SENSOR_SERVICE);
		mSensorManager.registerListener(sensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void unRegisterSensor() {
		// The null check covers the case where registerSensor has not run yet, such as onPause
		// running before any onResume.
		if (mSensorManager != null && sensorEventListener != null)
			mSensorManager.unregisterListener(sensorEventListener);
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				float[] orientation = sensorEvent.values;
				// values[0] of the orientation sensor is the azimuth in degrees, and it is passed
				// unchanged to rotateLocation.
				float bearing = orientation[0];

				// The float is widened to double for the NaN test.
				if (!Double.isNaN(bearing)) {
					rotateLocation((float) (bearing));
				}
			}

		}
	};

	/**
	 * 设置定位点大头针
	 * 
	 * @param mouseLon
	 * @param mouseLat
	 */
	public void setPinLocation(float mouseLon, float mouseLat) {
		MapEngine.showPinLocation(m_Render.nativeMap, mouseLon, mouseLat);
	}

	public void addCollection(int gpsid) {
		if (gpsid > 0)
			MapEngine.addCollection(this.m_Render.nativeMap, gpsid);
	}

	public void removeCollection(int gpsid) {
		if (gpsid > 0)
			MapEngine.removeCollection(this.m_Render.nativeMap, gpsid);
	}
}
