/*
 * Logs in as a second test user and opens the people tab, then the profile's travel entry, to
 * reach the journeys list. It checks the three journeys in their order, deletes the first through
 * its confirm dialog, and then reloads the list. Each step that waits for data calls Host.settle
 * before reading. The @After hook closes every screen the test opened.
 */
package com.qualatia.tips.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.qualatia.tips.Host;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.MyJourneyActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.Screens;
import com.qualatia.tips.UserInfoActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My journeys: the profile's 旅途 lists the user's own, each can be deleted, pulling down reloads. */
@RunWith(RobolectricTestRunner.class)
public class MyJourneyTest {

	@After
	public void closeScreens() {
		Screens.closeAll();
	}

	@Test
	public void myJourneysListMineDeleteOneAndReloadOnPullDown() throws Exception {
		Host.start();
		assertTrue(Host.login("13800000002", "654321"));
		MainActivity main = Screens.open(MainActivity.class, null);
		main.findViewById(R.id.main_bottom_people).performClick();
		Activity me = Screens.next(main, UserInfoActivity.class);
		me.findViewById(R.id.user_info_travel).performClick();
		MyJourneyActivity mine = Screens.next(me, MyJourneyActivity.class);
		Host.settle(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("西安城墙可以骑车绕一圈，大约两个小时。", "楼外楼的西湖醋鱼。", "雪后的故宫，红墙白雪。"),
				Screens.texts(mine, R.id.lv_myjourney));

		Screens.row(mine, R.id.lv_myjourney, 0).findViewById(R.id.my_travel_delete).performClick();
		// The delete button opens a confirmation, so the newest dialog is that prompt, and its ok
		// button is what carries out the delete.
		Dialog sure = ShadowDialog.getLatestDialog();
		sure.findViewById(R.id.main_in_scenic_ok).performClick();
		Host.settle(Duration.ofSeconds(1));
		// Only the count is checked right after the delete; which entries remain is checked once
		// the list reloads.
		assertEquals(2, Screens.texts(mine, R.id.lv_myjourney).size());

		// Calls the refresh callback directly with a null view instead of dragging the list, so
		// the reload must not depend on that argument.
		mine.onPullDownToRefresh(null);
		Host.settle(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("楼外楼的西湖醋鱼。", "雪后的故宫，红墙白雪。"), Screens.texts(mine, R.id.lv_myjourney));
	}
}
