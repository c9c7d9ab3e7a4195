/*
 * Drives the lower page of SpotInfoActivity, opened through SpotInfoActivityTest.open and reached
 * by dragUp, which scrolls the upper ScrollView to its end and then feeds a synthetic upward drag.
 * The lower page's ViewPager holds a spot list on page 0 and a comment list on page 1. One test
 * follows a spot row to a new spot intent; the other sends a comment through AddCommentActivity
 * and sees it back at the top of the list.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lower page of a scenic area or spot (SpotSecond), reached by dragging the page up. */
@RunWith(RobolectricTestRunner.class)
public class SpotSecondTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	/** Scrolls the upper page to its end, then drags the page up to the lower one. */
	static void dragUp(SpotInfoActivity spot) throws Exception {
		// The first child of spot_first must be the ScrollView, or the cast fails.
		ScrollView first = (ScrollView) ((android.view.ViewGroup) spot.findViewById(R.id.spot_first)).getChildAt(0);
		// Scrolling to the content's height is clamped to the bottom, so the drag starts from the
		// upper page's end.
		first.scrollTo(0, first.getChildAt(0).getHeight());
		View drag = spot.findViewById(R.id.spot_drag_layout);
		float x = drag.getWidth() / 2f;
		// Starting 10 px above the layout's bottom, ten moves of 40 px at 20 ms steps carry the
		// finger 400 px up in 200 ms, and the up event lands at 220 ms, still 400 px up.
		float y = drag.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			drag.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 40, 0));
		}
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 400, 0));
		Host.settle(Duration.ofSeconds(1));
	}

	@Test
	public void areaListsItsSpotsWhichOpenAsSpots() throws Exception {
		SpotInfoActivity spot = SpotInfoActivityTest.open("11", 3);
		dragUp(spot);
		ViewPager pages = spot.findViewById(R.id.spot_second_vp);
		assertEquals(0, pages.getCurrentItem());
		ListView spots = pages.getChildAt(0).findViewById(R.id.spot_second_list);
		// A blank header and footer around the spots.
		assertEquals(3, spots.getAdapter().getCount() - 2);
		// With the blank header at 0 and spots at 1 to 3, index 2 is the second spot, 太和殿, code
		// 112.
		View row = spots.getAdapter().getView(2, null, spots);
		assertEquals("太和殿", ((TextView) row.findViewById(R.id.item_spot_second_spot_name)).getText().toString());
		row.performClick();
		Intent next = shadowOf(spot).getNextStartedActivity();
		assertEquals("112", next.getStringExtra("spot_code"));
		assertEquals(4, next.getIntExtra("spot_type", 0));
	}

	static String comment(ListView comments, int i) {
		return Screens.text(comments.getAdapter().getView(i, null, comments), R.id.item_spot_second_comment_tv2);
	}

	@Test
	public void footprintsListAndTakeANewOne() throws Exception {
		assertTrue(Host.login("13800000002", "654321"));
		SpotInfoActivity spot = SpotInfoActivityTest.open("21", 3);
		dragUp(spot);
		// The recommend tab (id spelled as it stands) moves the pager to page 1, the comments.
		spot.findViewById(R.id.spot_second_paly_recommend).performClick();
		ViewPager pages = spot.findViewById(R.id.spot_second_vp);
		assertEquals(1, pages.getCurrentItem());
		ListView comments = pages.getChildAt(1).findViewById(R.id.spot_second_list);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("断桥人很多，但值得一去。", comment(comments, 0));

		pages.getChildAt(1).findViewById(R.id.spot_second_comment).performClick();
		Intent compose = shadowOf(spot).getNextStartedActivity();
		AddCommentActivity add = Robolectric.buildActivity(AddCommentActivity.class, compose).setup().get();
		((EditText) add.findViewById(R.id.add_comment_input)).setText("苏堤骑车很舒服。");
		add.findViewById(R.id.tv_title_right).performClick();
		Host.settle(Duration.ofSeconds(1));
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The result is not passed back between screens built separately, so it is handed to the
		// spot page with the same intent it started.
		shadowOf(spot).receiveResult(compose, Activity.RESULT_OK, null);
		Host.settle(Duration.ofSeconds(1));
		assertEquals(2, comments.getAdapter().getCount());
		// The new comment comes first, ahead of the one already there.
		assertEquals("苏堤骑车很舒服。", comment(comments, 0));
	}
}
