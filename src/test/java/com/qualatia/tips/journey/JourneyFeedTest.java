/*
 * Checks the journey feed reached from home through the 旅途 tab: paging by pull-up, reload by
 * pull-down, places, topics, likes, sharing and reporting. openFeed() boots the host and calls
 * feed(), which opens home, taps the tab and waits for the first page to load. feed() alone skips
 * the boot so that a test can reopen the feed on data it has already changed, as the publish tests
 * do. Each test works on a freshly started host and closes all screens afterwards.
 */
package com.qualatia.tips.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qualatia.tips.DiggsActivity;
import com.qualatia.tips.Host;
import com.qualatia.tips.JourneyActivity;
import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.OtherInfoActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.Screens;
import com.qualatia.tips.ReportActivity;
import com.qualatia.tips.view.DiggImageView;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshGridView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The journey feed: home → 旅途, paged by pulling up, reloaded by pulling down. */
@RunWith(RobolectricTestRunner.class)
public class JourneyFeedTest {

	@After
	public void closeScreens() {
		Screens.closeAll();
	}

	@Test
	public void feedLoadsItsPagesUpToTheLastAndReloadsOnPullDown() throws Exception {
		// With the seeded data the first page holds four journeys, in this order.
		JourneyActivity feed = openFeed();
		assertEquals(Arrays.asList("西安城墙可以骑车绕一圈，大约两个小时。", "兵马俑一号坑，站在坑边才知道有多大。",
				"#秋天的故宫#角楼边的银杏黄了。", "楼外楼的西湖醋鱼。"), Screens.texts(feed, R.id.lv_journey));

		// The pull handlers are called directly, with null for the view, instead of dragging the
		// list.
		feed.onPullUpToRefresh(null);
		Host.settle(Duration.ofSeconds(2));
		// The second page holds a single journey, so the list grows from 4 to 5.
		assertEquals(5, Screens.texts(feed, R.id.lv_journey).size());
		assertEquals("雪后的故宫，红墙白雪。", Screens.texts(feed, R.id.lv_journey).get(4));
		// Past the last page nothing more is asked for.
		feed.onPullUpToRefresh(null);
		Host.settle(Duration.ofSeconds(2));
		assertEquals(5, Screens.texts(feed, R.id.lv_journey).size());
		// When no more pages are left, the list stays at 5 and the feed shows the no_refresh_data
		// toast.
		assertEquals(feed.getString(R.string.no_refresh_data), ShadowToast.getTextOfLatestToast());

		// Pull-down drops the extra pages and reloads only the first, so the count goes back to 4.
		feed.onPullDownToRefresh(null);
		Host.settle(Duration.ofSeconds(2));
		assertEquals(4, Screens.texts(feed, R.id.lv_journey).size());
	}

	@Test
	public void aPlaceOpensTheJourneysOfThatCityOrScenicArea() throws Exception {
		JourneyActivity feed = openFeed();
		// Row 0's place lists two journeys and row 1's place lists one; each call reuses the same
		// feed activity.
		assertEquals(Arrays.asList("西安城墙可以骑车绕一圈，大约两个小时。", "兵马俑一号坑，站在坑边才知道有多大。"), place(feed, 0));
		assertEquals(Arrays.asList("兵马俑一号坑，站在坑边才知道有多大。"), place(feed, 1));
	}

	/** Taps a row's place; JourneyActivity is singleTop, so Android hands the new intent to the feed on top. */
	private static List<String> place(JourneyActivity feed, int row) throws Exception {
		Screens.row(feed, R.id.lv_journey, row).findViewById(R.id.Rel_loc_journey).performClick();
		// assertStarted returns the intent the tap started; it is handed to the existing feed
		// instead of building a new activity.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(feed, Screens.assertStarted(feed, JourneyActivity.class));
		Host.settle(Duration.ofSeconds(2));
		return Screens.texts(feed, R.id.lv_journey);
	}

