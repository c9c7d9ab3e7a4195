package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city list: the cities of get_area by letter, the letter bar, the located city. */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

	@Test
	public void citiesByLetterJumpShowTheLocatedCityAndOpen() throws Exception {
		Host.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.15);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		CityListActivity list = Robolectric.buildActivity(CityListActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(1));
		// the city's name comes from Geocoder, which gives none here
		assertEquals("当前定位城市：", ((TextView) list.findViewById(R.id.city_list_location)).getText().toString());
		ListView cities = list.findViewById(R.id.city_list);
		assertEquals(5, cities.getAdapter().getCount());
		View first = cities.getAdapter().getView(0, null, cities);
		assertEquals("B", ((TextView) first.findViewById(R.id.item_city_title_tv)).getText().toString());
		assertEquals("北京", ((TextView) first.findViewById(R.id.item_city_name)).getText().toString());

		// a touch on the bar's "X" (24th of 27 letters) jumps to 西安, the last row
		View letters = list.findViewById(R.id.city_list_letter);
		long now = SystemClock.uptimeMillis();
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 23.5f / 27, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(4, cities.getSelectedItemPosition());
		assertTrue(cities.getFirstVisiblePosition() > 0);

		cities.getAdapter().getView(4, null, cities).performClick();
		MainActivityTest.assertStarted(list, CityInfoActivity.class, "city_code", "3");
	}
}
