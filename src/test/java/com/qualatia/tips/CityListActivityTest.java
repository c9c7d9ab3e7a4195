package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** The city list: the cities of get_area by letter, the letter bar, the located city. */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

	@Test
	public void citiesByLetterJumpShowTheLocatedCityAndOpen() throws Exception {
		Host.start();
		Screens.located(30.25, 120.15);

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
		Screens.assertStarted(list, CityInfoActivity.class, "city_code", "3");
	}
}
