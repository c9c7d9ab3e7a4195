/*
 * Stores a one-city list under a URL and checks that it is cached, fresh and read back intact. It
 * then backdates the stored time past a day so the entry is out of date, and removes it so reading
 * gives null.
 */
package com.qualatia.tips.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualatia.tips.entity.CityInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final String url = "http://api.scenic-guide.example/api_v3/Index/get_index?1";

	@Test
	public void storedObjectsComeBackFreshUntilADayHasPassed() {
		// With nothing stored for this URL, it also counts as out of date.
		assertFalse(CacheManager.hasCache(context, url));
		assertTrue(CacheManager.isOutOfDate(context, url));

		ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
		CityInfo city = new CityInfo();
		city.setName("北京");
		cities.add(city);
		CacheManager.setData(context, url, cities);

		assertTrue(CacheManager.hasCache(context, url));
		assertFalse(CacheManager.isOutOfDate(context, url));
		ArrayList<CityInfo> back = Utils.cast(CacheManager.getData(context, url));
		assertEquals("北京", back.get(0).getName());

		// The entry's time is kept in these preferences, keyed by the URL's MD5. Setting it to now
		// minus 86,400,000 ms (one day) and 60,000 ms (one minute) makes it a minute past the
		// one-day limit.
		context.getSharedPreferences("cache_manager_file_time", Context.MODE_PRIVATE).edit()
				.putLong(Utils.getMd5(url), System.currentTimeMillis() - 86400000L - 60000L).commit();
		assertTrue(CacheManager.isOutOfDate(context, url));

		CacheManager.removeCache(context, url);
		assertNull(CacheManager.getData(context, url));
	}
}
