/*
 * Shows a destination taken from the startX (latitude) and startY (longitude) extras. After the
 * first location fix it also shows the start point and the straight-line distance to the
 * destination. The fix is kept in mFrom. The open button builds an Amap web navigation URL to the
 * destination, adding the start only when a fix exists, and opens it in WebViewActivity. Location
 * stops after the first success.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.qualatia.tips.utils.LocationUtils;
import com.qualatia.tips.utils.TitleUtils;
import com.qualatia.tips.utils.Utils;

import java.util.Locale;

/**
 * 路线规划：从当前位置到目的地（extra startX 为纬度，startY 为经度）的路线，由高德地图 Web 版规划
 */
public class RoutePlanActivity extends BasicActivity {

	/** 高德地图 Web 版的导航页，起终点为“经度,纬度”（高德坐标） */
	private static final String AMAP_ROUTE_URL = "http://uri.amap.com/navigation?to=%1$.6f,%2$.6f&coordinate=gaode";
	/**
	 * Appended only when a fix exists; it uses the same longitude,latitude order as the
	 * destination.
	 */
	private static final String AMAP_FROM = "&from=%1$.6f,%2$.6f";

	private double mLat;
	private double mLng;
	/** 当前位置（经度、纬度），定位前为 null */
	private double[] mFrom;
	private LocationUtils mLocationUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_plan);
		// Missing extras default to 0, which puts the destination at 0,0.
		mLat = getIntent().getDoubleExtra("startX", 0);
		mLng = getIntent().getDoubleExtra("startY", 0);
		initView();
		startLocation();
	}

	private void initView() {
		TitleUtils title = new TitleUtils(this);
		title.setTitleName(getString(R.string.route_plan_title));
		title.showTitleBack();

		TextView target = (TextView) findViewById(R.id.route_plan_target);
		target.setText(getString(R.string.route_plan_target, mLat, mLng));

		findViewById(R.id.route_plan_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Longitude goes first. Locale.US keeps '.' as the decimal mark, giving for
				// example to=116.397128,39.916527.
				String url = String.format(Locale.US, AMAP_ROUTE_URL, mLng, mLat);
				if (mFrom != null) {
					url += String.format(Locale.US, AMAP_FROM, mFrom[0], mFrom[1]);
				}
				Intent intent = new Intent(RoutePlanActivity.this, WebViewActivity.class);
				intent.putExtra("title", getString(R.string.route_plan_web_title));
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}

	/** 第一次定位即为起点：显示起点和到目的地的直线距离 */
	private void startLocation() {
		final TextView route = (TextView) findViewById(R.id.route_plan_route);
		mLocationUtils = new LocationUtils(this);
		mLocationUtils.startLocation(2000, new LocationUtils.OnLocationListener() {
			@Override
			public void onSuccess(AMapLocation location) {
				mFrom = new double[] {location.getLongitude(), location.getLatitude()};
				// Arguments are lon, lat, lon, lat. The result is divided by 1000 for km, so 2500
				// shows as 2.5.
				double km = Utils.distance(mFrom[0], mFrom[1], mLng, mLat) / 1000;
				// Latitude before longitude, the same order as the target text.
				route.setText(getString(R.string.route_plan_route, mFrom[1], mFrom[0], km));
				// Stopping after the first fix keeps the start point fixed for every later URL.
				mLocationUtils.stopLocation();
			}

			@Override
			public void onError(int errorCode, String errorInfo, String locationDetail) {
				// mFrom is not touched here, so without an earlier fix the URL has no start.
				route.setText(getString(R.string.route_plan_no_fix, errorInfo));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Set by startLocation during onCreate, so it is not null here.
		mLocationUtils.onDestroy();
		super.onDestroy();
	}
}
