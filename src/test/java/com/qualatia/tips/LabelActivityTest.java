/*
 * Opens LabelActivity as the home screen's theme tile does, then with an unknown theme id and with
 * no id at all. The checks cover the page's title, text, list and item target, the failure toast
 * with the overlay gone, and a silent close without a toast.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The theme page from Scenic/get_scenic_by_label. */
@RunWith(RobolectricTestRunner.class)
public class LabelActivityTest {

	@Test
	public void aHomeThemeTileShowsItsScenicAreas() throws Exception {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(1));
		main.findViewById(R.id.main_theme_1).performClick();
		// Theme tile 1 passes id "1" as its extra.
		Intent next = Screens.assertStarted(main, LabelActivity.class, "id", "1");
		LabelActivity label = Robolectric.buildActivity(LabelActivity.class, next).setup().get();
		Host.settle(Duration.ofSeconds(1));

		assertEquals("皇家园林", Screens.text(label, R.id.label_name));
		assertEquals("帝王的园子。", Screens.text(label, R.id.label_detail));
		ListView list = label.findViewById(R.id.label_list);
		// Theme 1 lists three scenic areas; the third opens area 13 as type 3.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 2, 0);
		assertEquals(3, Screens.assertStarted(label, SpotInfoActivity.class, "spot_code", "13").getIntExtra("spot_type", 0));
	}

	@Test
	public void aFailedRequestSaysSoAndTakesTheLoadingAway() throws Exception {
		Host.start();
		// Id 99 is a theme the backend does not know, so the request fails.
		LabelActivity label = Robolectric.buildActivity(LabelActivity.class, new Intent().putExtra("id", "99")).setup().get();
		Host.settle(Duration.ofSeconds(1));
		assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
		// The failure path must also remove the loading overlay, not just show the toast.
		assertTrue(Screens.uncovered());
	}

	@Test
	public void withoutAThemeItClosesAskingNothing() throws Exception {
		Host.start();
		// No id extra: the page finishes without a request, so no toast appears.
		LabelActivity label = Robolectric.buildActivity(LabelActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(1));
		assertTrue(label.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
