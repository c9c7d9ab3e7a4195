package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qualatia.tips.view.MainScrollView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		assertEquals(6, grid.getAdapter().getCount());

		liftAtBottom(main.findViewById(R.id.main_scroll));
		Host.settle(Duration.ofSeconds(1));
		assertEquals(10, grid.getAdapter().getCount());
		liftAtBottom(main.findViewById(R.id.main_scroll));
		assertEquals("没有更多了~", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.main_bottom_first_page).performClick();
		Host.settle(Duration.ofSeconds(1));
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
		poster.getChildAt(0).performClick();
		assertStarted(main, SpotInfoActivity.class, "spot_code", "21");

		assertEquals("皇家园林", ((TextView) main.findViewById(R.id.main_theme_1_name)).getText().toString());
		assertEquals("历史古迹", ((TextView) main.findViewById(R.id.main_theme_3_name)).getText().toString());
		main.findViewById(R.id.main_theme_2).performClick();
		assertStarted(main, LabelActivity.class, "id", "2");

		GridView grid = main.findViewById(R.id.main_grid);
		grid.performItemClick(null, 0, 0);
		assertStarted(main, CityInfoActivity.class, "city_code", "1");
		grid.performItemClick(null, 1, 0);
		Intent spot = assertStarted(main, SpotInfoActivity.class, "spot_code", "11");
		assertEquals(3, spot.getIntExtra("spot_type", 0));
	}

	static Intent assertStarted(android.app.Activity from, Class<?> screen, String key, String value) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(key));
		return next;
	}

	/** Scrolls to the end and lifts the finger there, as a user's swipe ends. */
	private static void liftAtBottom(MainScrollView scroll) {
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