	@Test
	public void aTopicFeedOfflineShowsWhatItShowedOnline() throws Exception {
		JourneyActivity feed = openFeed();
		// Row 2's topic text starts the topic feed; the started intent is reused below to open it
		// twice.
		Screens.row(feed, R.id.lv_journey, 2).findViewById(R.id.tv_journey_content_click).performClick();
		Intent topic = shadowOf(feed).getNextStartedActivity();
		assertEquals("1", topic.getStringExtra("topicId"));
		JourneyActivity online = Screens.open(JourneyActivity.class, topic);
		Host.settle(Duration.ofSeconds(2));
		List<String> shown = Screens.texts(online, R.id.lv_journey);
		assertEquals(Arrays.asList("#秋天的故宫#角楼边的银杏黄了。", "雪后的故宫，红墙白雪。"), shown);

		ConnectivityManager net = (ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the app see itself as offline.
		shadowOf(net).setActiveNetworkInfo(null);
		JourneyActivity offline = Screens.open(JourneyActivity.class, topic);
		// Opening offline shows the list seen online with no settle wait, so it comes from what
		// was stored during the online load.
		assertEquals(shown, Screens.texts(offline, R.id.lv_journey));
	}

	@Test
	public void likeAsksForLoginThenTogglesAndItsLikersOpen() throws Exception {
		JourneyActivity feed = openFeed();
		// A like tapped as a guest starts LoginActivity for a result instead of liking.
		Screens.row(feed, R.id.lv_journey, 0).findViewById(R.id.lin_digg_journey).performClick();
		ShadowActivity.IntentForResult login = shadowOf(feed).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(Host.login("13800000001", "123456"));
		// The login result is replayed by hand with RESULT_OK after the real login, and the feed
		// then reloads.
		shadowOf(feed).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		Host.settle(Duration.ofSeconds(2));

		// The like is tapped again, now logged in, and this time it is applied: count "1", the
		// ic_zan1 icon and one face in the strip.
		Screens.row(feed, R.id.lv_journey, 0).findViewById(R.id.lin_digg_journey).performClick();
		Host.settle(Duration.ofSeconds(1));
		View liked = Screens.row(feed, R.id.lv_journey, 0);
		assertEquals("1", Screens.text(liked, R.id.tv_digg_count_journey));
		assertEquals(R.mipmap.ic_zan1, ((DiggImageView) liked.findViewById(R.id.img_is_digg_journey)).getZanImgId());
		assertEquals(1, ((GridView) liked.findViewById(R.id.grid_diggs)).getAdapter().getCount());

		feed.onPullDownToRefresh(null);
		Host.settle(Duration.ofSeconds(2));
		liked = Screens.row(feed, R.id.lv_journey, 0);
		// After a reload the like is still counted, so it was stored by the backend and not only
		// shown.
		assertEquals("1", Screens.text(liked, R.id.tv_digg_count_journey));
		// A second tap on a liked journey takes the like back, and the next reload shows "0".
		liked.findViewById(R.id.lin_digg_journey).performClick();
		Host.settle(Duration.ofSeconds(1));
		feed.onPullDownToRefresh(null);
		Host.settle(Duration.ofSeconds(2));
		assertEquals("0", Screens.text(Screens.row(feed, R.id.lv_journey, 0), R.id.tv_digg_count_journey));

		// Nine people like the second journey: its strip shows seven and a tile for all of them.
		GridView strip = Screens.row(feed, R.id.lv_journey, 1).findViewById(R.id.grid_diggs);
		assertEquals(8, strip.getAdapter().getCount());
		// Position 7 is the last tile after the seven faces; tapping it opens the full list of
		// likers.
		strip.getAdapter().getView(7, null, strip).findViewById(R.id.img_digg_person).performClick();
		DiggsActivity likers = Screens.next(feed, DiggsActivity.class);
		Host.settle(Duration.ofSeconds(1));
		// Two pull-ups load the further pages until all nine likers are in the grid.
		likers.onPullUpToRefresh(null);
		Host.settle(Duration.ofSeconds(1));
		likers.onPullUpToRefresh(null);
		Host.settle(Duration.ofSeconds(1));
		GridView grid = ((PullToRefreshGridView) likers.findViewById(R.id.grid_diggs_list)).getRefreshableView();
		assertEquals(9, grid.getAdapter().getCount());
		// The ninth liker, at position 8, opens the profile of user "2".
		grid.performItemClick(null, 8, 0);
		Intent other = shadowOf(likers).getNextStartedActivity();
		assertEquals(OtherInfoActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("2", other.getStringExtra("uid"));
	}

	@Test
	public void shareOffersTheTargetsAndLongPressReports() throws Exception {
		JourneyActivity feed = openFeed();
		View row = Screens.row(feed, R.id.lv_journey, 0);
		row.findViewById(R.id.tv_share_journey).performClick();
		// Tapping the WeChat friend target in the share dialog starts an intent that wraps the
		// actual share intent in EXTRA_INTENT.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_btn_wx_friend).performClick();
		Intent sent = shadowOf(feed).getNextStartedActivity();
		// String.valueOf turns a missing text into "null", so a missing extra fails the check and
		// the intent is printed as the message.
		assertTrue(sent.toString(), String.valueOf(sent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
				.getStringExtra(Intent.EXTRA_TEXT)).contains("西安城墙可以骑车绕一圈"));

		// A long press on row 0 opens the report screen for that journey, whose source_id is
		// "1008".
		Screens.shown(feed, R.id.lv_journey, 0).performLongClick();
		Intent report = shadowOf(feed).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("1008", report.getStringExtra("source_id"));
	}

	/** Home → 旅途, with the first page loaded, on a backend as seeded. */
	static JourneyActivity openFeed() throws Exception {
		Host.start();
		return feed();
	}

	/** Home → 旅途, with the first page loaded. */
	static JourneyActivity feed() throws Exception {
		MainActivity main = Screens.open(MainActivity.class, null);
		main.findViewById(R.id.main_bottom_trip).performClick();
		JourneyActivity feed = Screens.next(main, JourneyActivity.class);
		Host.settle(Duration.ofSeconds(2));
		return feed;
	}
}
