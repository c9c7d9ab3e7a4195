/*
 * Tests the city page built from the get_scenic_by_area answer. The first test checks the header
 * texts, the spot list and where each clickable part leads. The second checks how the page chooses
 * between its cache and the network, and the third covers going offline with nothing cached. Each
 * test calls Host.start first. Screens.assertStarted is given the expected class and an extra, and
 * the intent it returns is read for more extras.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.qualatia.tips.utils.Utils;

import java.time.Duration;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The city page from Scenic/get_scenic_by_area, and where its parts lead. */
@RunWith(RobolectricTestRunner.class)
public class CityInfoActivityTest {

	@Test
	public void showsTheCityAndOpensItsSpotsGuidesJourneysShopMapAndShare() throws Exception {
		Host.start();
		CityInfoActivity city = Robolectric.buildActivity(CityInfoActivity.class,
				new Intent().putExtra("city_code", "1")).setup().get();
		Host.settle(Duration.ofSeconds(1));
		// The name line joins the area's prefix and the city name around a bullet; the cache test
		// changes that prefix to see which source was used.
		assertEquals("中国 • 北京", Screens.text(city, R.id.city_name));
		assertEquals("BEIJING", Screens.text(city, R.id.city_ename));
		assertEquals("清晨进故宫人少，下午去颐和园，傍晚到天坛看落日。", Screens.text(city, R.id.city_info_detail));

		ListView spots = city.findViewById(R.id.city_spot_list);
		// Each getView here gets a null convertView, so every checked row is freshly inflated.
		assertEquals(3, spots.getAdapter().getCount());
		// the Palace Museum has a map and a guide; the Summer Palace neither
		assertEquals(View.VISIBLE, spots.getAdapter().getView(0, null, spots).findViewById(R.id.item_city_info_map).getVisibility());
		assertEquals(View.VISIBLE, spots.getAdapter().getView(0, null, spots).findViewById(R.id.item_city_info_audio).getVisibility());
		assertEquals(View.GONE, spots.getAdapter().getView(1, null, spots).findViewById(R.id.item_city_info_map).getVisibility());
		// Row 1 opens its spot detail with the same spot_type 3 the map's detail button uses.
		spots.performItemClick(null, 1, 0);
		assertEquals(3, Screens.assertStarted(city, SpotInfoActivity.class, "spot_code", "12").getIntExtra("spot_type", 0));
		city.findViewById(R.id.city_info_recommend).performClick();
		// The recommend and intro buttons both open WebViewActivity and differ only in title, so
		// each click's intent is checked straight after it.
		assertTrue(Screens.assertStarted(city, WebViewActivity.class, "title", "周边推荐").getStringExtra("body").contains("全聚德烤鸭"));
		city.findViewById(R.id.city_info_parent).performClick();
		assertEquals("北京是中国的首都，有故宫、天坛、颐和园等名胜。",
				Screens.assertStarted(city, WebViewActivity.class, "title", "北京").getStringExtra("body"));
		city.findViewById(R.id.city_info_travel).performClick();
		Screens.assertStarted(city, JourneyActivity.class, "cityName", "北京");
		city.findViewById(R.id.city_info_shop).performClick();
		Screens.assertStarted(city, MallAty.class, "cityId", "1");
		city.findViewById(R.id.city_map).performClick();
		Screens.assertStarted(city, AMapActivity.class, "city_code", "1");
		city.findViewById(R.id.check_city).performClick();
		Screens.assertStarted(city, CityListActivity.class);
		// share is called with a null view; the latest dialog must then show the share buttons.
		city.share(null);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_btn_wx_friend).isShown());
	}

	/**
	 * Cache rules, traced step by step. On mobile a fresh cache is served, so the new prefix is
	 * not seen. On Wi-Fi the page fetches and shows 浙江省. Back on mobile the cache hides the 中国
	 * prefix. When the cache entry's time is zeroed it is stale, yet offline it still shows. Once
	 * mobile returns, the stale entry is fetched again and 中国 appears.
	 */
	@Test
	public void onMobileAFreshCacheServesOnWifiAndWhenStaleTheNetOfflineTheCache() throws Exception {
		Host.start();
		assertEquals("浙江 • 杭州", cityName());
		// Backend.store() changes the data that area 2's request answers with.
		Backend.store().area("2").put("prefix", "浙江省");
		assertEquals("浙江 • 杭州", cityName());
		Screens.network(ConnectivityManager.TYPE_WIFI);
		assertEquals("浙江省 • 杭州", cityName());
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		Backend.store().area("2").put("prefix", "中国");
		assertEquals("浙江省 • 杭州", cityName());
		// Storing time 0 under the MD5 key of the request address plus its cityCode makes the
		// cached entry look as old as possible, so a freshness check finds it stale.
		RuntimeEnvironment.getApplication().getSharedPreferences("cache_manager_file_time", Context.MODE_PRIVATE).edit()
				.putLong(Utils.getMd5("http://v2.tripguide.example/api_v3/Scenic/get_scenic_by_area?cityCode:2"), 0).commit();
		// A null active network is how the shadow ConnectivityManager stands for having no
		// connection.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("浙江省 • 杭州", cityName());
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		assertEquals("中国 • 杭州", cityName());
	}

	@Test
	public void offlineWithNothingCachedNoLoadingOverlayStays() throws Exception {
		Host.start();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		CityInfoActivity city = Robolectric.buildActivity(CityInfoActivity.class,
				new Intent().putExtra("city_code", "2")).setup().get();
		Host.settle(Duration.ofMillis(500));
		// Offline with city 2 never cached, the failed load must not leave a loading cover behind
		// once 500 ms have passed.
		assertTrue(Screens.uncovered());
		// with no city loaded, journeys open nothing and the map still opens
		city.findViewById(R.id.city_info_travel).performClick();
		city.findViewById(R.id.city_map).performClick();
		Screens.assertStarted(city, AMapActivity.class, "city_code", "2");
		// The city list, opened while still offline, must also end without a cover.
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class).setup().get();
		Host.settle(Duration.ofMillis(500));
		assertTrue(Screens.uncovered());
	}

	/** Opens Hangzhou's page and reads the name its header shows. */
	private static String cityName() throws Exception {
		// Each call builds a new page, so each reading reflects the cache and network state at
		// that moment.
		CityInfoActivity city = Robolectric.buildActivity(CityInfoActivity.class,
				new Intent().putExtra("city_code", "2")).setup().get();
		Host.settle(Duration.ofMillis(500));
		return Screens.text(city, R.id.city_name);
	}
}
