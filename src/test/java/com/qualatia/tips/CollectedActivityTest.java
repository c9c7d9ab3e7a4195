/*
 * Tests the collections page reached from the user page. Its three tabs list the logged-in user's
 * collected tips, areas and spots, and rows open detail pages. Uncollecting a tip removes it from
 * the list. open() follows the user's click path. tab() clicks a tab and takes the first fragment
 * whose view holds the given list id.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My collections (CollectedActivity, from the profile): tips, scenic areas and spots. */
@RunWith(RobolectricTestRunner.class)
public class CollectedActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	static CollectedActivity open() throws Exception {
		UserInfoActivity me = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		me.findViewById(R.id.user_info_collect).performClick();
		CollectedActivity collected = Robolectric.buildActivity(CollectedActivity.class,
				shadowOf(me).getNextStartedActivity()).setup().get();
		// One second lets the collections load before tests read the lists.
		Host.settle(Duration.ofSeconds(1));
		return collected;
	}

	/** The list of the tab's fragment. */
	static ListView tab(CollectedActivity collected, int tab, int list) throws Exception {
		// tab indexes tips, areas and spots in that order; for example, 1 clicks the areas tab.
		collected.findViewById(new int[] {R.id.tab_tips, R.id.tab_jingqu, R.id.tab_jingdian}[tab]).performClick();
		Host.settle(Duration.ofSeconds(1));
		// get() throws if no fragment shows that list, so a wrong tab or list id fails the test
		// here.
		Fragment page = collected.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f.getView() != null && f.getView().findViewById(list) != null).findFirst().get();
		return page.getView().findViewById(list);
	}

	static String name(ListView list, int i) {
		// Built without a convertView, so the name is read from a freshly inflated row.
		return Screens.text(list.getAdapter().getView(i, null, list), R.id.tv_name_spotcollected);
	}

	@Test
	public void tabsListTheUsersCollectionsWhichOpenTheirPages() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		CollectedActivity collected = open();
		assertEquals(3, tab(collected, 0, R.id.lv_tips_collected).getAdapter().getCount());

		ListView areas = tab(collected, 1, R.id.lv_spot_collected);
		assertEquals(1, areas.getAdapter().getCount());
		assertEquals("西湖", name(areas, 0));
		areas.performItemClick(null, 0, 0);
		Intent area = shadowOf(collected).getNextStartedActivity();
		assertEquals("21", area.getStringExtra("spot_code"));
		assertEquals(3, area.getIntExtra("spot_type", 0));

		ListView spots = tab(collected, 2, R.id.lv_view_spot_collected);
		assertEquals("太和殿", name(spots, 0));
		spots.performItemClick(null, 0, 0);
		Intent spot = shadowOf(collected).getNextStartedActivity();
		assertEquals("112", spot.getStringExtra("spot_code"));
		// Areas and spots open the same kind of detail intent and differ in spot_type: 3 for the
		// area, 4 for the spot.
		assertEquals(4, spot.getIntExtra("spot_type", 0));
	}

	@Test
	public void uncollectingATipTakesItOffTheList() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		ListView tips = tab(open(), 0, R.id.lv_tips_collected);
		View row = tips.getAdapter().getView(0, null, tips);
		// The row's collect control uncollects the tip; a reopened page must then list 2 instead
		// of 3.
		row.findViewById(R.id.tips_detail_pic_collect_parent).performClick();
		Host.settle(Duration.ofSeconds(1));
		assertEquals(2, tab(open(), 0, R.id.lv_tips_collected).getAdapter().getCount());
	}
}
