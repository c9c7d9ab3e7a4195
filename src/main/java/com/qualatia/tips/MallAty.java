/*
 * Opens the mall page in the inherited web view. It writes the url and title extras into its own
 * intent before the parent's onCreate reads them, and adds a cityId query when one is given.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qualatia.tips.service.NetService;

/**
 * 商城：用 WebViewActivity 打开商城网页 NetService.IP_MALL，从城市页进入时带上城市id（cityId）
 */
public class MallAty extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// WebViewActivity 从 Intent 的 url、title 读取要打开的页面，所以在它之前放好
		Intent intent = getIntent();
		String url = NetService.IP_MALL;
		String cityId = intent.getStringExtra("cityId");
		if (!TextUtils.isEmpty(cityId)) {
			// For example, cityId 12 gives IP_MALL + "?cityId=12"; an empty or missing cityId
			// leaves the bare address.
			url = url + "?cityId=" + cityId;
		}
		intent.putExtra("url", url);
		intent.putExtra("title", getString(R.string.home_mall_title));
		super.onCreate(savedInstanceState);
	}
}
