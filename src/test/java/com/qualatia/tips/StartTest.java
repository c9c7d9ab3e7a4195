/*
 * Follows a first start from the package's launch intent: SplashActivity shows its guide, the
 * start button on the guide's last page opens MainActivity, and the home grid lists the six names
 * the backend serves, in order. Host.start runs first so the backend answers the home screen's
 * request.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.qualatia.tips.entity.CityInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts at its launcher screen and reaches the home screen with the backend's cities. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsAtSplashAndReachesHomeWithItsCities() throws Exception {
		Host.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.qualatia.tips");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Six seconds of settling lets the splash screen finish starting up before the guide is
		// read.
		Host.settle(Duration.ofSeconds(6));

		// First run: the guide is shown; its last page has the start button.
		ViewPager guide = splash.findViewById(R.id.splash_vp);
		// The last page is index count - 1; the 500 ms settle lets the page change finish before
		// the button is tapped.
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		Host.settle(Duration.ofMillis(500));
		splash.findViewById(R.id.splash_start).performClick();

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.settle(Duration.ofSeconds(2));

		ListAdapter grid = ((GridView) main.findViewById(R.id.main_grid)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			names.add(((CityInfo) grid.getItem(i)).getName());
		}
		assertEquals(Arrays.asList("北京", "故宫", "杭州", "西湖", "西安", "兵马俑"), names);
		// The splash screen finishes itself after starting the home screen.
		assertTrue(splash.isFinishing());
	}
}
