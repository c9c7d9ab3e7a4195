package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualatia.tips.utils.TitleUtils;

import java.util.Locale;

/**
 * 路线规划：到目的地（extra startX 为纬度，startY 为经度）的路线，由高德地图 Web 版规划
 */
public class RoutePlanActivity extends BasicActivity {

	/** 高德地图 Web 版的导航页，终点为“经度,纬度”（高德坐标） */
	private static final String AMAP_ROUTE_URL = "http://uri.amap.com/navigation?to=%1$.6f,%2$.6f&coordinate=gaode";

	private double mLat;
	private double mLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_plan);
		mLat = getIntent().getDoubleExtra("startX", 0);
		mLng = getIntent().getDoubleExtra("startY", 0);
		initView();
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
				Intent intent = new Intent(RoutePlanActivity.this, WebViewActivity.class);
				intent.putExtra("title", getString(R.string.route_plan_web_title));
				intent.putExtra("url", String.format(Locale.US, AMAP_ROUTE_URL, mLng, mLat));
				startActivity(intent);
			}
		});
	}
}
