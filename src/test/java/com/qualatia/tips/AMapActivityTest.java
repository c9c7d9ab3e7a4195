/*
 * Tests the city map activity reached from the 北京 city page: its markers, a tapped marker's popup,
 * audio, the detail page and navigation. setUp starts Host and grants both location permissions
 * before every test. open() loads the city page, clicks its map button and builds AMapActivity
 * from the intent it started. Markers are found by exact LatLng equality, so the constants must
 * match the coordinates the city's data places them at. fix() passes a location through Screens
 * and lets time pass before the location is read.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The city map (AMapActivity, AMap 2D) from the city page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AMapActivityTest {
	/** 北京's regions: 故宫 (11), 颐和园 (12), 天坛 (13). */
	private static final LatLng GUGONG = new LatLng(39.9163, 116.3972), YIHEYUAN = new LatLng(39.9999, 116.2755);

	/**
	 * Set by open(); null until a test calls it.
	 */
	private AMapActivity city;
	/**
	 * Read from the activity's MapView only after open() has let the map settle.
	 */
	private AMap amap;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// Granted before any activity is built, so location use in the activities is not blocked
		// by a missing permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Test
	public void marksEachSpotOfTheCityAndMe() throws Exception {
		// A user who collected 颐和园, as its page's collect button does.
		assertTrue(Host.login("13800000001", "123456"));
		// A one-element array lets the lambda write the result code; -1 means the callback has not
		// run.
		final int[] collected = {-1};
		Context app = RuntimeEnvironment.getApplication();
		// The token and secret come from ConfigUtils, so this call must follow Host.login.
		new NetTravel(app).collect(ConfigUtils.getUserToken(app), ConfigUtils.getUserTokenSecret(app), "12", "1",
				(code, data, args) -> collected[0] = code);
		// The answer comes back asynchronously; one second lets the callback run before its code
		// is checked.
		Host.settle(Duration.ofSeconds(1));
		assertEquals(1, collected[0]);

		open();
		// getMapScreenMarkers counts only markers on screen, so all three regions must fit in the
		// first view.
		assertEquals(3, amap.getMapScreenMarkers().size());
		// Each pin is drawn on the plain or the collected picture.
		assertFalse(drawing(GUGONG).contains("jmap_mark_collect"));
		assertTrue(drawing(YIHEYUAN).contains("jmap_mark_collect"));

		// (39.95, 116.35) lies between 故宫 and 颐和园 on both axes; the map's own location must match
		// it within 1e-6.
		fix(39.95, 116.35);
		assertEquals(39.95, amap.getMyLocation().getLatitude(), 1e-6);
		assertEquals(116.35, amap.getMyLocation().getLongitude(), 1e-6);
	}

	@Test
	public void aSpotShowsItsPopupPlaysItsAudioAndOpensItsDetail() throws Exception {
		open();
		// The popup is opened by a touch through MapView, not by calling a marker listener
		// directly.
		tap(GUGONG);
		assertTrue(city.findViewById(R.id.jmap_popup_parent_spot).isShown());
		assertEquals("故宫", ((TextView) city.findViewById(R.id.jmap_popup_titile)).getText().toString());
		// The play button toggles: the first click starts the spot's audio and the second stops
		// it, both checked on the activity's bound service.
		city.findViewById(R.id.jmap_popup_play).performClick();
		Host.settle(Duration.ofMillis(200));
		assertTrue(city.mService.isPlaying());
		city.findViewById(R.id.jmap_popup_play).performClick();
		assertFalse(city.mService.isPlaying());

		city.findViewById(R.id.jmap_popup_detail).performClick();
		// getNextStartedActivity removes the intent it returns, so each started intent is read
		// once and in order.
		Intent detail = shadowOf(city).getNextStartedActivity();
		assertEquals(SpotInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", detail.getStringExtra("spot_code"));
		// A default of 0 makes a missing spot_type extra fail the check.
		assertEquals(3, detail.getIntExtra("spot_type", 0));
	}

	@Test
	public void navigatesToASpot() throws Exception {
		open();
		tap(YIHEYUAN);
		city.findViewById(R.id.jmap_popup_navi).performClick();
		Intent plan = shadowOf(city).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), plan.getComponent().getClassName());
		// The navi click both starts RoutePlanActivity and shows a map chooser dialog; the intent
		// is read first, then the dialog.
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		// No AMap app here: its web pages.
		chooser.findViewById(R.id.include_map_select_amap).performClick();
		// Choosing an option dismisses the chooser and starts a page whose url extra is then
		// checked.
		assertFalse(chooser.isShowing());
		assertEquals("http://mo.amap.com/", shadowOf(city).getNextStartedActivity().getStringExtra("url"));

		// The route from the current fix to the spot.
		RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, plan).setup().get();
		// The fix is given after the route page is built, so its text must update from a later
		// fix. From 故宫 to 颐和园 is about 9.3 km north and 10.4 km west, which gives the 13.9 km
		// shown.
		fix(39.9163, 116.3972);
		String text = ((TextView) route.findViewById(R.id.route_plan_route)).getText().toString();
		assertTrue(text, text.contains("39.916300") && text.contains("13.9 公里"));
		route.findViewById(R.id.route_plan_open).performClick();
		// The navigation address puts longitude before latitude for both ends, six decimals each,
		// with the destination before the origin.
		assertEquals("http://uri.amap.com/navigation?to=116.275500,39.999900&coordinate=gaode&from=116.397200,39.916300",
				shadowOf(route).getNextStartedActivity().getStringExtra("url"));
	}

	/** Opens the city map as the city page's map button does. */
	private void open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityInfoActivity.class);
		intent.putExtra("city_code", "1");
		// The city page has to load its data before its map button is clicked, hence the settle
		// that follows.
		CityInfoActivity page = Robolectric.buildActivity(CityInfoActivity.class, intent).setup().get();
		Host.settle(Duration.ofSeconds(1));
		page.findViewById(R.id.city_map).performClick();
		// Built from the exact intent the button started, so the map gets the extras the city page
		// put.
		city = Robolectric.buildActivity(AMapActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		// Two seconds lets the map load the city's spots before amap and its markers are read.
		Host.settle(Duration.ofSeconds(2));
		amap = ((MapView) city.findViewById(R.id.map_view)).getMap();
	}

	private Marker marker(LatLng at) {
		for (Marker marker : amap.getMapScreenMarkers()) {
			if (marker.getPosition().equals(at)) {
				return marker;
			}
		}
		// Failing here with the coordinate shows which spot lacks a pin, instead of a null marker
		// failing later.
		throw new AssertionError("no marker at " + at);
	}

	/** What a marker's icon was drawn from. */
	private String drawing(LatLng at) {
		// Robolectric's bitmap description records what the first icon was decoded from, which is
		// how the collected picture is told apart.
		return shadowOf(marker(at).getIcons().get(0).getBitmap()).getDescription();
	}

	/** A tap on a marker's pin, which stands above its point. */
	private void tap(LatLng at) throws InterruptedException {
		// The touch is sent 35 pixels above the anchor's screen point so that it lands on the pin
		// image.
		Point p = amap.getProjection().toScreenLocation(marker(at).getPosition());
		long now = SystemClock.uptimeMillis();
		MapView view = city.findViewById(R.id.map_view);
		// A down and an up at the same point 50 ms apart make a tap, not a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 35, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 35, 0));
		// 300 ms lets the popup open before the test looks for it.
		Host.settle(Duration.ofMillis(300));
	}

	private void fix(double lat, double lng) throws InterruptedException {
		// The settle after the fix lets the activities apply it before anything is read.
		Screens.located(lat, lng);
		Host.settle(Duration.ofMillis(300));
	}
}
