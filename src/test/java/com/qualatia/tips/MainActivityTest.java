/*
 * Checks MainActivity against the backend data: grid paging on scroll and its reset, banner, theme
 * and cell targets, the in-area prompt from a location fix, and the bottom bar before and after a
 * login. It also checks an offline start drawn from the cache of a previous online start. Targets
 * are checked through the intents the screen starts, by way of Screens.assertStarted, so no second
 * screen is built.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.qualatia.tips.utils.SharedPreUtils;
import com.qualatia.tips.view.MainScrollView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void gridPagesAtTheBottomAndFirstPageReloads() throws Exception {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(1));
		GridView grid = main.findViewById(R.id.main_grid);
		// The first page holds six cells.
		assertEquals(6, grid.getAdapter().getCount());

		liftAtBottom(main.findViewById(R.id.main_scroll));
		Host.settle(Duration.ofSeconds(1));
		// Lifting at the bottom loads the next page, which adds four cells for ten in all. A
		// further lift finds nothing more and says so in a toast.
		assertEquals(10, grid.getAdapter().getCount());
		liftAtBottom(main.findViewById(R.id.main_scroll));
		assertEquals("没有更多了~", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.main_bottom_first_page).performClick();
		Host.settle(Duration.ofSeconds(1));
		// The first-page button goes back to six cells and leaves the loading bar hidden.
		assertEquals(6, grid.getAdapter().getCount());
		assertFalse(main.findViewById(R.id.main_loading_bar).isShown());
	}

	@Test
	public void bannersThemesAndCellsOpenTheirTargets() throws Exception {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(1));

		ViewPager poster = main.findViewById(R.id.main_poster);
		assertEquals(2, poster.getAdapter().getCount());
		// Banner 0 opens area 21 (西湖).
		poster.getChildAt(0).performClick();
		Screens.assertStarted(main, SpotInfoActivity.class, "spot_code", "21");

		assertEquals("皇家园林", ((TextView) main.findViewById(R.id.main_theme_1_name)).getText().toString());
		assertEquals("历史古迹", ((TextView) main.findViewById(R.id.main_theme_3_name)).getText().toString());
		main.findViewById(R.id.main_theme_2).performClick();
		// Themes show their names in order, and tile 2 opens LabelActivity with id "2".
		Screens.assertStarted(main, LabelActivity.class, "id", "2");

		GridView grid = main.findViewById(R.id.main_grid);
		// Cell 0 is a city and opens CityInfoActivity; cell 1 is area 11, opened as type 3.
		grid.performItemClick(null, 0, 0);
		Screens.assertStarted(main, CityInfoActivity.class, "city_code", "1");
		grid.performItemClick(null, 1, 0);
		Intent spot = Screens.assertStarted(main, SpotInfoActivity.class, "spot_code", "11");
		assertEquals(3, spot.getIntExtra("spot_type", 0));
	}

	@Test
	public void aFixInsideAScenicAreaOffersToOpenIt() throws Exception {
		Host.start();
		// A GPS fix at the Palace Museum, in the GCJ-02 coordinates that AMap gives
		Screens.located(39.9163, 116.3972);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(1));

		// stored for the travel-together screen as WGS-84, some hundred metres south-west of the fix
		double[] stored = SharedPreUtils.getLocation(main);
		// About 0.006° west and 0.0013° south of the fix; the tolerance of 0.002° allows the
		// conversion to vary.
		assertEquals(116.391, stored[0], 0.002);
		assertEquals(39.915, stored[1], 0.002);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您已进入故宫景区范围，是否直接进入景区地图？",
				((TextView) dialog.findViewById(R.id.main_in_scenic_text)).getText().toString());
		// Accepting opens the area's page (11, type 3), not the map directly.
		dialog.findViewById(R.id.main_in_scenic_ok).performClick();
		assertEquals(3, Screens.assertStarted(main, SpotInfoActivity.class, "spot_code", "11").getIntExtra("spot_type", 0));
	}

	@Test
	public void bottomBarOpensItsScreensByLoginAndBackAsksOnceMore() throws Exception {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logged out, the trip and shop tabs open their screens, while the city and people tabs
		// ask for a login. The people tab marks its login intent with main set to true.
		main.findViewById(R.id.main_bottom_trip).performClick();
		Screens.assertStarted(main, JourneyActivity.class);
		main.findViewById(R.id.main_bottom_city).performClick();
		Screens.assertStarted(main, LoginActivity.class);
		main.findViewById(R.id.main_bottom_shop).performClick();
		Screens.assertStarted(main, MallAty.class);
		main.findViewById(R.id.main_bottom_people).performClick();
		assertTrue(Screens.assertStarted(main, LoginActivity.class).getBooleanExtra("main", false));

		assertTrue(Host.login("13800000001", "123456"));
		// After Host.login, the same tabs open TravelingActivity and UserInfoActivity.
		main.findViewById(R.id.main_bottom_city).performClick();
		Screens.assertStarted(main, TravelingActivity.class);
		main.findViewById(R.id.main_bottom_people).performClick();
		Screens.assertStarted(main, UserInfoActivity.class);

		// One back press only warns in a toast, and the screen stays open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void offlineTheHomeScreenComesFromTheCacheUncovered() throws Exception {
		Host.start();
		// A first online start fills the cache that the offline start reads.
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.settle(Duration.ofSeconds(1));

		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Offline there are no requests to wait for, so 300 ms is enough.
		Host.settle(Duration.ofMillis(300));
		assertEquals(6, ((GridView) main.findViewById(R.id.main_grid)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) main.findViewById(R.id.main_poster)).getAdapter().getCount());
		assertEquals("江南水乡", ((TextView) main.findViewById(R.id.main_theme_2_name)).getText().toString());
		assertFalse(main.findViewById(R.id.main_loading_bar).isShown());
		// No loading overlay is left covering the screen offline, and pressing the first-page
		// button does not bring the bar back.
		assertTrue(Screens.uncovered());
		main.findViewById(R.id.main_bottom_first_page).performClick();
		assertFalse(main.findViewById(R.id.main_loading_bar).isShown());
	}

	/** Scrolls to the end and lifts the finger there, as a user's swipe ends. */
	private static void liftAtBottom(MainScrollView scroll) {
		// Scrolls to the largest offset, content height minus view height: a 3000 px content in a
		// 1000 px view scrolls to 2000.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		long now = SystemClock.uptimeMillis();
		// Only the lift is sent: an ACTION_UP at the bottom offset is what triggers loading the
		// next page.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
