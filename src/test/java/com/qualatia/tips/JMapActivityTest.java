/*
 * Drives JMapActivity through its download dialog, map engine, popups, search, routes, navigation
 * and location fixes, with the backend's scenic 11 (故宫) as the usual map. Each test reaches the
 * map through start, which opens the area or spot page and follows its map intent, or through
 * open, which also waits for the engine and clears the first-run guide. Taps, multi-touch gestures
 * and provider fixes are synthesised against mapView's own screen projection. Host.settle follows
 * every input so that looper work and HTTP answers finish before the checks.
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
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qualatia.tips.utils.Utils;
import com.qualalia.mapsdk.MapLonlat;
import com.qualalia.mapsdk.MapUtils;
import com.qualalia.mapsdk.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import backend.Backend;

/** The scenic map (JMapActivity) against the backend stand-in and the map engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JMapActivityTest {
	/** 故宫: 午门 (gpx 1), 太和殿 (2), 御花园 (3); 东华门 (door 101), 协和门卫生间 (toilet 103). */
	private static final double[] WUMEN = {116.3972, 39.9122}, TAIHE = {116.3972, 39.9155}, YUHUA = {116.3969, 39.9208},
			TOILET = {116.3995, 39.9140};

	/**
	 * Reassigned by every start, so after a second open the helpers act on the newest map screen.
	 */
	private JMapActivity map;
	private MapView mapView;
	/**
	 * Counts this instance's fixes so each simulated fix is stamped one second later than the one
	 * before.
	 */
	private int fixes;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// Fine and coarse location are both granted, so the screen's location requests can receive
		// the simulated fixes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Test
	public void opensTheMapPackageAndLaterFromDisk() throws Exception {
		// start rather than open: the download dialog has to be caught while it still shows.
		start("11", 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Screens.waitFor(() -> !dialog.isShowing()));
		// When the dialog has closed, its size field holds text beginning with a slash.
		assertTrue(((TextView) dialog.findViewById(R.id.include_jmap_size)).getText().toString().startsWith("/"));
		// The package unpacks under files/map: the scenic's data file, the res images and the
		// theme directory.
		File dir = new File(map.getFilesDir(), "map");
		assertTrue(new File(dir, "dat/scenic11.map").isFile());
		assertTrue(new File(dir, "res/northFlag.png").isFile());
		assertTrue(new File(dir, "JQBMapTheme").isDirectory());
		assertLonlat(TAIHE, mapView.getLonlatWithUid(2, null));

		// The server loses the package: the second opening uses the one on disk.
		Backend.store().find("scenic_details", "rid", "11").put("map_data", "/map/none.zip");
		open("11", 3);
		assertLonlat(TAIHE, mapView.getLonlatWithUid(2, null));
		assertLonlat(TOILET, mapView.getLonlatWithUid(103, null));
	}

	@Test
	public void aChangedMapVersionDownloadsTheMapAgain() throws Exception {
		open("11", 3);
		Backend.store().find("facilities", "id", "104").put("lat", "39.9180");
		// Facility 104 moves and the version goes up; its new latitude appearing on the map proves
		// the package was fetched again.
		Backend.store().find("scenic_details", "rid", "11").put("map_version", "2");
		// The second opening runs with Wi-Fi as the active network.
		Screens.network(ConnectivityManager.TYPE_WIFI);
		open("11", 3);
		assertLonlat(new double[] {116.3945, 39.9180}, mapView.getLonlatWithUid(104, null));
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		open("11", 3);
		// The theme is gone from the phone, and the server has moved on to the next one.
		Backend.store().find("map_res", "engine", "1.0.0").put("version", "2");
		new File(map.getFilesDir(), "map/JQBMapTheme/theme.txt").delete();
		new File(map.getFilesDir(), "map/JQBMapTheme").delete();
		// start, not open: open's wait for gpx 1 would not be met on this failed path.
		start("11", 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView step = dialog.findViewById(R.id.include_jmap_text);
		Screens.waitFor(() -> step.getText().toString().equals(map.getString(R.string.download_error)));
		// A further second shows the error text stays and the dialog does not close by itself.
		Host.settle(Duration.ofSeconds(1));
		assertTrue(dialog.isShowing());
		assertEquals(map.getString(R.string.download_error), step.getText().toString());
	}

	@Test
	public void marksTheSpotItOpensFor() throws Exception {
		open("112", 4);
		// A spot opening puts a mark with uid 0 and the name AskSky at that spot's position, here
		// 太和殿.
		assertLonlat(TAIHE, mapView.getLonlatWithUid(0, "AskSky"));
		// The mark's picture stands on the spot: a tap on it, above the spot itself.
		tap(TAIHE, -40);
		assertTrue(map.findViewById(R.id.jmap_popup_parent_spot).isShown());
		assertEquals("太和殿", Screens.text(map, R.id.jmap_popup_titile));
	}

	@Test
	public void filtersThePoiLayers() throws Exception {
		open("11", 3);
		// The toilet-only filter leaves spots without popups while the toilet still answers;
		// spot_all brings the spot layer back.
		map.findViewById(R.id.jmap_wc_only).performClick();
		Host.settle(Duration.ofMillis(200));
		tap(TAIHE);
		assertFalse(map.findViewById(R.id.jmap_popup_parent_spot).isShown());
		assertFalse(map.findViewById(R.id.jmap_popup_other).isShown());
		tap(TOILET);
		assertTrue(map.findViewById(R.id.jmap_popup_other).isShown());
		map.findViewById(R.id.jmap_spot_all).performClick();
		Host.settle(Duration.ofMillis(200));
		tap(TAIHE);
		assertTrue(map.findViewById(R.id.jmap_popup_parent_spot).isShown());
	}

	@Test
	public void searchStepsThroughTheMatches() throws Exception {
		open("11", 3);
		// The same word twice: the first search centres on 午门 and the second on the next match at
		// 116.4010, 39.9150.
		search("门");
		assertCentre(WUMEN);
		search("门");
		assertCentre(new double[] {116.4010, 39.9150});
		// No match: the map stays where it is.
		search("长城");
		assertCentre(new double[] {116.4010, 39.9150});
	}

	@Test
	public void aPoiShowsItsPopupPlaysItsAudioAndOpensItsDetail() throws Exception {
		open("11", 3);
		tap(WUMEN);
		assertEquals("午门", Screens.text(map, R.id.jmap_popup_titile));
		assertEquals("故宫的正门。", Screens.text(map, R.id.jmap_popup_detail));
		View play = map.findViewById(R.id.jmap_popup_play);
		play.performClick();
		Host.settle(Duration.ofMillis(200));
		assertTrue(map.mService.isPlaying());
		// Online, the player gets the MD5 of the remote audio URL; a second press on play stops
		// it.
		assertEquals(Utils.getMd5(Backend.HOST + "/audio/111.mp3"), map.mService.getUrl());
		play.performClick();
		assertFalse(map.mService.isPlaying());

		tap(TOILET);
		assertTrue(map.findViewById(R.id.jmap_popup_other).isShown());
		assertFalse(map.findViewById(R.id.jmap_popup_parent_spot).isShown());

		tap(WUMEN);
		map.findViewById(R.id.jmap_popup_detail).performClick();
		// The detail text opens SpotInfoActivity as a spot page: code 111, type 4.
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(SpotInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("111", detail.getStringExtra("spot_code"));
		assertEquals(4, detail.getIntExtra("spot_type", 0));
	}

	@Test
	public void navigatesFromTheFixToAPoi() throws Exception {
		open("11", 3);
		tap(TOILET);
		map.findViewById(R.id.jmap_popup_other).performClick();
		// Navigation to the toilet starts from the next fix, so nav_start lands on the fix
		// position.
		fix(WUMEN);
		assertLonlat(WUMEN, mapView.getLonlatWithUid(0, "nav_start"));
		assertLonlat(TOILET, mapView.getLonlatWithUid(0, "nav_end"));
	}

	@Test
	public void locatesMe() throws Exception {
		open("11", 3);
		click(R.string.jmap_location);
		fix(YUHUA);
		// The fix comes in converted coordinates, so a centre on the WGS-84 point shows the app
		// converts it back before centring.
		assertCentre(YUHUA);
	}

	@Test
	public void makesTheTourRoute() throws Exception {
		open("11", 3);
		click(R.string.jmap_line);
		ShadowDialog.getLatestDialog().findViewById(R.id.classic_line).performClick();
		// The classic line routes gpx 1, 2 and 3 in that order.
		assertEquals("[1, 2, 3]", mapView.getRouteGPSIDs().toString());

		// My own route: the spots tapped while it is being made.
		open("11", 3);
		click(R.string.jmap_line);
		ShadowDialog.getLatestDialog().findViewById(R.id.mine_line).performClick();
		assertTrue(map.findViewById(R.id.jamp_add_route).isShown());
		tap(YUHUA);
		tap(WUMEN);
		map.findViewById(R.id.jamp_add_route).performClick();
		// The own route keeps tapping order: 御花园 then 午门 gives [3, 1].
		assertEquals("[3, 1]", mapView.getRouteGPSIDs().toString());
	}

	@Test
	public void playsTheNearestRouteSpotWhenAFixArrives() throws Exception {
		open("11", 3);
		click(R.string.jmap_line);
		ShadowDialog.getLatestDialog().findViewById(R.id.classic_line).performClick();
		fix(TAIHE);
		assertTrue(map.mService.isPlaying());
		// A fix at 太和殿 on the classic route plays that spot and opens its popup.
		assertEquals("太和殿", map.mService.getName());
		assertEquals("太和殿", Screens.text(map, R.id.jmap_popup_titile));
	}

	@Test
	public void aFixAtASpotOffTheRoutePlaysNothing() throws Exception {
		open("11", 3);
		click(R.string.jmap_line);
		ShadowDialog.getLatestDialog().findViewById(R.id.mine_line).performClick();
		tap(TAIHE);
		map.findViewById(R.id.jamp_add_route).performClick();
		fix(YUHUA);
		// The route holds only 太和殿, so a fix at 御花园 starts no audio.
		assertFalse(map.mService.isPlaying());
	}

	@Test
	public void clearsNavigationAudioAndPopups() throws Exception {
		open("11", 3);
		fix(WUMEN);
		tap(TAIHE);
		map.findViewById(R.id.jmap_popup_play).performClick();
		map.findViewById(R.id.jmap_popup_navi).performClick();
		assertLonlat(TAIHE, mapView.getLonlatWithUid(0, "nav_end"));
		map.findViewById(R.id.jmap_clear).performClick();
		Host.settle(Duration.ofMillis(200));
		assertFalse(map.mService.isPlaying());
		// After clearing, nav_end reads 0, 0, the same zero position open waits past for gpx 1.
		assertLonlat(new double[] {0, 0}, mapView.getLonlatWithUid(0, "nav_end"));
		assertFalse(map.findViewById(R.id.jmap_popup_parent_spot).isShown());
	}

	@Test
	public void theNorthFlagTurnsTheMapBack() throws Exception {
		open("11", 3);
		View flag = map.findViewById(R.id.jmap_north_flag);
		// Two fingers turn the map a quarter.
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 150, 150, 150, 250);
		Host.settle(Duration.ofMillis(200));
		assertEquals(90, flag.getRotation(), 1);
		flag.performClick();
		Host.settle(Duration.ofMillis(200));
		// A click on the flag sets the rotation back to exactly 0.
		assertEquals(0, flag.getRotation(), 0);
	}

	@Test
	public void sharingTheLocationNeedsALogin() throws Exception {
		open("11", 3);
		click(R.string.jmap_location_share);
		assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Host.login("13800000001", "123456"));
		click(R.string.jmap_location_share);
		// After Host.login the same entry opens ShareSelectedActivity instead of LoginActivity.
		assertEquals(ShareSelectedActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	/** Starts the map as the map button of an area's (type 3) or a spot's (4) page does. */
	private void start(String code, int type) throws Exception {
		SpotInfoActivity page = SpotInfoActivityTest.open(code, type);
		page.findViewById(R.id.spot_first_map).performClick();
		// The map gets the exact intent the page's map button started, extras included.
		map = Robolectric.buildActivity(JMapActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		mapView = map.findViewById(R.id.jmap_mapview);
	}

	/** Starts the map and waits until it is open. */
	private void open(String code, int type) throws Exception {
		start(code, type);
		// The download chain, then the engine opens the package (gpx 1 is a spot of each map here),
		// then the spots and the play line come.
		Screens.waitFor(() -> mapView.getLonlatWithUid(1, null).getLongitude() != 0);
		Host.settle(Duration.ofSeconds(1));
		// The first-run guide covers the map: four taps take it away.
		for (int i = 0; i < 4 && map.findViewById(R.id.jmap_splash).isShown(); i++) {
			map.findViewById(R.id.jmap_splash).performClick();
		}
	}

	private void tap(double[] lonlat) throws InterruptedException {
		tap(lonlat, 0);
	}

	/** A tap on the map at a point, dy pixels below it. */
	private void tap(double[] lonlat, int dy) throws InterruptedException {
		MapLonlat ll = new MapLonlat();
		ll.set(lonlat[0], lonlat[1]);
		// mapView's own projection gives the pixel, so the tap follows the current pan, zoom and
		// turn; a negative dy taps above the point.
		Point p = mapView.lonlat2screen(ll);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y + dy);
		touch(MotionEvent.ACTION_UP, p.x, p.y + dy);
		Host.settle(Duration.ofMillis(100));
	}

	private void touch(int action, float... xy) {
		// xy holds x, y pairs, one per pointer; pointer ids run 0 to n-1 in that order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with pressure and size 1, and it goes straight to
		// mapView's dispatchTouchEvent.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void search(String name) throws InterruptedException {
		EditText search = map.findViewById(R.id.jmap_search_ed);
		// The text is set only when it differs, so a repeated search fires only the editor action
		// again on an untouched field.
		if (!search.getText().toString().equals(name)) {
			search.setText(name);
		}
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.settle(Duration.ofMillis(100));
	}

	/** A fix of the location provider at a WGS-84 point, given as AMap gives it (GCJ-02). */
	private void fix(double[] wgs) throws InterruptedException {
		// Converting the WGS-84 point as if it were GCJ-02 gives roughly wgs − d, where d is the
		// local offset. 2·wgs − back is then wgs + d, close to the GCJ-02 point, which the app
		// converts back to about wgs.
		MapLonlat back = MapUtils.gdConvert2WGS((float) wgs[0], (float) wgs[1]);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(2 * wgs[0] - back.getLongitude());
		fix.setLatitude(2 * wgs[1] - back.getLatitude());
		// A second apart, as the provider gives them.
		fixes++;
		// Both clocks move one second per fix, so no two fixes of a test share a time.
		fix.setTime(System.currentTimeMillis() + fixes * 1000L);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes * 1_000_000_000L);
		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		Host.settle(Duration.ofMillis(200));
	}

	private void click(int text) throws InterruptedException {
		// The view is found by its visible string; if no TextView shows it, find returns null and
		// the click fails with a NullPointerException.
		find(map.getWindow().getDecorView(), map.getString(text)).performClick();
		Host.settle(Duration.ofMillis(100));
	}

	/**
	 * Depth-first in child order, returning the first TextView whose text equals the string.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void assertCentre(double[] lonlat) {
		MapLonlat ll = new MapLonlat();
		ll.set(lonlat[0], lonlat[1]);
		Point p = mapView.lonlat2screen(ll);
		// The point must sit within one pixel of the view's middle on both axes.
		assertEquals(mapView.getWidth() / 2, p.x, 1);
		assertEquals(mapView.getHeight() / 2, p.y, 1);
	}

	private static void assertLonlat(double[] expected, MapLonlat actual) {
		// 1e-4 degrees is about ten metres, loose enough for float positions in the engine.
		assertEquals(expected[0], actual.getLongitude(), 1e-4);
		assertEquals(expected[1], actual.getLatitude(), 1e-4);
	}
}
